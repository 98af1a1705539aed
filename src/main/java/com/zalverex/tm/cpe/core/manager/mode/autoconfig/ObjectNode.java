/*
 * Abstract object node that adds to Node a parameter map keyed by parameter path and bounds on
 * entry count.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

import java.util.Map;

public abstract class ObjectNode extends Node {

    protected abstract Map<String, ParameterNode> getParameterNode();

    public abstract int getMinEntries();

    public abstract int getMaxEntries();
}
