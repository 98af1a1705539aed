/*
 * Accepts strings whose length does not exceed the limit given in the template, and treats an
 * empty or null value as valid.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * The DataTypeStringLen class which represents stringlength.
 *
 */
public class DataTypeStringLen extends DataType {

    @Override
    public String toXmlString() {
        return "string";
    }

    @Override
    public boolean validate(String value) throws SyntaxException {
        // The template is split before the value is checked, so it must be set even when the value
        // is empty.
        String[] templates = template.split("-");
        if ((value == null) || (value.length() == 0)) {
            return true;
        }

        if ((templates == null) || (templates.length < 2)) {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_STRING_LENGTH);
        }
        int len = 0;
        try {
            // The limit is the part after '-', as in "string-64"; a non-numeric limit throws.
            len = Integer.parseInt(templates[1]);
        } catch (NumberFormatException ex) {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_STRING_LENGTH);
        }
        // The limit is inclusive, so a 64-character value passes against "string-64" and a
        // 65-character value fails.
        if (value.length() <= len) {
            return true;
        }
        return false;
    }
}
