/*
 * Base64 data type that reports the XML type name "base64"; validate returns false for every
 * value, including null.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

public class DataTypeBase64Range extends DataType {
    int minLength;

    int maxLength;

    @Override
    public String toXmlString() {
        return "base64";
    }

    @Override
    public boolean validate(String value) {
        return false;
    }

}
