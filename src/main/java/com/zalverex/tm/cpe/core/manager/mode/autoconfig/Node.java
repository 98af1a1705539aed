package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

/**
 * This is the abstraction parent class of a parameter or object of device OM
 * tree.
 */
public abstract class Node {
    protected String mName;
    protected String description;

    public abstract String toSoapXml();

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public abstract boolean isValidate();

    // two characters: first is the read flag, second is the write flag
    protected String access = "10";

    public void setAccess(String accessListItem) {
        access = accessListItem;
    }

    public String getAccess() {
        return access;
    }

    public boolean isReadable() {
        boolean read = false;
        if (access != null && access.length() == 2) {
            read = access.startsWith("1");
        }
        return read;
    }

    public boolean isWritable() {
        boolean writable = false;
        if (access != null && access.length() == 2) {
            writable = access.endsWith("1");
        }
        return writable;
    }
}
