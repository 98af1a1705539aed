/*
 * Mutable holder for a parameter's name, notification value and access list, with a readable
 * toString.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

import java.util.List;

public class ParameterAttributeStruct {

    /**
     * Every field is null until it is set, since the constructor assigns nothing.
     */
    private String mName;
    private Integer mNotification;
    private List<String> mAccessList;

    public ParameterAttributeStruct() {
        // NULL constructor
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Integer getNotification() {
        return mNotification;
    }

    public void setNotification(Integer notification) {
        this.mNotification = notification;
    }

    public List<String> getAccessList() {
        return mAccessList;
    }

    /**
     * Stores the caller's list by reference, and getAccessList returns that same reference, so
     * later changes to the list are seen on both sides.
     */
    public void setAccessList(List<String> accessList) {
        this.mAccessList = accessList;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Null fields print as "null", and the list prints through its own toString.
        buf.append("ParameterInfoStruct [").append("name=").append(mName).append(", notification=").append(mNotification).append(", accessList=")
                .append(mAccessList).append("]");
        return buf.toString();
    }
}
