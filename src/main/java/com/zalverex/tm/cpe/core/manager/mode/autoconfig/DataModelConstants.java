/*
 * Holds no members except a public constructor that does nothing.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

public class DataModelConstants {
    public DataModelConstants() {
        // do nothing
    }

}
