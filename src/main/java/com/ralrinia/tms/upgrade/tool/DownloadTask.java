/*
 * Downloads one file into a local directory on its own thread, resuming from whatever part of the
 * file already exists. run first calls perpare, which creates the directory, measures the existing
 * file, asks the server for the full size, and decides whether the file is already complete, must
 * restart from zero, or can continue. download then requests the remaining bytes with a Range
 * header and writes them after the existing end of the file. Progress and errors reach the
 * listener from this thread, and setIsStop lets another thread end the read loop.
 */
package com.ralrinia.tms.upgrade.tool;

import android.util.Log;

import com.ralrinia.tms.upgrade.listener.IDownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

public class DownloadTask extends Thread {
	private static final String TAG = DownloadTask.class.getSimpleName();
	private URL                 mActionurl;                    
	/**
	 * Content length from a plain request, -1 when the server gives none; it is the whole file
	 * size, not the remaining part.
	 */
	private long                mTotalSize;                    
	/**
	 * Bytes already on disk; serves as both the write offset and the Range start.
	 */
	private long                mLocalDownloadSize  = 0;        
	/**
	 * Last reported percent; perpare sets it to 100 when the file is already complete, which stops
	 * run from reporting PREPAR_FAILED.
	 */
	private int                 mPercent;                      
	private boolean             mIsStop            = false;    
	private IDownloadListener   mDPListener;                   
	private String              mSaveFilePath;                 
	private File                mLocalSaveFile;         
	private String              mApkName;                       
	/**
	 * Static, so shared by every DownloadTask; true only while bytes are being read.
	 */
	protected static boolean    mIsDownloading     = false;    

	private static final boolean DEBUG = true;
	private static final int BUFFER_SIZE = 1024;
	private static final int SIZE_100 = 100;

	/**
	 * @param upgradeURL download address
	 * @param localPath Local path to store the downloaded file
	 * @param dpListener  download progress listener
	 * @param apkName custom file name
	 */
	public DownloadTask(String upgradeURL,String localPath, IDownloadListener dpListener , String apkName ) {
		mDPListener       = dpListener;
		mApkName          = apkName;
		mSaveFilePath     = localPath;
		try {
			this.mActionurl = new URL(upgradeURL);
		} catch (MalformedURLException e) {
			// Turns a malformed URL into an unchecked exception on the caller's thread, before the
			// thread starts.
			throw new RuntimeException("upgradeURL error:" + upgradeURL);
		}
	    
	}
	@Override
	public void run() {
		// perpare returns false both on failure and when the file is already complete; mPercent
		// tells the two apart.
		if(perpare()) {
			download();
		} else if (mPercent != SIZE_100) {
			mDPListener.onDownloadException(UpgradeTaskConstants.PREPAR_FAILED);
		}
	}
	/**
	 * when the value was true stop download task
	 *stop task 
	 */
	public void setIsStop(boolean stopDownloadTask) {
		mIsStop = stopDownloadTask;
	}
	/**
	 * @return boolean asyn download action
	 */
	private boolean download(){		
		try {
			// Mode "rwd" writes each block's content to storage synchronously; seeking to the
			// existing length places the resumed bytes after those already saved.
			RandomAccessFile threadfile   = new RandomAccessFile( mLocalSaveFile, "rwd");
			threadfile.seek(mLocalDownloadSize);
			HttpURLConnection httpConnection = buildDownloadConnection();	
			httpConnection.setConnectTimeout(UpgradeTaskConstants.DEFAULT_TIMEOUT);
			httpConnection.setReadTimeout(UpgradeTaskConstants.DEFAULT_TIMEOUT);
			InputStream inputStream       = httpConnection.getInputStream();
			
			byte[] buffer                 = new byte[BUFFER_SIZE];
			int offset                    = 0;
			int count                     = 0;
			
			// Number of 1 KB reads per 1 percent; e.g. 10,240,000 / 1024 / 100 = 100 reads. Below
			// 102,400 bytes this is 0, and because ++count is at least 1, no intermediate progress
			// is reported.
			int perUnit                   = (int) mTotalSize /BUFFER_SIZE / SIZE_100 ;
			// read socket and write into rasf
			try {
				while (!mIsStop && (offset = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) { //!mIsStop -> isStop = false
					mIsDownloading = true;
					threadfile.write(buffer,0,offset);
					// Reads may return fewer than 1024 bytes, so the step is approximate; the
					// percent is taken before this block's bytes are added and includes resumed
					// bytes, because both sizes refer to the whole file.
					if ((++count) == perUnit && mLocalDownloadSize < mTotalSize) {
						mPercent = (int) (mLocalDownloadSize * 100 / mTotalSize);
						if (mDPListener != null) {
							mDPListener.onDownloadSizeChange(mPercent);
						}
						count = 0;
					}
					mLocalDownloadSize += offset;
				}
			} catch (Exception e) {
				if(DEBUG) {
					e.printStackTrace();
				}
				mDPListener.onDownloadException(UpgradeTaskConstants.IOEXCEPTION);
				return false;
			} finally {
				threadfile.close();
				inputStream.close();
				mIsDownloading = false;
			}
			// with no size from the server, the end of the stream completes the file
			if (mLocalDownloadSize == mTotalSize || mTotalSize < 0 && !mIsStop) {
				if (mDPListener != null) {
					mDPListener.onDownloadSizeChange(SIZE_100);
					mIsDownloading = false;
				}
			}
			Log.i(TAG, "download finished.");
		} catch (MalformedURLException e) {
			if(DEBUG) {
				e.printStackTrace();
			}
			return false;
		} catch(SocketException e) {
			if(DEBUG) {
				e.printStackTrace();
			}
			mDPListener.onDownloadException(UpgradeTaskConstants.SOCKETEXCEPTION);
			return false;
		} catch (IOException e) {
			if(DEBUG) {
				e.printStackTrace();
			}
			mDPListener.onDownloadException(UpgradeTaskConstants.IOEXCEPTION);
			return false;
		} catch(Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Description： init local path ，create local directory 
	 */
	private boolean perpare()
	{
		File mSaveDownLoadPathDir = new File(mSaveFilePath);
		// mkdir creates only the last level, so the parent directory must already exist.
		if(!mSaveDownLoadPathDir.exists() && !mSaveDownLoadPathDir.isDirectory()) {
			mSaveDownLoadPathDir.mkdir();
			if(!mSaveDownLoadPathDir.canWrite()) {
				return false;
			}
		}
		// Also sets mLocalSaveFile, which download and the delete below rely on.
		mLocalDownloadSize  = getLocalDownloadSize(mSaveDownLoadPathDir);
		try {
			mTotalSize      = getFileSizeFromServer();
		} catch (IOException e) {
			return false;
		}
		
		Log.i(TAG, "totalSize ++ "+mTotalSize);
		
		// The file is already complete: report 100 and return false so run skips the download,
		// with mPercent marking this as success.
		if(mLocalDownloadSize == mTotalSize && mDPListener!= null) {
			mPercent = SIZE_100;
			mDPListener.onDownloadSizeChange(SIZE_100);
			return false;
		}
		// A local file larger than the server's file cannot be a prefix of it, so it is deleted.
		if (mTotalSize >= 0 && mLocalDownloadSize > mTotalSize) {
			
			if(!mLocalSaveFile.delete()) {
				mDPListener.onDownloadException(UpgradeTaskConstants.DELETE_FAILED);
				return false;
			}
			// the stale file is gone, start over from the beginning
			mLocalDownloadSize = 0;
		}
		return true;
	}
	/**
	 * Description：build HttpURLConnection, set relevant parameters
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	private HttpURLConnection buildDownloadConnection() throws IOException {	
	    HttpURLConnection httpConnection = (HttpURLConnection) mActionurl.openConnection();	
	    httpConnection.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, " +
	    		"image/pjpeg, application/x-shockwave-flash, " +
	    		"application/xaml+xml, application/vnd.ms-xpsdocument, " +
	    		"application/x-ms-xbap, application/x-ms-application, " +
	    		"application/vnd.ms-excel, application/vnd.ms-powerpoint, " +
	    		"application/msword, */*");
		httpConnection.setRequestProperty("Accept-Language", "zh-CN");
		httpConnection.setRequestProperty("Referer", mActionurl.toString());	
		httpConnection.setRequestProperty("Charset", "UTF-8");
		// Requests everything from the first missing byte; e.g. 5000 bytes on disk gives
		// "bytes=5000-".
		httpConnection.setRequestProperty("Range","bytes=" + mLocalDownloadSize + "-");	
		httpConnection.setRequestProperty("Connection", "Keep-Alive");
		return httpConnection;
    }
	/**
	 * Description： gets the local file information
	 * @param downFile Local file information
	 * @return Download size
	 */
    private long getLocalDownloadSize(File downFile) {
        long downloadedSize = 0;
        mLocalSaveFile      = new File(mSaveFilePath, mApkName);     
        if(mLocalSaveFile.exists()) {
            downloadedSize  = mLocalSaveFile.length();
        }else{
            downloadedSize  = 0;
        }
        return downloadedSize;
	}
    
    /**
	 * Description:Gets the server upgrades file size
	 * @return server upgrades file size
	 * @throws IOException
	 */
	private long getFileSizeFromServer() throws IOException {		
		int totalSize                    = 0;
		HttpURLConnection httpConnection = (HttpURLConnection) mActionurl.openConnection();
		// getContentLength sends the request implicitly and returns -1 when the length is unknown.
		totalSize                        = httpConnection.getContentLength();
		httpConnection.disconnect();
		return totalSize;
	}
}
