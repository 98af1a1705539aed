package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

/**
 * Name and writability of one parameter, as GetParameterNames answers it.
 */
public class ParameterInfoStruct {

    private String mName;
    /**
     * Defaults to false, so a struct whose writability was never set reports read-only.
     */
    private boolean mWritable;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isWritable() {
        return mWritable;
    }

    public void setWritable(boolean writable) {
        this.mWritable = writable;
    }
}
