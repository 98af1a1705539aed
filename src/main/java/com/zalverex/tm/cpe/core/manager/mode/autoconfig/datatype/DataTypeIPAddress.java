/*
 * Checks that a value is a dotted-decimal IPv4 address by splitting it into four parts and
 * range-checking each part as an integer; no template is used, and validate never throws.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * The DataTypeIPAddress class which represents ipaddress.
 *
 */
public class DataTypeIPAddress extends DataType {

    private static final int IP_MASK = 0xff;

    private static final int IP_LENGTH = 4;

    @Override
    public String toXmlString() {
        return "IPAddress";
    }

    @Override
    public boolean validate(String value) throws SyntaxException {
        if ((value == null) || (value.length() == 0)) {
            return false;
        }
        // The dot is escaped because split takes a regex, so "1.2.3" gives three parts and is
        // rejected.
        String[] ips = value.split("\\.");
        if ((ips == null) || (ips.length != IP_LENGTH)) {
            return false;
        }
        int index = 0;
        for (String ip : ips) {
            try {
                int ip1 = Integer.parseInt(ip);
                if (index == 0) {
                    if ((ip1 < 1) || (ip1 > IP_MASK)) {
                        return false;
                    }
                } else {
                    if ((ip1 < 0) || (ip1 > IP_MASK)) {
                        return false;
                    }
                }
            } catch (NumberFormatException ex) {
                return false;
            }
            index++;
        }
        return true;
    }
}
