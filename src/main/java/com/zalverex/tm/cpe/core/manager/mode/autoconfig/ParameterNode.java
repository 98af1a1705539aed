/*
 * Abstract leaf of the node tree: a parameter with its value as text, its Syntax, parent, hidden
 * flag and notification settings.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

public abstract class ParameterNode extends Node {

    public abstract String getValue();

    public abstract boolean isForcedInform();

    public abstract int getActiveNotify();

    public abstract Syntax getSyntax();

    public abstract String getParent();

    public abstract boolean isHidden();

}
