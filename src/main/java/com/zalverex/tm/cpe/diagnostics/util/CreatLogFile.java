package com.zalverex.tm.cpe.diagnostics.util;

import android.content.Context;

import com.zalverex.tm.cpe.diagnostics.listener.LogFileListener;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A new process to run logcat commander And When the log file up to max size or
 * config size,it will inform
 */
public class CreatLogFile extends Thread {

    /**
     * Logger
     */
    private static final JrmLogger LOG = JrmLoggerFactory
            .getInstance(CreatLogFile.class);

    /**
     * Divisor that turns the byte length from File.length() into kilobytes, so it can be compared
     * with mFileSize, which is in kilobytes.
     */
    private static final int SIZE_BLOCK = 1024;

    /**
     * logcat tag filter
     */
    private String mLogTag;

    private String mLogType;

    private String mOutPutLogFormat;

    /**
     * Log file name
     */
    private String fileName;

    /**
     * File Path
     */
    private String filePath;

    /**
     * Size limit in kilobytes, kept as a string because it is also passed straight to logcat "-r".
     * The constructor only replaces the "1024" default when the argument is all digits.
     */
    private String mFileSize = "1024";

    /**
     * The command -t
     */
    private String maxLine = String.valueOf(Integer.MAX_VALUE);

    /**
     * Listener when file up to max size or config size, it will notify this
     */
    private LogFileListener mLogFileListener;

    /**
     * ApplicationContext
     */
    private Context mContext;

    /**
     * Customize command
     */
    private String mCommander;

    private Process process = null;

    /**
     * Starts at -1 so the first check, even with a size of 0, counts as growth and never triggers
     * an upload at once.
     */
    private long lastFileSize = -1;

    /**
     * The thread that check the Log file every 5 seconds. It will notify the
     * listener to upload the file if the log file's size has not changed since
     * the last check or has reached the size limit
     */
    private final int sleepTime = 5 * 1000;

    /**
     * Polling thread, started only after the logcat process has launched. It stops after exactly
     * one upload, either on the first stalled poll or on reaching the size limit, and destroys the
     * process so logcat stops writing.
     */
    private Thread checkThread = new Thread() {
        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupt only shortens one wait; the loop keeps going and still checks
                    // the size.
                    LOG.error(e.getMessage() + "");
                }
                long currentFileSize = getFileSizeByPath(filePath + "/"
                        + fileName);
                LOG.info("log file is creating....fileSize:" + lastFileSize
                        + "   " + "curerntFileSize " + currentFileSize
                        + "limitMaxFileSize" + mFileSize + " filePath:"
                        + filePath + "/" + fileName);
                // Uses >= rather than == so that a file that shrank or vanished (size 0) also
                // counts as finished. With a 5 s poll, a quiet 5 s window is enough to upload.
                if (lastFileSize >= currentFileSize) {
                    // if no more message log file, upload the log file
                    LOG.info(" The file size no longer change, prepare for uplaod!");
                    if (mLogFileListener != null) {
                        mLogFileListener.callUpload(filePath, fileName);
                    }
                    if (process != null) {
                        process.destroy();
                    }
                    break;
                } else {
                    lastFileSize = currentFileSize;
                }

                // Integer division truncates, so the limit counts whole kilobytes. With a 1024
                // limit, 1048575 bytes gives 1023 and keeps polling, while 1048576 gives 1024 and
                // uploads.
                if (currentFileSize / SIZE_BLOCK >= Integer
                        .parseInt(mFileSize)) {
                    // if log file reach the max byte size, upload the file
                    LOG.info("Reach the limit of max file byte size, prepare to uplaod!");
                    if (mLogFileListener != null) {
                        mLogFileListener.callUpload(filePath, fileName);
                    }
                    if (process != null) {
                        process.destroy();
                    }
                    break;
                }
            } while (true);
        }
    };

    /**
     * Constructor
     * 
     * @param logFileName
     *            Uploaded log file name
     * @param logTag
     *            logcat tag(filter)
     * @param logType
     *            logcat output log level, such as deBug info
     * @param outPutLogFormat
     *            logcat output log file text expression format param
     * @param fileSize
     *            limit of max Uploaded log file size, measured in kilobytes
     * @param context
     *            Context
     * @param logFileListener
     *            listener
     */
    public CreatLogFile(String logFileName, String logTag, String logType,
            String outPutLogFormat, String fileSize, Context context,
            LogFileListener logFileListener) {
        this.fileName = logFileName;
        this.mLogTag = logTag;
        this.mLogType = logType;
        this.mContext = context;
        this.mLogFileListener = logFileListener;
        this.mOutPutLogFormat = outPutLogFormat;
        // verify the file size parameter
        if (Pattern.matches("[0-9]+", fileSize)) {
            // A value of 0 maps to 1, which passes the > 0 test and is what gets stored. Digit
            // strings too long for an int throw NumberFormatException here.
            int fileSizeInt = Integer.parseInt(fileSize) == 0 ? 1 : Integer
                    .parseInt(fileSize);
            if (fileSizeInt > 0) {
                mFileSize = String.valueOf(fileSizeInt);
            }
        }
    }

    /**
     * Constructor
     * 
     * @param commander
     *            complete command to run
     * @param context
     *            Context
     * @param logFileListener
     *            listener
     */
    public CreatLogFile(String commander, Context context,
            LogFileListener logFileListener) {
        this.mCommander = commander;
        this.mContext = context;
        this.mLogFileListener = logFileListener;
    }

    /**
     * creatCommander : generate the logcat commander
     * 
     * @return String String
     */
    private String creatCommander() {
        StringBuffer commander = new StringBuffer();
        for (String arg : creatCommandArgs()) {
            if (commander.length() > 0) {
                commander.append(" ");
            }
            commander.append(arg);
        }
        return commander.toString();
    }

    /**
     * creatCommandArgs : generate the logcat command arguments
     * 
     * @return String[] String[]
     */
    private String[] creatCommandArgs() {
        // set logcat -f -t and other param
        boolean isLimit = false;
        List<String> args = new ArrayList<String>();
        // Each value is its own array element, so tags or formats containing spaces reach logcat
        // intact when the array form of exec is used.
        args.add("logcat");
        String file = creatFileName();
        // creatFileName always returns at least "/", so this branch always runs and the output
        // file options are always passed.
        if (file != null && !file.equals("")) {
            args.add("-f");
            args.add(file);
            args.add("-r");
            args.add(mFileSize);
            args.add("-t");
            args.add(maxLine);
        }
        if (mOutPutLogFormat != null && !mOutPutLogFormat.equals("")) {
            args.add("-v");
            args.add(mOutPutLogFormat);
        }
        if (mLogTag != null && !mLogTag.equals("")) {
            // The tag filter takes the requested level. The trailing "*:S" added at the end
            // silences every other tag.
            args.add(mLogTag + ":" + (mLogType == null ? "" : mLogType));
            isLimit = true;
        }
        if (mLogType != null && !mLogType.equals("")) {
            // filter all tags by the given log level
            args.add("-s");
            args.add("*:" + mLogType);

        }
        if (isLimit) {
            args.add("*:S");
        }

        return args.toArray(new String[args.size()]);
    }

    /**
     * Customize the file name
     * 
     * @return String String
     */
    private String creatFileName() {
        filePath = getContextFilePath();
        if (fileName == null || fileName.equals("")) {
            long time = System.currentTimeMillis();
            SimpleDateFormat timeFormat = new SimpleDateFormat(
                    "yyyy-MM-dd-HH-mm-ss");
            // A second-resolution timestamp name; two runs within the same second write to the
            // same file. Once set, fileName is kept, so the checker polls the same path.
            fileName = timeFormat.format(time) + ".log";
            return filePath + "/" + fileName;
        } else {
            return filePath + "/" + fileName;

        }
    }

    /**
     * check if file exit
     * 
     * @return boolean boolean
     */
    private boolean isFileExist() {
        String path = getContextFilePath();
        File file = new File(path);
        return file.exists();
    }

    /**
     * getContextFilePath
     * 
     * @return String String
     */
    private String getContextFilePath() {
        if (mContext != null) {
            // The directory is fixed whenever a context is present. Without one the path becomes
            // "" and the file sits at the root as "/name".
            return "/data/cpe";
        } else {
            return "";
        }
    }

    @Override
    public void run() {

        String commander = "";
        String[] commandArgs = null;
        // A custom command is a single string that exec splits on whitespace, so its arguments
        // cannot contain spaces. The built-in command uses the argument array instead.
        if (mCommander != null && !mCommander.equals("")) {
            commander = mCommander;
        } else {
            commandArgs = creatCommandArgs();
            commander = creatCommander();
        }
        LOG.info("commander:" + commander);

        try {
            if (commandArgs != null) {
                process = Runtime.getRuntime().exec(commandArgs);
            } else {
                process = Runtime.getRuntime().exec(commander);
            }
            // The checker starts only after exec succeeds; a failed launch leaves it unstarted and
            // nothing is uploaded.
            checkThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * getFileSizeByPath
     * 
     * @param mFilePath
     *            String
     * 
     * @return long long
     */
    private long getFileSizeByPath(String mFilePath) {
        File file = new File(mFilePath);
        if (file.exists()) {
            return file.length();
        } else {
            return 0;
        }
    }

}
