package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

import java.util.List;

/**
 * One SetParameterAttributesStruct of a SetParameterAttributes request: the name, the new
 * notification and access list, and whether each of them is to change.
 */
public class SetParameterAttributesStruct {

    private String mName;
    /**
     * Boxed so it can be null when no notification is given, while both change flags default to
     * false.
     */
    private Integer mNotification;
    private boolean mNotificationChange;
    private boolean mAccessListChange;
    private List<String> mAccessList;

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

    public boolean isNotificationChange() {
        return mNotificationChange;
    }

    public void setNotificationChange(boolean notificationChange) {
        this.mNotificationChange = notificationChange;
    }

    public void setAccessListChange(boolean accessListChange) {
        this.mAccessListChange = accessListChange;
    }

    public List<String> getAccessList() {
        return mAccessList;
    }

    /**
     * Stores the list reference as given, and getAccessList returns that same list.
     */
    public void setAccessList(List<String> accessList) {
        this.mAccessList = accessList;
    }
}
