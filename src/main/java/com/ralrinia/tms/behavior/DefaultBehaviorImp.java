/*
 * Tracks how long each activity stays resumed and groups those visits into timed sessions kept as
 * JSON files under the app's files directory. onResume fills the shared auth object on a separate
 * thread when needed, restores or starts the session on the caller's thread, then posts the rest
 * of its work to a private background handler. onPause posts its work to the same handler, so
 * resume and pause work runs in the order it was posted. A resume record is kept per activity name
 * in a static map until the matching pause moves it to a static queue, and getDesc drains that
 * queue into the session's "list" array. A resume arriving more than timeOut after the last update
 * closes the old session into its own file, posts a report for the folder and starts a fresh
 * session.
 */
package com.ralrinia.tms.behavior;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.authorize.intface.DefaultAuthNativeImp;
import com.ralrinia.tms.behavior.common.StringCommon;
import com.ralrinia.tms.behavior.entity.BehaviorObject;
import com.ralrinia.tms.behavior.entity.BehaviorSession;
import com.ralrinia.tms.behavior.file.JsonFileCommon;
import com.ralrinia.tms.behavior.file.SaveSessionFile;
import com.ralrinia.tms.behavior.http.BehaviorReport;
import com.ralrinia.tms.behavior.intface.IBehavior;
import com.ralrinia.tms.feedback.tool.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户行为的实现类。 1、默认会话session超时时间为1分钟，构造函数中可修改session超时时间，2分钟一次的话时间设置为2 * 60 * 1000。
 * 2、默认会话session的信息存储在/data/data/包名/files/jsonFile/session.json 或
 * /data/data/包名/files/jsonFile/session起始时间.json中。 3、session正常切换到新会话时才触发数据上报给服务器。
 * 4、DefaultBehavior提供函数onResume/onPause，和Activity生命周期方法一一对应，无侵入获取用户行为。
 * 
 */
public class DefaultBehaviorImp implements IBehavior {
    // 保存activity的resume时间和 activity名称
    public static Map<String, BehaviorObject> behaviorObjectMap = new ConcurrentHashMap<String, BehaviorObject>();
    // 保存每一个activity 创建，可见的时间
    public static ConcurrentLinkedQueue<BehaviorObject> reportBehaviorObjectList = new ConcurrentLinkedQueue<BehaviorObject>();

    /**
     * Created by the first onResume; while it is still null, postOnPauseInfo does nothing.
     */
    private BehaviorSession session = null;

    /**
     * The live session file is filesDir + "/jsonFile" + "/session" + ".json"; a closed session
     * puts its start time before the extension, e.g. start 12345 gives
     * /jsonFile/session12345.json.
     */
    private String filePath = "/jsonFile";
    private String fileName = "/session";
    private String fileExt = ".json";
    private Handler handler;
    /**
     * Milliseconds of inactivity after which a resume starts a new session; the default 1 * 60 *
     * 1000 is 60000.
     */
    private long timeOut = 1 * 60 * 1000;
    /**
     * Holds the auth values passed to BehaviorReport and also serves as the lock around reading
     * and copying them.
     */
    private AuthObject authObject = new AuthObject();

    public DefaultBehaviorImp(long timeOut) {
        this.timeOut = timeOut;
        HandlerThread localHandlerThread = new HandlerThread("DefaultBehaviorImp");
        localHandlerThread.start();
        // Each instance owns one HandlerThread, and all posted runnables run on it one at a time,
        // in the order they were posted.
        handler = new Handler(localHandlerThread.getLooper());
    }

    public DefaultBehaviorImp() {
        HandlerThread localHandlerThread = new HandlerThread("DefaultBehaviorImp");
        localHandlerThread.start();
        handler = new Handler(localHandlerThread.getLooper());
    }

    @Override
    public void onResume(final Activity activity) {
        synchronized (authObject) {
            // The auth data is fetched only when the stored value is null, empty or equal to this
            // literal; otherwise the values already held are reused.
            if (authObject.getBbNO() == null || "".equals(authObject.getBbNO())
                    || "105075".equals(authObject.getBbNO())) {
                // The fetch runs on its own thread, and all five fields are copied under the lock
                // so a reader holding it never sees a partly updated set; any exception leaves the
                // old values in place.
                new Thread() {
                    public void run() {
                        try {
                            DefaultAuthNativeImp authImp = DefaultAuthNativeImp.getInstance();
                            authImp.init(activity);

                            AuthObject authObjectTemp = authImp.getAuthObject();
                            synchronized (authObject) {
                                authObject.setBbNO(authObjectTemp.getBbNO());
                                authObject.setClintId(authObjectTemp.getClintId());
                                authObject.setFacturer(authObjectTemp.getFacturer());
                                authObject.setMac(authObjectTemp.getMac());
                                authObject.setSpecialNumber(authObjectTemp.getSpecialNumber());
                            }
                        } catch (Exception e) {

                        }
                    }
                }.start();
            }
        }

        // The time is taken now, so the timeout check in postonResume uses the moment of the
        // resume rather than when the handler gets to the runnable.
        final long currentTime = System.currentTimeMillis();
        if (session == null) {
            try {
                String jsonFilePath = activity.getFilesDir().getPath() + filePath + fileName + fileExt;
                JSONObject jsonObject = JsonFileCommon.load(jsonFilePath);
                // Restores the last saved session from the live file; if loading fails, a new
                // session starts with both start and update time set to now.
                session = new BehaviorSession(jsonObject);
            } catch (Exception e) {
                // 文件不存在等原因读取不到数据
                session = new BehaviorSession();
                session.setPkgName(activity.getPackageName());
                session.setStartTime(currentTime);
                session.setUpdateTime(currentTime);
            }
        }

        final Runnable postOnResumeinfoRunnable = new Runnable() {
            public void run() {
                postonResume(activity, currentTime);
            }
        };
        handler.post(postOnResumeinfoRunnable);
    }

    private void postonResume(Activity activity, long currentTime) {
        // session超时。 保存上一次的session使用情况到文件中，保存新的session信息到文件中。
        if (session.getUpdateTime() + timeOut < currentTime) {
            session.setStatus(StringCommon.statusComplete);
            // 保存上一次的session使用情况到文件中，文件名称有填报启动时间戳
            String jsonFilePath = activity.getFilesDir().getPath() + filePath + fileName + session.getStartTime()
                    + fileExt;
            try {
                // toFileJson() is evaluated here, before session is replaced below, so the closed
                // session's state is what gets written.
                handler.post(new SaveSessionFile(jsonFilePath, session.toFileJson()));
            } catch (JSONException e) {
            }

            // 开始上报上一次的session使用情况到服务器。
            String jsonFolderPath = activity.getFilesDir().getPath() + filePath;
            // Posted after the save, so on the single handler thread the closed session file is
            // already written when the report runs.
            handler.post(new BehaviorReport(jsonFolderPath, authObject));

            // 保存新的session情况到会话中。
            session = new BehaviorSession();
            session.setPkgName(activity.getPackageName());
            session.setStartTime(currentTime);
            session.setUpdateTime(currentTime);
        }

        BehaviorObject behaviorObject = new BehaviorObject();
        behaviorObject.setResumeTime(System.currentTimeMillis());
        behaviorObject.setKey(CommonUtil.getActivityName(activity));
        // Keyed by activity name, so a second resume of the same activity before its pause
        // replaces the earlier record.
        behaviorObjectMap.put(CommonUtil.getActivityName(activity), behaviorObject);

        try {
            String jsonFilePath = activity.getFilesDir().getPath() + filePath + fileName + fileExt;
            // Rewrites the live session file after every resume.
            handler.post(new SaveSessionFile(jsonFilePath, session.toFileJson()));
        } catch (JSONException e) {
        }
    }

    @Override
    public void onPause(final Activity activity) {
        final Runnable postOnPauseinfoRunnable = new Runnable() {
            public void run() {
                postOnPauseInfo(activity);
            }
        };
        handler.post(postOnPauseinfoRunnable);
    }

    private void postOnPauseInfo(Activity activity) {
        if (session == null) {
            return;
        }
        final long currentTime = System.currentTimeMillis();
        // A pause without a stored resume record only refreshes the session times and desc.
        BehaviorObject behaviorObject = behaviorObjectMap.get(CommonUtil.getActivityName(activity));
        if (behaviorObject != null) {
            behaviorObject.setPauseTime(currentTime);
            reportBehaviorObjectList.add(behaviorObject);
            behaviorObjectMap.remove(CommonUtil.getActivityName(activity));
        }
        session.setUpdateTime(currentTime);
        // Example: startTime 1000 and a pause at 61000 give useTime 60000.
        session.setUseTime(currentTime - session.getStartTime());
        session.setDesc(getDesc());

        try {
            String jsonFilePath = activity.getFilesDir().getPath() + filePath + fileName + fileExt;
            handler.post(new SaveSessionFile(jsonFilePath, session.toFileJson()));
        } catch (JSONException e) {
        }
    }

    /**
     * 从原有对象中拿出最新的用户行为信息，填充到json对象中，返回给session的desc字段
     * 
     * @return desc字段（json格式字符串）
     */
    public String getDesc() {
        JSONObject jsonobject = null;
        JSONArray jsonArray = null;
        try {
            // If desc is missing or is not a JSON object with a "list" array, an empty object and
            // list are used instead; otherwise new entries are appended to the list already stored
            // for this session.
            jsonobject = new JSONObject(session.getDesc());
            jsonArray = jsonobject.getJSONArray("list");
        } catch (JSONException e) {
            jsonobject = new JSONObject();
            jsonArray = new JSONArray();
        }

        // Drains every queued record, turning each into an object with key, pauseTime and
        // resumeTime, so each record is added only once.
        while (!reportBehaviorObjectList.isEmpty()) {
            BehaviorObject behaviorObject = reportBehaviorObjectList.poll();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("key", behaviorObject.getKey());
            map.put("pauseTime", behaviorObject.getPauseTime());
            map.put("resumeTime", behaviorObject.getResumeTime());
            jsonArray.put(new JSONObject(map));
        }

        try {
            jsonobject.put("list", jsonArray);
        } catch (JSONException e) {
        }
        return jsonobject.toString();
    }

}
