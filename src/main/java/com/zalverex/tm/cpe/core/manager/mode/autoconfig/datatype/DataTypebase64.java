/*
 * Accepts a value that is empty or null, or that decodes as Base64 to at least one byte.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.zalverex.tm.cpe.container.Base64;

public class DataTypebase64 extends DataType {
    int minLength;

    int maxLength;

    @Override
    public String toXmlString() {
        return "base64";
    }

    @Override
    public boolean validate(String value) {
        // allow the data is null.
        if ((value == null) || (value.length() == 0)) {
            return true;
        }

        // The value is accepted only when the decoded array is non-empty.
        byte[] content = Base64.decode(value);
        if (content.length > 0) {
            return true;
        }
        return false;
    }

}
