/*
 * Declares an empty public class that holds no fields or behaviour.
 */
package com.zalverex.tm.cpe.server.impl;

public class JettyConfiguration {

}
