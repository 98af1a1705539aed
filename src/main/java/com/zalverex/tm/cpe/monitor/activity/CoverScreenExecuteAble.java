package com.zalverex.tm.cpe.monitor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalverex.tm.cpe.R;
import com.zalverex.tm.cpe.autoconfig.DataConfig;
import com.zalverex.tm.cpe.monitor.monitortask.LoadImageAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class CoverScreenExecuteAble {
    public static final List<Activity> ACTIVITYS = new ArrayList<Activity>();

    private static ScheduledThreadPoolExecutor SCHEDULED_THREADPOOL_EXECUTOR =
            (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(2);

    private static final int HOME_HOT_KEY_DISABLE_NO = 0;

    private static final int HOME_HOT_KEY_DISABLE_YES = 1;

    private static final String HOME_HOT_KEY_DISABLE = "home_hot_key_disable";

    private static final String SHAREDPREFERENCESNAME = "com.valdafen.biaoqi.iappstore.lockscreen";

    private static final String MODEFORLOCKSCREENFLAG =
            "com.valdafen.biaoqi.iappstore.lockscreen.lockflag";

    private static final int LOCKSCREENFLAGOFYES = 1;// 锁屏状态

    private static final int LOCKSCREENFLAGOFNO = 0;// 未锁屏状态

    private static final String TAG = CoverScreenExecuteAble.class.getName();

    private View mLockView = null;

    private Context context = null;

    private WindowManager.LayoutParams mLockViewLayoutParams;

    private Button settingButuon;

    private AlarmManager lockScreenAlarmManager;

    private PendingIntent lockScreenPendingIntent;

    private Intent mAppIntent;

    private LockScreenImageView lockImage;

    private TextView textView;

    private Command command;

    private HandlerThread mHandlerThread;

    public Handler mHandler;

    /***
     * <p>
     * Description:设置锁屏界面的显示
     * </p>
     */
    public static final int SET_LOCK_IMAGE = 1;

    /**
     * <p>
     * Description:锁屏界面信息的处理类
     * </p>
     */
    private class LockScreenHandler extends Handler {
        public LockScreenHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_LOCK_IMAGE:
                    // This runs on the handler thread. The bitmap is only stored here, and
                    // postInvalidate lets the UI thread apply it during its next draw.
                    Bitmap bit = (Bitmap) msg.obj;
                    lockImage.setBitMap(bit);
                    mLockView.postInvalidate();
                    break;
                default:
                    // Message codes other than SET_LOCK_IMAGE are only logged.
                    Log.i(TAG, "not implement method");
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    public CoverScreenExecuteAble(Context context) {
        View lockView = LayoutInflater.from(context).inflate(R.layout.lock_screen, null);
        // 设置按钮的定位
        settingButuon = (Button) lockView.findViewById(R.id.lock_setting_start);
        // 锁屏界面提示的文字
        textView = (TextView) lockView.findViewById(R.id.lock_screen_textview);
        // 锁屏界面显示的广告的图片
        lockImage = (LockScreenImageView) lockView.findViewById(R.id.lock_screen_image);
        // 就是获取屏幕分辨率，取出参数为后面设置长宽做准备用。
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getSize(point);
        WindowManager.LayoutParams lockViewLayoutParams = new WindowManager.LayoutParams(point.x,
                point.y, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                8520704,
                PixelFormat.OPAQUE);
        // 设置该视图 的显示模式 为 自定义的视图，是覆盖在应用程序其他窗口和状态栏之上的
        lockViewLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // 不透明显示
        lockViewLayoutParams.alpha = 1.0f;
        this.context = context;
        mLockView = lockView;
        mLockViewLayoutParams = lockViewLayoutParams;

        // A persisted locked flag puts the cover back when this object is built, so the lock
        // survives a restart of the owning process.
        if (readcurrentLockFlag() == LOCKSCREENFLAGOFYES) {
            Log.d(TAG, "start message,1");
            // This runs before the handler thread below starts, so mHandler is still null when
            // this first coverScreen passes it to the image task.
            coverScreen();
        }
        settingButuon.setOnClickListener(new View.OnClickListener() {
            //关闭锁屏界面到设置界面
            @Override
            public void onClick(View view) {
                // 开启设置界面
                Intent intent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CoverScreenExecuteAble.this.context.startActivity(intent);
                // 界面解锁
                Command command = new Command();
                command.setCommandValue("0");
                executeCoverScreen(command);
                // 开始监控
                iniAppAlarmManager();
                // The alarm first fires 3000 ms from now and then repeats every 3000 ms until
                // stopLockScreenAlarmManager cancels it.
                startLockScreenMonitor(SystemClock.elapsedRealtime() + 3000, 3000);
            }
        });
        // mHandler is only assigned once the looper is prepared on the new thread, so it can be
        // null for a short time after construction.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("CoverScreenExecuteAble") {
                protected void onLooperPrepared() {
                    CoverScreenExecuteAble.this.mHandler = new LockScreenHandler(mHandlerThread.getLooper());
                }
            };
            mHandlerThread.start();
        }
    }

    /***
     * <p>
     * Description:更新锁屏和解锁
     * </p>
     * 
     * @param command
     */
    public void executeCoverScreen(Command command) {
        // The command is kept so that coverScreen can read the ad URL and notice text from the
        // latest command.
        this.command = command;
        int lockScreenFlag = -1;
        // A null value leaves the flag at -1, which matches neither branch, so nothing changes.
        // Text that is not a number throws NumberFormatException to the caller.
        if (command.getCommandValue() != null) {
            lockScreenFlag = Integer.parseInt(command.getCommandValue().trim());
        }
        // Each branch acts only when the stored state differs from the requested one. Repeating a
        // lock or unlock command is therefore ignored.
        if (readcurrentLockFlag() != LOCKSCREENFLAGOFYES
                && lockScreenFlag == LOCKSCREENFLAGOFYES) {
            coverScreen();
        }
        if (readcurrentLockFlag() != LOCKSCREENFLAGOFNO
                && lockScreenFlag == LOCKSCREENFLAGOFNO) {
            showScreen();
        }
    }

    /**
     * <p>
     * Description:读取当前锁屏或者解锁的状态
     */
    public int readcurrentLockFlag() {
        DataConfig dataConfig = new DataConfig();
        // A missing property defaults to the unlocked value. A stored value that is not numeric
        // throws here.
        return Integer.parseInt(dataConfig.getProperty(
                MODEFORLOCKSCREENFLAG, String.valueOf(LOCKSCREENFLAGOFNO)));
    }

    /**
     * <p>
     * Description:设置锁屏
     */
    private void coverScreen() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Settings.System.putInt(context.getContentResolver(), HOME_HOT_KEY_DISABLE,
                HOME_HOT_KEY_DISABLE_YES);
        // The isShown check keeps the same view from being added to the window manager twice. The
        // flag below is still written either way.
        if (!mLockView.isShown()) {
            wm.addView(mLockView, mLockViewLayoutParams);
            if (command != null) {
                String adUrl = command.getAdUrl();
                if (adUrl != null && !adUrl.equals("")) {
                    // The decoded bitmap is expected to come back through mHandler as
                    // SET_LOCK_IMAGE.
                    LoadImageAsyncTask asyncTask = new LoadImageAsyncTask(lockImage, adUrl, 4,
                            true, mHandler, null);
                    asyncTask.executeOnExecutor(SCHEDULED_THREADPOOL_EXECUTOR, new Void[] {});
                }
                if (command.getNotyfyMessage() != null) {
                    textView.setText("终端锁定中" + command.getNotyfyMessage());
                }
            }
        }
        DataConfig dataConfig = new DataConfig();
        dataConfig.setProperty(MODEFORLOCKSCREENFLAG, String.valueOf(LOCKSCREENFLAGOFYES));
    }

    /**
     * <p>
     * Description:取消锁屏
     */
    private void showScreen() {
        Log.d(TAG, "showScreen,0");
        try {
            // This blocks the calling thread for 2 s before the cover is removed. When reached
            // from the button, that thread is the UI thread.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mLockView.isShown()) {
            // 关闭已登记的activity
            while (ACTIVITYS.size() > 0) {
                ACTIVITYS.remove(0).finish();
            }
            wm.removeView(mLockView);
        }
        // 释放系统热键
        Settings.System.putInt(context.getContentResolver(), HOME_HOT_KEY_DISABLE,
                HOME_HOT_KEY_DISABLE_NO);
        DataConfig dataConfig = new DataConfig();
        dataConfig.setProperty(MODEFORLOCKSCREENFLAG, String.valueOf(LOCKSCREENFLAGOFNO));
    }

    /**
     * <p>
     * Description:初始化锁屏监控的定时器
     * </p>
     */
    private void iniAppAlarmManager() {
        // Each object is created once and then reused, so later calls keep the first
        // PendingIntent.
        if (lockScreenAlarmManager == null) {
            lockScreenAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if (mAppIntent == null) {
            mAppIntent = new Intent("com.valdafen.tm.lockscreen");
        }
        if (lockScreenPendingIntent == null) {
            // FLAG_CANCEL_CURRENT replaces any existing broadcast PendingIntent for this action,
            // so an alarm holding the older one no longer delivers.
            lockScreenPendingIntent = PendingIntent.getBroadcast(context, 0, mAppIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }

    /**
     * <p>
     * Description:开始锁屏监控
     * </p>
     * 
     * @param triggerAtTime
     * @param interval
     */
    public void startLockScreenMonitor(long triggerAtTime, long interval) {
        Log.i(TAG, "===startLockScreenMonitor=====");
        // This does nothing until iniAppAlarmManager has run, which currently happens only from
        // the settings button.
        if (lockScreenAlarmManager != null && lockScreenPendingIntent != null) {
            lockScreenAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
                    interval, lockScreenPendingIntent);
        }
    }

    /**
     * <p>
     * Description:关闭锁屏监控
     * </p>
     */
    public void stopLockScreenAlarmManager() {
        Log.i(TAG, "===stopLockScreenAlarmManager=====");
        if (lockScreenPendingIntent != null && lockScreenAlarmManager != null) {
            lockScreenAlarmManager.cancel(lockScreenPendingIntent);
        }
    }

}
