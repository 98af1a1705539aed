package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import android.util.Log;

/**
 * The listString datatype contains strings that are separated by commas.
 * <p>
 * The second part of the template gives the maximum number of strings.
 */
public class DataTypelistString extends DataType {

    private static final int TEMPLATES = 3;

    @Override
    public String toXmlString() {
        return "list";
    }

    @Override
    public boolean validate(String value) {
        // A null template or one without a dash throws an unchecked exception, except that the
        // split runs before the empty-value check only for the null case.
        String[] templates = template.split("-");

        // allow birth values. e.g. ''
        if ((value == null) || (value.length() == 0)) {
            return true;
        }

        int len = 0;
        try {
            // An unparsable limit is only logged and leaves the limit at 0, so every non-empty
            // value then fails.
            len = Integer.parseInt(templates[1]);
        } catch (NumberFormatException ex) {
            Log.e("DataTypelistString", ex.getMessage());
        }

        // Trailing empty items are dropped by split, so "a,b," counts as two strings.
        String[] valusList = value.split(",");

        if (valusList != null) {
            if (valusList.length > len) {
                return false;
            }
        }
        return true;
    }

}
