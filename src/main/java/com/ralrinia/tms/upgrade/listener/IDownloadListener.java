package com.ralrinia.tms.upgrade.listener;

/**   
 * @Description: download listener 
 */

public interface IDownloadListener {
	
	/**
	 * @Description: callback download progress
	 * @param percent : download file size from percent
	 *             
	 */
	
    void onDownloadSizeChange  (int percent);
    
    /**
	 * @Description: callback when the download meets an exception
	 * @param errorCode : download error code
	 *             
	 */
    void onDownloadException   (int errorCode);
}
