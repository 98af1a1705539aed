package com.zalverex.tm.cpe.core.manager;

/**
 * The base class CPE manager.
 * 
 */
public interface CpeManager {

}
