/*
 * Accepts an int value only within the inclusive bounds given in the template as name-min,max.
 * Both bounds are required, and a missing or unparsable bound throws SyntaxException.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * The DataTypeintRange class which represents intRange.
 *
 */
public class DataTypeintRange extends DataType {
    int minInclusive;

    int maxInclusive;

    @Override
    public String toXmlString() {
        return "int";
    }

    @Override
    public boolean validate(String value) throws SyntaxException {
        int intValue = 0;

        try {
            // A null value, a non-numeric value or one outside the int range fails parsing and
            // returns false.
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            return false;
        }

        // The template must be set before validate is called, because it is split without a null
        // check.
        String[] templates = template.split("-");
        if ((templates == null) || (templates.length < 2)) {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);
        }
        String[] rangs = templates[1].split(",");
        if ((rangs == null) || (rangs.length == 0)) {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);
        }
        // The minimum is required here, so a template such as "int-,100" throws at the else
        // branch.
        if ((rangs[0] != null) && (rangs[0].length() != 0)) {
            long minValue = 0;
            try {
                minValue = Integer.parseInt(rangs[0]);
                // The lower check runs before the maximum is parsed, so a value below the minimum
                // returns false even when the maximum is missing or malformed.
                if (intValue < minValue) {

                    return false;
                }
            } catch (NumberFormatException ex) {
                throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);
            }

        } else {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);
        }
        // The maximum is also required: "int-0" throws unless the value is below 0.
        if ((rangs.length > 1) && (rangs[1] != null) && (rangs[1].length() != 0)) {
            long maxValue = 0;
            try {
                maxValue = Integer.parseInt(rangs[1]);
                // Both bounds are inclusive: with "int-0,100", "0" and "100" pass, while "-1" and
                // "101" fail.
                if (intValue <= maxValue) {
                    return true;
                }
                return false;
            } catch (NumberFormatException ex) {
                throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);
            }
        } else {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);
        }
    }

}
