/*
 * Implements the check, download and install steps of an app self-upgrade around one shared
 * UpgradeBean. init must run first to supply the Context and the bean. checkUpgrade posts a JSON
 * query to the bean's server URL, copies the first returned APK's url, version and description
 * into the bean, and compares that version with the current one. startDownLoadTask then gives the
 * bean's upgrade URL and download directory to a DownloadTask thread, which saves the file as the
 * package name plus .apk. install reads that same path, so it belongs after the download listener
 * reports 100.
 */
package com.ralrinia.tms.upgrade.intface;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;

import com.ralrinia.tms.Version;
import com.ralrinia.tms.upgrade.UpgradeBean;
import com.ralrinia.tms.upgrade.listener.IDownloadListener;
import com.ralrinia.tms.upgrade.listener.IInstallListener;
import com.ralrinia.tms.upgrade.tool.DownloadTask;
import com.ralrinia.tms.upgrade.tool.FileUtil;
import com.ralrinia.tms.upgrade.tool.MD5Tool;
import com.ralrinia.tms.upgrade.tool.UpgradeTaskConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultUpgradeImp implements IUpgrade {
	private boolean installFlag   = false;
	private static String TAG     = DefaultUpgradeImp.class.getSimpleName();
	private DownloadTask downLoadTask;
	private Context mContext;
	/**
	 * Shared state: set by init, read by every other method, and filled with the server's answer
	 * by getVersionFromServer, so startDownLoadTask has an upgrade URL only after checkUpgrade has
	 * run.
	 */
	private UpgradeBean    upgradeBean;

	static {
		// Runs once when the class is first loaded, before any instance exists.
		Version.showVersion();
	}
	/**
	 * Return whether there is a new version
	 * */
	@Override
	public boolean checkUpgrade() {
		// Without init or without a server URL there is nothing to query, so this reports no
		// upgrade and makes no network call.
		if(upgradeBean == null || upgradeBean.getServerUrl() == null||upgradeBean.getServerUrl().equals("")){
			return false;
		}
		// Any failure yields -1, which is never above a non-negative current version, so errors
		// read as no upgrade; e.g. server ver "15" against current 14 gives true, a failed request
		// gives -1 and false.
		int serverVersion = getVersionFromServer();
    	if (serverVersion > upgradeBean.getCurrVersionCode())
    		return true;
    	else
    		return false; 
	}
	/**
	 * Description：Start the download task
	 */
	@Override
	public boolean startDownLoadTask(IDownloadListener downloadListener) {
		// Reads upgradeUrl, which in this class only getVersionFromServer sets; the DownloadTask
		// constructor throws a RuntimeException if that URL is malformed.
		downLoadTask = new DownloadTask(upgradeBean.getUpgradeUrl(),
				upgradeBean.getDownLoadPath(), downloadListener,
				upgradeBean.getPkgName()+".apk");
		// Returns at once; progress and errors arrive later, on the download thread, through the
		// listener.
		downLoadTask.start();
		return true;
	}
	/**
	 * Description：begin to install  
	 */
	@Override
	public void install(IInstallListener installLinstener, int installType) {
    	
		// Mode 644 gives other users read access, so a separate installer process can open the APK
		// at this path.
		FileUtil.chmod("644", upgradeBean.getDownLoadPath() + "/" +upgradeBean.getPkgName() + ".apk");
    	Log.i(TAG, "begin install type " + installType);
    	if (installType == 1) {
			installFlag      = false;
			Uri uri          =  Uri.fromFile(new File(upgradeBean.getDownLoadPath() + "/" +upgradeBean.getPkgName() + ".apk"));
			// Replace-existing lets the upgrade overwrite the installed package; it is OR-ed in
			// again below, which leaves the value unchanged.
			int installFlags =  PackageManager.INSTALL_REPLACE_EXISTING;
			IPackageManager packageManager = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
			PackageInfo pi = null;
			try {
				// A setting of 2 selects external storage; 1, 0 (the default when the setting is
				// missing) and any other value select internal.
				int type = Settings.Secure.getInt(mContext
										.getContentResolver(), "install_app_location_type", 0);
				switch (type) {
				case 1:
					installFlags |= PackageManager.INSTALL_INTERNAL;
					break;
				case 2:
					installFlags |= PackageManager.INSTALL_EXTERNAL;
					break;
				default:
					installFlags |= PackageManager.INSTALL_INTERNAL;
					break;
				}
				installFlags |= PackageManager.INSTALL_REPLACE_EXISTING;
			} catch (Exception e) {
				// The failure is reported and logged, and execution then continues to the install
				// call with the flags built so far.
				installLinstener.onFailed();
				Log.e(TAG, "onInstall," + upgradeBean.getUpgradeUrl() + "," + e.getMessage(), e);
			}
			
			Log.v(TAG, "installPackage:" + upgradeBean.getPkgName() + ",installFlags:" + installFlags);
			try {
				// The package manager calls this asynchronously once installation ends; a positive
				// result code counts as success, zero or negative as failure.
				IPackageInstallObserver observer = new IPackageInstallObserver.Stub() {
				public void packageInstalled(String packageName, int resultcode) throws RemoteException {
					if(resultcode > 0) {
						installLinstener.onSuccess();
					} else {
						installLinstener.onFailed();
					}
					Log.v(TAG, "observer:" + packageName + ",resultcode:" + resultcode);
				}
			};
				// Needs the caller to hold the system install permission; a RemoteException is
				// reported to the listener as failure.
				packageManager.installPackage(uri, observer, installFlags, upgradeBean.getPkgName());
			} catch (RemoteException e) {
				installLinstener.onFailed();
				Log.e(TAG, "onInstall," + upgradeBean.getDownLoadPath() + "/" + upgradeBean.getPkgName() + ".apk"
						+ "," + e.getMessage(), e);
			}
		} else if (installType == 2) {
			// Hands the file to the system installer screen; this path makes no listener callback.
			installAPK(upgradeBean.getDownLoadPath() + "/" +upgradeBean.getPkgName() + ".apk");
		}
    }
	
	private void installAPK(String path)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because mContext may not be an Activity, and starting an activity from another
		// kind of context without a new task throws.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
    /**
     * @return new version code
     * @throws, return -1 ,avoid return version code is 0
     * */
    private int getVersionFromServer() {
    	// Declared outside the try so finally can close whatever was opened, in the order reader,
    	// stream, writer, then connection.
    	HttpURLConnection httpConnection = null;
		Writer writer                    = null;
		InputStream input                = null;
		BufferedReader bufferReader      = null;
		try {
			URL url                   = new URL(upgradeBean.getServerUrl());
			JSONObject json           = new JSONObject();
			json.put("ifid", "DetailApk"); //server to be used 
			json.put("tvos", upgradeBean.getSysVersion());
			Vector<String> v                 = new Vector<String>();
			v.add(upgradeBean.getPkgName());
			
			JSONArray jArray                 = new JSONArray(v);
			json.put("pkgName", jArray);
			
 			// Used only as input to the two hashes below; the request goes to url and carries json
 			// as its body. The URL text and JSON text are joined with nothing between them.
 			String url_param                 = url.toString() + json;
 			
 			long time                        = System.currentTimeMillis();
			// key equals time, so the first hash input contains the timestamp twice.
			long key                         = time;
			
			StringBuilder sb                 = new StringBuilder();
			// Builds the Tcip header as bbNO_hashA_time_hashB. Each hash is the first 20 lowercase
			// hex digits of an MD5: hashA over bbNO+url_param+key+time, hashB over
			// bbNO+url_param+deviceCode+time.
			sb.append(upgradeBean.getBbNO()).append("_").append(
					MD5Tool.calcMD5Lim2(upgradeBean.getBbNO() + url_param	+ key + time)).append("_")
					.append(time).append("_").append(MD5Tool.calcMD5Lim2(upgradeBean.getBbNO() 
							+ url_param + upgradeBean.getDeviceCode()	+ time));
			
			String Tcip                      = sb.toString();
			// The "1" is appended directly after the version number, so device code D1 with
			// version 12 gives "D1_121".
			String ttag                      = upgradeBean.getDeviceCode()
								 + "_" + String.valueOf(upgradeBean.getCurrVersionCode())
								 + "1"; //platform id

			httpConnection                   = (HttpURLConnection) url.openConnection();
 			httpConnection.setConnectTimeout(UpgradeTaskConstants.DEFAULT_TIMEOUT);
 			httpConnection.setReadTimeout(UpgradeTaskConstants.DEFAULT_TIMEOUT);
 			httpConnection.setRequestProperty("Content-Type", "text/json; charset=UTF-8");
			httpConnection.addRequestProperty("Ttag", ttag);
			httpConnection.addRequestProperty("Tcip", Tcip);
			httpConnection.setRequestProperty("Accept-Language", "zh-CN");
			httpConnection.setRequestProperty("Charset", "UTF-8");
			httpConnection.setRequestProperty("Connection", "Keep-Alive");
			
			// Enabling output makes HttpURLConnection send the request as a POST.
			httpConnection.setDoOutput(true);
			httpConnection.connect();
			
			writer = new OutputStreamWriter(httpConnection.getOutputStream(),"utf-8");
			Log.i(TAG, json.toString());
			writer.write(json.toString());
			writer.flush();
			input = httpConnection.getInputStream();
			bufferReader = new BufferedReader(new InputStreamReader(input, "utf-8"));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			// Lines are joined without separators, which the JSON parse below tolerates.
			while ((line = bufferReader.readLine()) != null) {
				buffer.append(line);
			}
			
			Log.i(TAG, buffer.toString());
			JSONObject jsonResponse    = new JSONObject(buffer.toString());
			// The response's "bd" field holds a string that is itself parsed as JSON and contains
			// the "apkList" array.
			JSONObject jsonBd          = new JSONObject(jsonResponse.getString("bd"));
			JSONArray jsonResponseApkList = new JSONArray(jsonBd
					.getString("apkList").toString());

			// An empty list means nothing is offered; -1 keeps checkUpgrade false.
			if (jsonResponseApkList.length() == 0)
				return -1;
			// Only the first entry is used, matching the one-element pkgName array sent in the
			// request.
			JSONObject jsonObject    = (JSONObject) jsonResponseApkList.getJSONObject(0);
			String apkUrl            = jsonObject.getString("url");
			
			String versionCode       = jsonObject.getString("ver");
			String versionName       = jsonObject.getString("vershow");
			
			String newVersionDesc    = jsonObject.getString("verdes");
			String newVersionFileSize= jsonObject.getString("size");
			Log.i(TAG, "=====new version url===" + apkUrl + "=====new versionCode===" + versionCode);
			// These fields are set before ver is parsed, so a non-numeric ver still leaves them
			// updated while the method returns -1.
			upgradeBean.setUpgradeUrl(apkUrl);
			upgradeBean.setNewVersionName(versionName);
			upgradeBean.setNewVersionCode(versionCode);
			upgradeBean.setNewVersionDesc(newVersionDesc);
			upgradeBean.setNewVersionFileSize(newVersionFileSize);
			
			return Integer.parseInt(versionCode);
		
		} catch (Throwable e) {
			// Catches everything, including HTTP, JSON and number-format errors, so checkUpgrade
			// never throws from this call.
			Log.e(TAG, e.getMessage()+"", e);
			return -1;
		} finally {
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException ioe) {
					// Ignore.
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException ioe) {
					// Ignore.
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ioe) {
					// Ignore.
				}
			}
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}
	//if you needn't download or installation, stop the download task
	@Override
	public void isStopTask(boolean flag) {
		// Does nothing before startDownLoadTask; passing true makes the running download loop stop
		// before its next read.
		if(downLoadTask != null){
			downLoadTask.setIsStop(flag);
		}
	}

	@Override
	public void init(Context context, UpgradeBean upgradeBean) {
		// Must run before every other method; the bean reference is kept rather than copied, so
		// the caller sees the server values written into it.
		mContext           = context;
		this.upgradeBean   = upgradeBean;
	}
}
