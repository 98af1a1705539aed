/*
 * Holds shared timeouts and numeric codes for the upgrade flow: message codes in the 1000s and
 * 3000s, and download error codes in the 2000s.
 */
package com.ralrinia.tms.upgrade.tool;

public class UpgradeTaskConstants {
	public static final String SERVER_URL             = "http://upgrade.example/interface/clientService.jsp"; //default server url
	/**
	 * 60 × 1000 = 60,000 ms, used as both the connect and the read timeout in every request shown.
	 */
	public static final int DEFAULT_TIMEOUT           = 60 * 1000;    //default timeout in ms
    public static final int SHOW_NEW_VERSION          = 1000;
	public static final int SHOW_DOWNLOAD_ERROR       = 1001;
	public static final int SHOW_INSTALL_ERROR        = 1004;
	public static final int SHOW_PROGRESS             = 1002;
	public static final int START_DOWNLOAD            = 1003;
	
	/**
	 * DownloadTask passes these codes to onDownloadException.
	 */
	public static final int PREPAR_FAILED             = 2001;
	public static final int SOCKETEXCEPTION           = 2002;
	public static final int IOEXCEPTION               = 2003;
	public static final int DELETE_FAILED             = 2004;
	
	public static final int UPDATE_PROGRESS_MESSAGE   = 3001;
	public static final int NO_NEW_VERSION_FOUND      = 3002;
}
