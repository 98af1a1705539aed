package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * Response to the ACS's FactoryVersionReset.
 */
public class FactoryVersionResetResponse extends EmptyBodyResponse {

    public FactoryVersionResetResponse() {
        // This name yields the FactoryVersionResetResponse and FactoryVersionResetFault elements.
        super("FactoryVersionReset");
    }
}
