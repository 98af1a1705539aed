/*
 * Accepts decimal strings whose value lies in the unsigned 32-bit range 0..4294967295; no template
 * is used.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * The DataTypeUnsignedInt class which represents unsignedInt.
 *
 */
public class DataTypeUnsignedInt extends DataType {

    private static final long MIN_CLUSIVE = 0;

    private static final long MAX_INCLUSIVE = 4294967295L;

    @Override
    public String toXmlString() {
        return "unsignedInt";
    }

    @Override
    public boolean validate(String value) throws SyntaxException {
        long longValue = 0;

        try {
            // The value is parsed as a long so that values above the int range still parse; null
            // or "abc" returns false.
            longValue = Long.parseLong(value);
        } catch (NumberFormatException ex) {
            return false;
        }
        // "4294967296" parses but exceeds the bound, and "-1" falls below zero, so both return
        // false.
        if ((MIN_CLUSIVE <= longValue) && (longValue <= MAX_INCLUSIVE)) {
            return true;
        }
        return false;
    }
}
