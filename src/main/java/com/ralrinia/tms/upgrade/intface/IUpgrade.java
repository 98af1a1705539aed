package com.ralrinia.tms.upgrade.intface;

import android.content.Context;

import com.ralrinia.tms.upgrade.UpgradeBean;
import com.ralrinia.tms.upgrade.listener.IDownloadListener;
import com.ralrinia.tms.upgrade.listener.IInstallListener;

/**
 * 1. check upgrade if a new version exist
 * 2. startDownLoadTask download the new apk from server
 * 3. installation
 * */

public interface IUpgrade {
	/**
	 * initialization
	 * @param context
	 * @param upgradeBean:
	 * 					 | 1)currVersionCode: current version code | 2)serverUrl: upgrade url |
     * 					 | 3)downLoadPath: path to download apk | & other description params
     * 					 | you can refer to UpgradeBean 
	 */
	void init( Context context, UpgradeBean upgradeBean);
	/**
	 * start to check new version on server
	 * @return true: if has new version on server;  false: if hasn't new version on server
	 */
	boolean checkUpgrade                  ();
	
	/**
	 * download the new apk
	 * @param downloadListener This interface must be implemented: callback the download progress, error code if has exception
	 *  @return true once the download task has been started
	 */
	boolean startDownLoadTask(IDownloadListener downloadListener);
	
	/**
	 * install the new apk
	 * @param installLinstener This interface must be implemented: callback result when install finish:success, onFailed
	 * @param installType 1: install through the package manager 2: system installation
	 */
	void install           (IInstallListener installLinstener, int installType);
	/**
	 * You can stop the download task
	 */
	void isStopTask             (boolean flag);
}
