/*
 * Accepts a value only when it exactly equals one of the spellings listed in the template, so
 * setTemplate must be called before validate.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * The boolean datatype validates a value against the comma-separated values listed in the
 * template.
 *
 */
public class DataTypeBoolean extends DataType {

    @Override
    public String toXmlString() {
        return "boolean";
    }

    @Override
    public boolean validate(String value) throws SyntaxException {

        if ((template == null) || (template.length() == 0)) {
            throw new SyntaxException((short) 1);
        }

        // The template has the form name-a,b: for "boolean-true,false", templates[1] is
        // "true,false", which yields the entries "true" and "false".
        String[] templates = template.split("-");
        if ((templates == null) || (templates.length < 2)) {
            throw new SyntaxException((short) 1);
        }
        String[] ranges = templates[1].split(",");
        // At least two entries are required, so "boolean-true" throws.
        if ((ranges == null) || (ranges.length < 2)) {
            throw new SyntaxException((short) 1);
        }

        // The match is exact and case-sensitive, so "True" fails against "true,false", and a null
        // value matches nothing.
        for (String range : ranges) {
            if (range.equals(value)) {
                return true;
            }
        }

        return false;
    }

}
