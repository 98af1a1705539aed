package com.zalverex.tm.cpe.autoconfig;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Syntax;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * A parameter whose fields are held in memory and can be set; the twin of ModifiableObjectNode.
 */
public class ModifiableParameterNode extends ParameterNode {

    private String mValue;
    private boolean mForcedInform;
    private int mActiveNotify;
    private Syntax mSyntax;
    private String mParent;
    private boolean mHidden;

    @Override
    public String toSoapXml() {
        // This node has no SOAP form, so callers get null rather than an empty string.
        return null;
    }

    /**
     * Valid when the value passes the parameter's syntax.
     */
    @Override
    public boolean isValidate() {
        try {
            // A node with no syntax set is never valid, and a syntax that throws counts as
            // invalid.
            return mSyntax != null && mSyntax.validate(mValue);
        } catch (SyntaxException e) {
            return false;
        }
    }

    @Override
    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    @Override
    public boolean isForcedInform() {
        return mForcedInform;
    }

    public void setForcedInform(boolean forcedInform) {
        this.mForcedInform = forcedInform;
    }

    @Override
    public int getActiveNotify() {
        return mActiveNotify;
    }

    public void setActiveNotify(int activeNotify) {
        this.mActiveNotify = activeNotify;
    }

    @Override
    public Syntax getSyntax() {
        return mSyntax;
    }

    /**
     * This sets the syntax that getSyntax returns and that isValidate checks the value against.
     */
    public void setDatatype(Syntax syntax) {
        this.mSyntax = syntax;
    }

    @Override
    public String getParent() {
        return mParent;
    }

    public void setParent(String parent) {
        this.mParent = parent;
    }

    @Override
    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        this.mHidden = hidden;
    }
}
