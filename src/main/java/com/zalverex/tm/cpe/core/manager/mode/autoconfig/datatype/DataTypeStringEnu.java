/*
 * Accepts a string only when it exactly equals one of the comma-separated entries in the template,
 * reporting a missing or malformed template as a SyntaxException.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * The DataTypeStringEnu class validates a string against the enumeration in the template.
 *
 */
public class DataTypeStringEnu extends DataType {
    String[] enumerations;

    @Override
    public String toXmlString() {
        return "string";
    }

    @Override
    public boolean validate(String value) throws SyntaxException {

        // An empty or null value is rejected before the template is examined, so a bad template is
        // reported only for non-empty values.
        if ((value == null) || (value.length() == 0)) {
            return false;
        }

        if ((template == null) || (template.length() == 0)) {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_STRING_ENU);
        }
        // The template has the form name-a,b,c. Only the part after the first '-' is read, so an
        // entry cannot contain '-'.
        String[] templates = template.split("-");
        if ((templates == null) || (templates.length < 2)) {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_STRING_ENU);
        }
        String[] enus = templates[1].split(",");
        if ((enus == null) || (enus.length == 0)) {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_STRING_ENU);
        }
        // The comparison is case-sensitive: with "string-Up,Down", "Up" passes and "up" fails.
        for (String enu : enus) {
            if (enu.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
