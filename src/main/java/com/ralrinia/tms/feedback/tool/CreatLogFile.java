package com.ralrinia.tms.feedback.tool;

import android.content.Context;
import android.util.Log;

import com.ralrinia.tms.feedback.listener.LogFileListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**The Class is to catch current process's log info and save to a log file
 * 
 * There are two way to use:
 * 1.create obj by construction which have param commander to catch log info
 * 2.create obj by construction of other five param to catch log info
 * 
 * */
public class CreatLogFile extends Thread {
	private static final String TAG = "CreatLogFile";

	private static final int SIZE_BLOCK = 1024;

	private String fileName; // the name of log file to save information catched by logcat
	private String mLogTag; // set log tag,such as card_uart_setMode:V(V is priority) or null(the same as set *:v)
	private String mLogType; // set lod types,such as V (present VERBOSE type)
	private String mFileSize = "1024";// file max size in KB,default value is 1024
	private String maxLine = String.valueOf(Integer.MAX_VALUE); // limit the size of line
	private Context mContext;
	private LogFileListener mLogFileListener; // listen the FILE whether has been saved over then call upload
	private String filePath; // the path of the log file
	private String mOutPutLogFormat; // there are brief, process, tag, thread, raw, time, threadtime and long 
	
	// custom logcat command; if empty, one is created with mLogTag,mLogType,fileName etc.
	private String mCommander; 
	private long lastFileSize = -1;
	private final int sleepTime = 2000;
	private Thread checkThread = new Thread() {
		@Override
		public void run() {
			long currentFileSize;
			do {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					Log.e(TAG, e.getMessage() + "");
				}
				currentFileSize = getFileSizeByPath(filePath + "/" + fileName);
				Log.i(TAG, "log file is creating....fileSize:" + lastFileSize
						+ "   " + "curerntFileSize " + currentFileSize
						+ "limitMaxFileSize" + mFileSize + " filePath:"
						+ filePath+"/"+fileName);
				if (lastFileSize >= currentFileSize) {
					Log.i(TAG," The file size no longer change, prepare for uplaod!");
					if (mLogFileListener != null) {
						mLogFileListener.callUpload(filePath, fileName);
					}
					if(process!=null){
						process.destroy();
					}
					break;
				}
				lastFileSize = currentFileSize;
				if (currentFileSize / SIZE_BLOCK >= Integer.parseInt(mFileSize)) {
					Log.i(TAG, "Reach the limit of max file byte size, prepare to uplaod!");
					if (mLogFileListener != null) {
						mLogFileListener.callUpload(filePath, fileName);
					}
					if(process!=null){
						process.destroy();
					}
					break;
				}
			} while (true);
		};
	};
	private Process process = null;
	/**
	 * @param logFileName
	 *            the name of log file saves info catched by logcat
	 * @param tag
	 *            Set log tag,such as card_uart_setMode:V(V is priority) or
	 *            null(the same as set *:v)
	 * @param logType
	 *            Set lod types, such as V (present VERBOSE type)
	 * @param outformat
	 *            There are brief, process, tag, thread, raw, time, threadtime
	 *            and long
	 * @param fileSize
	 *            Set the max size in KB before logcat starts writing to a new
	 *            file. The default value is 1024
	 * @param context
	 *            the context
	 * @param listener
	 * 
	 */
	public CreatLogFile(String logFileName, String tag, String logType,
			String outformat, String fileSize, Context context,
			LogFileListener listener) {
		fileName = logFileName;
		mLogTag = tag;
		mLogType = logType;
		mContext = context;
		mLogFileListener = listener;
		mOutPutLogFormat = outformat;
		
		if (Pattern.matches("[0-9]+", fileSize)) {
			int fileSizeInt = Integer.parseInt(fileSize) == 0 ? 1
					: Integer.parseInt(fileSize);
			if (fileSizeInt > 0) {
				mFileSize = String.valueOf(fileSizeInt);
			}
		}
	}

	/**
	 * create commander catching log info
	 * 
	 * @param commander
	 *            the commander to catch log info so you should know the format of logcat command
	 * @param context
	 * @param listener
	 *            
	 */
	public CreatLogFile(String commander, Context context,
			LogFileListener listener) {
		mCommander = commander;
		mContext = context;
		mLogFileListener = listener;
	}

	private String creatCommander() {
		boolean isNeedSetSpec = false;
		StringBuffer commander = new StringBuffer("logcat ");
		String file = creatFileName();
		if (file == null || file.equals("")) {
		} else {
			commander.append(new StringBuilder(" -f ").append(file)
					.append(" -r ").append(mFileSize).append(" -t ")
					.append(maxLine).append(" ").toString());
		}
		if (mOutPutLogFormat == null || mOutPutLogFormat.equals("")) {
		} else {
			commander.append(new StringBuilder(" -v ")
					.append(mOutPutLogFormat).append(" ").toString());
		}
		if (mLogTag == null || mLogTag.equals("")) {
		} else {
			commander.append(new StringBuilder("  ").append(mLogTag)
					.append(":").append(mLogType == null ? "" : mLogType).toString());
			isNeedSetSpec = true;
		}
		if (mLogType == null || mLogType.equals("")) {
		} else {
			commander.append(new StringBuilder(" -s *:").append(mLogType)
					.toString());
		}
		if (isNeedSetSpec) {
			commander.append(" *:S");
		}
		return commander.toString();
	}

	private String creatFileName() {
		filePath = getContextFilePath();
		if (fileName == null || fileName.equals("")) {
			long ts = System.currentTimeMillis();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd-HH-mm-ss");
			fileName = dateFormat.format(ts) + ".log";
			return filePath + "/" + fileName;
		} else {
			return filePath + "/" + fileName;
		}
	}

	@SuppressWarnings("unused")
	private boolean isFileExist() {
		String contextFilePath = getContextFilePath();
		File file = new File(contextFilePath);
		return file.exists();
	}

	private String getContextFilePath() {
		if (mContext != null) {
			return "/data/data/" + mContext.getPackageName();
		} else {
			return "";
		}
	}

	@Override
	public void run() {
		String cmdLine = "";
		if (mCommander != null && !mCommander.equals("")) {
			cmdLine = mCommander;
		} else {
			cmdLine = creatCommander();
		}
		Log.i(TAG, "commander:" + cmdLine);

		try {
			process = Runtime.getRuntime().exec(cmdLine);
			checkThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private long getFileSizeByPath(String mFilePath) {
		File file = new File(mFilePath);
		if (file.exists()) {
			return file.length();
		}
		return 0;
	}
}
