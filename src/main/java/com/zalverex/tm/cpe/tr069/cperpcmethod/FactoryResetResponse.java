package com.zalverex.tm.cpe.tr069.cperpcmethod;

/**
 * Response to the ACS's FactoryReset.
 */
public class FactoryResetResponse extends EmptyBodyResponse {

    public FactoryResetResponse() {
        // This name yields the FactoryResetResponse and FactoryResetFault elements.
        super("FactoryReset");
    }
}
