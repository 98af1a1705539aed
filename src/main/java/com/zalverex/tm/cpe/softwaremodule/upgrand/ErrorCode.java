package com.zalverex.tm.cpe.softwaremodule.upgrand;

/**
 * Class for error code
 */
public class ErrorCode {
}
