/*
 * Accepts an integer value that lies within optional inclusive bounds given in the template as
 * name-min,max. An unparsable value returns false, and a missing or malformed template throws
 * SyntaxException.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * The DataTypeUnsignedIntRange class which represents unsignedIntRange.
 *
 */
public class DataTypeUnsignedIntRange extends DataType {
    int minInclusive;

    int maxInclusive;

    @Override
    public String toXmlString() {
        return "unsignedInt";
    }

    @Override
    public boolean validate(String value) throws SyntaxException {
        long longValue = 0;

        // The value is parsed before the template is checked, so a non-numeric value returns false
        // even when the template is bad.
        try {
            longValue = Long.parseLong(value);
        } catch (NumberFormatException ex) {
            return false;
        }
        if ((template == null) || (template.length() == 0)) {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE);
        }
        // At least one '-' is required: "u-".split("-") leaves only "u", so it throws.
        String[] templates = template.split("-");
        if ((templates == null) || (templates.length < 2)) {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE);
        }
        // Splitting "u-1,10" gives rangs ["1","10"]; "u-5" gives just ["5"].
        String[] rangs = templates[1].split(",");
        if ((rangs == null) || (rangs.length == 0)) {
            throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE);
        }
        // An empty minimum skips the lower check: "u-,100" puts no floor on the value.
        if ((rangs[0] != null) && (rangs[0].length() != 0)) {
            long minValue = 0;
            try {
                minValue = Long.parseLong(rangs[0]);
                // The lower bound is inclusive. If the value falls below it, false is returned
                // before the maximum is parsed, so a malformed maximum goes unreported in that
                // case.
                if (longValue < minValue) {
                    return false;
                }
            } catch (NumberFormatException ex) {
                throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE);
            }
        }
        // The maximum is optional; without it, only the minimum applies and the method falls
        // through to true.
        if ((rangs.length > 1) && (rangs[1] != null) && (rangs[1].length() != 0)) {
            long maxValue = 0;
            try {
                maxValue = Long.parseLong(rangs[1]);
                // The upper bound is inclusive: with "u-1,10", "0" fails, "10" passes and "11"
                // fails.
                if (longValue <= maxValue) {
                    return true;
                }
                return false;
            } catch (NumberFormatException ex) {

                throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FORMAT_UNSIGNED_RANGE);
            }

        }
        return true;
    }
}
