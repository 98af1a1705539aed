package com.zalverex.tm.common;

/**
 * Placeholder: TestActivity only declares an unused field of this type.
 */
public class WifiUtil {
}
