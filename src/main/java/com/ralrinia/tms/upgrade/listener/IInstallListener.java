package com.ralrinia.tms.upgrade.listener;

/**   
 * @Description: callback installation results
 */

public interface IInstallListener {
	
	/**
     * install success
     */
	abstract void onSuccess();
	
	/**
     * install fail
     */
	abstract void onFailed();
}
