/*
 * Parameter node whose getType reports the type as its Syntax's toString. That call dereferences
 * the built DataType, so buildDataType must have succeeded first.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

import com.zalverex.tm.cpe.autoconfig.ModifiableParameterNode;

public class ParameterValueStruct extends ModifiableParameterNode {
    
    private String type;
    
    public String getType() {
        // The field is overwritten on each call, so it holds only the most recent result.
        type = getSyntax().toString();
        return type;
    }
}
