package com.zalverex.tm.cpe.softwaremodule.upgrand;

import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;

/**
 * This Class is used to down the file from the server.
 */
public class DownloadTask implements Runnable {
    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(DownloadTask.class);
    /** total length of the file **/
    private long mTotalSize;// 客户端要下载文件的总长度

    /** downloading percentage **/
    private int mPercent;

    /** local path to save **/
    private String mSaveFilePath;// 本地保存的路径

    /** already downloaded size **/
    private long mLocalDownloadSize = 0;// 本地已下载文件的长度

    /** file to save in local **/
    private File mLocalSaveFile;// 下载到本地的文件

    /** destination url **/
    private URL mActionurl;// 远端请求的文件路径

    /** listener of downloading **/
    private IDownloadListener mDPListener;// 进度监听器

    /** Labels whether the download should stop **/
    private boolean mIsStop = false;

    /** Labels whether is downloading **/
    protected static boolean mIsDownloading = false;
    
    
    private final static boolean DEBUG = true;

    private final static int BUFFER_SIZE = 1024;

    private final static int SIZE_100 = 100;

    private String mApkName;

    /**
     * constructor
     * 
     * @param upgradeURL
     *            upgradeURL
     * @param localPath
     *            local path
     * @param dpListener
     *            dpListener
     * @param apkName
     *            name of the local file
     */
    public DownloadTask(String upgradeURL, String localPath, IDownloadListener dpListener, String apkName) {
        mDPListener = dpListener;
        mApkName = apkName;
        mSaveFilePath = localPath;
        try {
            mActionurl = new URL(upgradeURL);
        } catch (MalformedURLException e) {
            if (DEBUG) {
                throw new RuntimeException("upgradeURL error:" + upgradeURL);
            }
        }
    }

    @Override
    public void run() {
        if (perpare()) {
            download();
        } else if (mPercent != SoftwareModuleConstants.FULL_PERCENT) {
            mDPListener.onDownloadException(SoftwareModuleConstants.DOWNLOAD_EXCEPTION);
        }
    }

    /**
     * set whether stop this task
     * 
     * @param isStop
     *            isStop
     */
    public void setIsStop(boolean isStop) {
        this.mIsStop = isStop;
    }


    /**
     * begin to download a file
     * 
     * @return is finished
     */
    private boolean download() {
        try {
            RandomAccessFile threadfile = new RandomAccessFile(mLocalSaveFile, "rwd");// 进行断点续传，并记录状态
            threadfile.seek(mLocalDownloadSize);
            HttpURLConnection httpConnection = buildDownloadConnection();
            InputStream serverSocketInputStream = httpConnection.getInputStream();// 获取输入流
            byte[] buffer = new byte[BUFFER_SIZE];
            int offset = 0;
            int count = 0;
            int perUnit = (int)mTotalSize / BUFFER_SIZE / SIZE_100; // 100次的值
            try {
                while (!mIsStop && (offset = serverSocketInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    mIsDownloading = true;
                    threadfile.write(buffer, 0, offset);
                    // 回调方法，参数是已下载的长度，把它分成100份，已下载的长度就作为这100等份中的多少等份
                    count++;
                    if (count == perUnit) {
                        if(mLocalDownloadSize < mTotalSize)
                        {
                            mPercent = (int) (mLocalDownloadSize * SIZE_100 / mTotalSize);
                            if (null != mDPListener) {
                                mDPListener.onDownloadSizeChange(mPercent);
                            }
                            
                            count=0;
                        }
                    }
                    mLocalDownloadSize += offset;
                }

            }catch(Exception e)
            {
                e.printStackTrace();
                mDPListener.onDownloadException(SoftwareModuleConstants.IO_EXCEPTION);
                return false;
            }
            finally {
                threadfile.close();
                serverSocketInputStream.close();
                mIsDownloading = false;
            }

            // 确认已下载总大小 与 文件总大小一致，100% 对listener
            // With no size from the server, the end of the stream completes the file.
           if((mLocalDownloadSize == mTotalSize || mTotalSize < 0 && !mIsStop) && mDPListener != null) {
               mDPListener.onDownloadSizeChange(SoftwareModuleConstants.FULL_PERCENT);
               mIsDownloading = false;
           }
            LOG.info("download finished.");
            return true;
        } catch (MalformedURLException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            return false;
        } catch (SocketException e) {
            if (DEBUG) {
                e.printStackTrace();
            }

            mDPListener.onDownloadException(SoftwareModuleConstants.NET_EXCEPTION);
            return false;
        } catch (IOException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            mDPListener.onDownloadException(SoftwareModuleConstants.IO_EXCEPTION);
            return false;
        } catch (Throwable e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * preparation for download
     * 
     * @return is success
     */
    private boolean perpare() {
        File mSaveDownLoadPathDir = new File(mSaveFilePath);
        if (!mSaveDownLoadPathDir.exists()&& !mSaveDownLoadPathDir.isDirectory()) {
            mSaveDownLoadPathDir.mkdir();
            if(!mSaveDownLoadPathDir.canWrite())
            {
                return false;
            }
        }
        mLocalDownloadSize = getLocalDownloadSize(mSaveDownLoadPathDir);// 获取本地要下载的文件
        try {
            mTotalSize = getFileSizeFromServer();
        } catch (IOException e) {
            return false;
        }
        
        if (DEBUG) {
            LOG.info("totalSize ++ " + mTotalSize);
        }
        if (mLocalDownloadSize == mTotalSize && null != mDPListener) {
            mPercent = SoftwareModuleConstants.FULL_PERCENT;
            mDPListener.onDownloadSizeChange(SoftwareModuleConstants.FULL_PERCENT);
            return false;
        } else if (mTotalSize >= 0 && mLocalDownloadSize > mTotalSize) {
            boolean b = mLocalSaveFile.delete();// 删除原来的镜像
            if (!b) {
                mDPListener.onDownloadException(SoftwareModuleConstants.DOWNLOAD_EXCEPTION);
                return false;
            }
            mLocalDownloadSize = 0;
        }
       
        return true;
    }

    /**
     * build the connection of server
     * 
     * @return the connection
     * @throws IOException
     *             exception
     */
    private HttpURLConnection buildDownloadConnection() throws IOException {
        HttpURLConnection httpConnection = (HttpURLConnection) mActionurl.openConnection();// 打开url连接
        httpConnection
                .setRequestProperty(
                        "Accept",
                        "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        httpConnection.setRequestProperty("Accept-Language", "zh-CN");
        httpConnection.setRequestProperty("Referer", mActionurl.toString());// 设置起始页
        httpConnection.setRequestProperty("Charset", "UTF-8");// 设置请求编码
        httpConnection.setRequestProperty("Range", "bytes=" + mLocalDownloadSize + "-");// 设置获取实体数据的范围
        httpConnection.setRequestProperty("Connection", "Keep-Alive");// 设置客户端与服务连接类型
        return httpConnection;
    }

    /**
     * Function is used to check the file size.
     * 
     * @param downFile
     *            Save the location
     * @return the file setting size
     */
    private long getLocalDownloadSize(File downFile) {
        long downloadedSize = 0;
        mLocalSaveFile = new File(mSaveFilePath, mApkName);

        if (mLocalSaveFile.exists()) {
            downloadedSize = mLocalSaveFile.length();
        } else {
            downloadedSize = 0;
        }
        return downloadedSize;

    }

    /**
     * get file size from server
     * 
     * @return the size of the file will really be download
     * @throws IOException
     *             throw io exception when network have some problems
     */
    private long getFileSizeFromServer() throws IOException {
        int totalSize = 0;
        HttpURLConnection httpConnection = (HttpURLConnection) mActionurl.openConnection();
        totalSize = httpConnection.getContentLength();
        httpConnection.disconnect();
        return totalSize;
    }

}
