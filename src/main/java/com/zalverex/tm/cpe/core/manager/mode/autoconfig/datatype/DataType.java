package com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * The abstract DataType is base of the others datatype.
 *
 */

public abstract class DataType {
    /**
     * Purpose of template is Nesting Constraints in different data type.
     */
    String template;

    /**
     * The abstract function Need to implement in other DataType.
     *
     * @return string of data type
     */
    public abstract String toXmlString();

    /**
     * The abstract function Need to implement in other DataType.
     *
     * @param value the string value to validate
     * @return true design the value satisfies the xml form constraints ,otherwise false.
     * @throws SyntaxException when the template of the data type is malformed.
     */
    public abstract boolean validate(String value) throws SyntaxException;

    /**
     * The function is provided to set the predetermined template that's used to define the
     * constraints on the data types.
     *
     * @param template the constraint template
     */
    public void setTemplate(String template) {
        // Each validate splits this on "-" and reads the part after the first dash, so a template
        // such as "name-a,b" yields "a,b"; a null template is kept as given.
        this.template = template;
    }
}
