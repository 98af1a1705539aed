package com.ralrinia.tms.upgrade.listener;

/**
 * Both callbacks take no arguments, so no version details come through here.
 */
public interface IUpgradeListener {
	/**
     * Display new version information
     */
	void newVersionFound    ();
	/**
     * Not show a new version information
     */
	void noNewversionOnserver ();
}
