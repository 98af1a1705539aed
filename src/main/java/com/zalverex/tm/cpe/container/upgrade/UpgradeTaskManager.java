/*
 * Stores upgrade tasks as rows of the core_upgrade_task table and converts those rows to TaskModel
 * objects. The constructor opens one database handle through the helper and keeps it in mDb for
 * writes and the duplicate check. Loads and listings ask the helper for a readable database on
 * each call. Rows are addressed by _id, and creation reuses any row that has the same package name
 * and type.
 */
package com.zalverex.tm.cpe.container.upgrade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalverex.tm.cpe.container.upgrade.database.UpgradeTaskDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to manage upgrade task,such as create/pause/resume an upgrade task.
 */
public class UpgradeTaskManager {

    /**
     * Define other kind exception.
     */
    private static final int OTHER_EXCEPTION = -2;

    private UpgradeTaskDBHelper upgradeHelper;

    public UpgradeTaskManager(Context context) {
        upgradeHelper = new UpgradeTaskDBHelper(context);
        mDb = upgradeHelper.open();
    }

    private SQLiteDatabase mDb;

    public long createUpgradeTask(ContentValues contentValues) {
        // Stays -2 only when an exception is thrown before insert returns; insert itself returns
        // -1 if the row cannot be written.
        long result = OTHER_EXCEPTION;
        Cursor c = null;
        try {
            // type is stored as an Integer, so it is converted to a string to serve as a query
            // argument.
            String[] selectionArgs = {
                    (String) contentValues.get("packagename"),
                    String.valueOf(contentValues.get("type"))
            };

            c = mDb.rawQuery("select _id from core_upgrade_task where packagename=? and type=?", selectionArgs);

            if (c != null && c.moveToFirst()) {
                // An existing row for the same package and type wins whatever its version or URL:
                // its id is returned, the new values are discarded, and the finally block still
                // closes the cursor.
                return c.getLong(0);
            } else {
                result = mDb.insert("core_upgrade_task", null, contentValues);
            }
        } catch (Exception e) {
            Log.e("JRM", e.getClass().getName() + "," + e.getMessage());

        } finally {

            if (c != null) {
                c.close();
            }

        }

        return result;
    }

    public TaskModel loadUpgradeTask(long taskid) {
        TaskModel task = null;
        SQLiteDatabase db = upgradeHelper.getReadableDatabase();
        Cursor c = null;
        try {
            // The id is concatenated into the SQL, and only the first matching row is converted.
            c = db.rawQuery("select * from core_upgrade_task where _id=" + taskid, null);

            boolean moveToFirst = c.moveToFirst();
            Log.d("JRM-UPGRADE", "c:::::::::::::::::::::::" + moveToFirst);
            if (moveToFirst) {
                task = convertCursorToUpgradeTask(c);
            }
        } finally {

            if (c != null) {
                c.close();
            }
        }

        return task;
    }

    /**
     * Writes every listed column except downloaded size and percent, which TaskModel holds but
     * this update leaves out; returns the number of rows changed, or -1 if an exception occurs.
     */
    public int updateUpgradeTask(TaskModel ut) {
        ContentValues contextValues = new ContentValues();
        contextValues.put("totalSize", ut.getTotalSize());
        contextValues.put("downloadUrl", ut.getDownloadUrl());
        contextValues.put("localUrl", ut.getLocalUrl());
        contextValues.put("packagename", ut.getPackageName());
        contextValues.put("type", ut.getType());
        contextValues.put("moduleVersion", ut.getModuleVersion());
        contextValues.put("taskName", ut.getTaskName());
        contextValues.put("status", ut.getStatus());
        int result = -1;
        try {
            result = mDb.update("core_upgrade_task", contextValues, "_id = " + ut.getTaskId(),
                    null);
        } catch (Exception e) {
            Log.e("JRM", e.getClass().getName() + "," + e.getMessage());
        }
        return result;
    }

    /**
     * Returns the number of rows removed, which is 0 when the id does not exist.
     */
    public int deleteUpgradeTask(int taskId) {
        return mDb.delete("core_upgrade_task", "_id = " + taskId, null);
    }

    public List<TaskModel> getAllActiveUpgradeTask(int type) {
        SQLiteDatabase db = upgradeHelper.getReadableDatabase();
        List<TaskModel> modleList;
        Cursor c = null;
        try {
            // Returns every row of the given type whatever its status, or an empty list when no
            // row matches.
            c = db.rawQuery("select * from core_upgrade_task where type=" + type, null);
            modleList = new ArrayList<TaskModel>();
            while (c.moveToNext()) {
                modleList.add(convertCursorToUpgradeTask(c));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return modleList;
    }

    /**
     * Columns are read by name, so their order does not matter; download size and percent keep
     * their defaults of 0.
     */
    public TaskModel convertCursorToUpgradeTask(Cursor cursor) {
        TaskModel task = new TaskModel();
        task.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
        task.setLocalUrl(cursor.getString(cursor.getColumnIndex("localUrl")));
        task.setModuleVersion(cursor.getString(cursor.getColumnIndex("moduleVersion")));
        task.setPackageName(cursor.getString(cursor.getColumnIndex("packagename")));
        task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        task.setTaskId(cursor.getInt(cursor.getColumnIndex("_id")));
        task.setTaskName(cursor.getString(cursor.getColumnIndex("taskName")));
        task.setTotalSize(cursor.getLong(cursor.getColumnIndex("totalSize")));
        task.setType(cursor.getInt(cursor.getColumnIndex("type")));
        return task;
    }

}
