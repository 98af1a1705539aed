package com.zalverex.tm.cpe.core.manager;

/**
 * Manage system image.
 * 
 *   
 */
public interface ImageManager extends CpeManager {

}
