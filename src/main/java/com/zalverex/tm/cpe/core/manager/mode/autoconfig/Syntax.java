/*
 * Turns a validation template string into a DataType and delegates validation and XML rendering to
 * it. The constructor keeps the template and takes the text before the first "-" as the type name.
 * buildDataType looks that name up in a static table, creates the class reflectively and hands it
 * the whole template. Calls must come in this order: construct, then buildDataType, then toString,
 * toXmlString, validate or getDataType, because before a successful build the DataType is null.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataType;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeBase64Range;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeBoolean;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeDateTime;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeIPAddress;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeStringEnu;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeStringLen;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnSupportedException;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnsignedInt;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnsignedIntRange;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypebase64;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeintRange;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypelistString;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.MACAddress;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class Syntax {

    public static final String VALIDATE_TYPE_STRING = "string";

    public static final String VALIDATE_TYPE_BOOLEAN = "boolean";

    public static final String VALIDATE_TYPE_DATETIME = "dateTime";

    public static final String VALIDATE_TYPE_UNSIGNEDINT = "unsignedInt";

    public static final String VALIDATE_TYPE_BASE64 = "base64";

    // extends template type

    public static final String VALIDATE_TYPE_STRING_SIZE = "string_size";

    public static final String VALIDATE_TYPE_STRING_ENU = "string_enu";

    public static final String VALIDATE_TYPE_UNSIGNEDINT_RANGE = "unsignedInt_range";

    public static final String VALIDATE_TYPE_INT_RANGE = "int_range";

    public static final String VALIDATE_TYPE_BASE64_RANGE = "base64_range";

    public static final String VALIDATE_TYPE_LIST_SIZE = "list_size";

    public static final String VALIDATE_TYPE_IPADDRESS = "IPAddress";

    public static final String VALIDATE_TYPE_MACADDRESS = "MACAddress";

    /**
     * Filled once in the static block and only read after that. Keys are case-sensitive, so
     * "String_size" is not found. "string" and "string_size" both map to DataTypeStringLen.
     */
    private static Map<String, Class<?>> validateTypeMapping = new HashMap<String, Class<?>>();

    /**
     * Instance field, so each Syntax gets its own logger from the factory.
     */
    private JrmLogger logger = JrmLoggerFactory.getInstance(Syntax.class);

    static {
        validateTypeMapping.put(VALIDATE_TYPE_STRING, DataTypeStringLen.class);
        validateTypeMapping.put(VALIDATE_TYPE_BOOLEAN, DataTypeBoolean.class);
        validateTypeMapping.put(VALIDATE_TYPE_DATETIME, DataTypeDateTime.class);
        validateTypeMapping.put(VALIDATE_TYPE_UNSIGNEDINT, DataTypeUnsignedInt.class);
        validateTypeMapping.put(VALIDATE_TYPE_BASE64, DataTypebase64.class);

        validateTypeMapping.put(VALIDATE_TYPE_STRING_SIZE, DataTypeStringLen.class);
        validateTypeMapping.put(VALIDATE_TYPE_STRING_ENU, DataTypeStringEnu.class);
        validateTypeMapping.put(VALIDATE_TYPE_UNSIGNEDINT_RANGE, DataTypeUnsignedIntRange.class);
        validateTypeMapping.put(VALIDATE_TYPE_INT_RANGE, DataTypeintRange.class);
        validateTypeMapping.put(VALIDATE_TYPE_BASE64_RANGE, DataTypeBase64Range.class);
        validateTypeMapping.put(VALIDATE_TYPE_LIST_SIZE, DataTypelistString.class);

        validateTypeMapping.put(VALIDATE_TYPE_IPADDRESS, DataTypeIPAddress.class);
        validateTypeMapping.put(VALIDATE_TYPE_MACADDRESS, MACAddress.class);

    }

    /**
     * Stays null when the template is null or empty, or made only of dashes. buildDataType then
     * rejects it.
     */
    private String type;

    private String template;

    /**
     * Null until buildDataType succeeds. A failed build leaves any earlier value in place.
     */
    private DataType datatypes;

    /**
     * The part of the template before the first "-" names the validate type.
     * 
     * @param template
     */
    public Syntax(String template) {
        this.template = template;
        if (this.template != null && !"".equals(this.template)) {
            // split drops trailing empty strings, so "int_range-1,100-" gives ["int_range",
            // "1,100"] and the type is "int_range". "---" gives an empty array, which the length
            // check turns into a null type.
            String[] tlv = this.template.split("-");
            if (tlv != null && tlv.length >= 1) {
                type = tlv[0];
            }
        }
    }

    @Override
    public String toString() {
        // This dereferences datatypes, so it needs a successful buildDataType first, the same as
        // toXmlString and validate.
        return datatypes.toXmlString();
    }

    public String getTemplate() {
        return template;
    }

    /**
     * Build DataType , get the corresponding DataType according to validateType
     * in mapping.
     * 
     * @throws DataTypeUnSupportedException
     */
    public void buildDataType() throws DataTypeUnSupportedException {
        try {
            // A null type and a type missing from the table both log and then throw with code 1.
            if (type == null || validateTypeMapping.get(type) == null) {
                logger.error("The type not support!");
                throw new DataTypeUnSupportedException((short) 1);
            }
            // newInstance needs an accessible no-argument constructor. If it is missing or not
            // accessible, the two catches below report CODE_ERROR_INSTANCE_DATATYPE.
            datatypes = (DataType) validateTypeMapping.get(type).newInstance();
            // The full template, type prefix included, goes to the DataType, which reads its own
            // arguments from it.
            datatypes.setTemplate(this.template);
        } catch (java.lang.InstantiationException e) {
            throw new DataTypeUnSupportedException(DataTypeUnSupportedException.CODE_ERROR_INSTANCE_DATATYPE);
        } catch (IllegalAccessException e) {
            throw new DataTypeUnSupportedException(DataTypeUnSupportedException.CODE_ERROR_INSTANCE_DATATYPE);
        }
    }

    public String toXmlString() {
        return datatypes.toXmlString();
    }

    /**
     * Both the result and any SyntaxException come from the built DataType.
     */
    public boolean validate(String value) throws SyntaxException {
        return datatypes.validate(value);
    }

    public DataType getDataType() {
        return datatypes;
    }
}
