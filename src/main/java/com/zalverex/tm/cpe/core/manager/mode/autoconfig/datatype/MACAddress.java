/*
 * Checks that a value contains a MAC address written as six pairs of uppercase hex digits joined
 * by ':' or '-'; no template is used.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MACAddress class which represents a MAC address.
 *
 */
public class MACAddress extends DataType {

    @Override
    public String toXmlString() {
        return "MACAddress";
    }

    @Override
    public boolean validate(String value) {
        if ((value == null) || (value.length() == 0)) {
            return false;
        }
        // "00:1A:2B:3C:4D:5E" matches, but lowercase hex such as "1a" does not, and the separators
        // may be mixed.
        Pattern pattern = Pattern.compile("([0-9A-F]{2}[:-]{1}){5}([0-9A-F]{2})");
        Matcher matcher = pattern.matcher(value);
        // find searches anywhere in the value, so extra characters around a matching address do
        // not cause rejection.
        if (matcher.find()) {
            return true;
        }
        return false;
    }

}
