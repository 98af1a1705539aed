package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

/**
 * Reports "dateTime"; no value is checked here.
 */
public class DataTypeDateTime extends DataType {

    @Override
    public String toXmlString() {
        return "dateTime";
    }

    @Override
    public boolean validate(String value) {
        return false;
    }

}
