package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

import org.junit.Test;

public class DataTypeRulesTest {

    /**
     * Sets the template on the given instance and returns that same instance, so each case fits on
     * one line.
     */
    private static DataType typed(DataType type, String template) {
        type.setTemplate(template);
        return type;
    }

    @Test
    public void stringLengthIsInclusive() throws Exception {
        // With a bound of 4, length 4 is valid and length 5 is not, so the bound is inclusive.
        DataType type = typed(new DataTypeStringLen(), "string_size-4-");
        assertTrue(type.validate("abcd"));
        assertFalse(type.validate("abcde"));
    }

    @Test
    public void unsignedRangeChecksBothBoundsAndNumbers() throws Exception {
        // Both ends, 5 and 10, pass. Text that is not a number returns false rather than throwing.
        DataType type = typed(new DataTypeUnsignedIntRange(), "unsignedInt_range-5,10");
        assertTrue(type.validate("5"));
        assertTrue(type.validate("10"));
        assertFalse(type.validate("4"));
        assertFalse(type.validate("11"));
        assertFalse(type.validate("ten"));
    }

    @Test
    public void booleanAndEnumerationMatchListedValuesExactly() throws Exception {
        // Matching is case-sensitive: "true" is listed but "TRUE" is not.
        DataType bool = typed(new DataTypeBoolean(), "boolean-true,false,1,0");
        assertTrue(bool.validate("1"));
        assertFalse(bool.validate("TRUE"));
        DataType enu = typed(new DataTypeStringEnu(), "string_enu-Ready,Busy");
        assertTrue(enu.validate("Busy"));
        assertFalse(enu.validate("busy"));
    }

    @Test
    public void ipAddressNeedsFourOctetsInRange() throws Exception {
        DataType ip = typed(new DataTypeIPAddress(), "IPAddress");
        assertTrue(ip.validate("127.0.0.1"));
        // Every octet here is within 0-255, yet the address is rejected.
        assertFalse(ip.validate("0.1.2.3"));
        assertFalse(ip.validate("1.2.3"));
        assertFalse(ip.validate("1.2.3.256"));
    }

    @Test
    public void malformedTemplateIsASyntaxError() {
        try {
            // The exception may come from setting the template or from validate; the test passes
            // either way.
            typed(new DataTypeBoolean(), "boolean-true").validate("true");
            fail("a one-value boolean template is not valid");
        } catch (SyntaxException expected) {
            // the template names fewer than two values
        }
    }
}
