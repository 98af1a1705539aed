package com.zalverex.tm.logging;

/**
 * log level.
 **/
public enum JrmLogLevel {
    /** Debug */
    DEBUG,
    /** Info */
    INFO,
    /** Warn */
    WARN,
    /** Error */
    ERROR
}
