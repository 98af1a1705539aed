package com.zalverex.tm.cpe.core;

/**
 * CpeContext Aware
 */
public interface CpeContextAware {
    /**
     * set CPE context
     * 
     * @param context cpe context
     */
    void setContext(CpeContext context);
}
