/*
 * Creates and opens a SQLite database holding one row per upgrade task, keyed by an autoincrement
 * id and kept unique per package name and type pair. The public column constants let callers build
 * queries against the table that onCreate defines. open returns the database handle from the
 * SQLiteOpenHelper base class, which runs onCreate the first time the file is opened.
 */
package com.zalverex.tm.cpe.container.upgrade.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UpgradeTaskDBHelper extends JRMDbHelper {
    private static final String TAG = "JRM";

    // database name
    private static final String DB_NAME = "upgradeTask.db";

    // database version
    private static final int DB_VERSION = 1;

    /**
     * Must match the table name written into the CREATE statement in onCreate, which is a literal
     * string and is not built from this constant.
     */
    public static final String TABLE_UPGRADETASK = "core_upgrade_task";

    // table fields
    public static final String TASK_ID = "_id";

    public static final String TASK_NAME = "taskName";

    public static final String TASK_STATUS = "status";

    public static final String TASK_LOCAL_PATH = "localUrl";

    public static final String TASK_MODULE_VERSION = "moduleVersion";

    public static final String TASK_MODULE_PKGNAME = "packagename";

    public static final String TASK_MODULE_TYPE = "type";

    public static final String TASK_DOWNLOAD_URL = "downloadUrl";

    public static final String TASK_DOWNLOAD_TOTAL_SIZE = "totalSize";

    /**
     * @param context context
     */
    public UpgradeTaskDBHelper(Context context) {

        // The JRMDbHelper base passes a null cursor factory, so the platform's default cursors are
        // used.
        super(context, DB_NAME, DB_VERSION);
    }

    /**
     * @return databaseObject.
     */
    public SQLiteDatabase open() {

        // The first call may run onCreate. getReadableDatabase returns a writable handle when the
        // disk allows it, so callers can also insert and update through it.
        return this.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(packagename,type) makes a second insert for the same package and type fail under
        // the default conflict rule. The declared type long contains none of SQLite's affinity
        // keywords, so totalSize gets numeric affinity.
        String sql = "CREATE TABLE core_upgrade_task " +
                "( _id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", taskName TEXT NOT NULL"
                + ", status INTEGER NOT NULL"
                + ", localUrl TEXT NOT NULL"
                + ", moduleVersion TEXT"
                + ",packagename TEXT NOT NULL"
                + ",type INTEGER NOT NULL"
                + ",downloadUrl TEXT NOT NULL"
                + ", totalSize long"
                + ", UNIQUE(packagename,type))";

        // execSQL throws SQLException if the statement fails, which aborts creation of the
        // database.
        db.execSQL(sql);
        Log.v(TAG, "CREATE TABLE core_upgrade_task "
                + "( _id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", taskName TEXT NOT NULL"
                + ", status INTEGER NOT NULL"
                + ", localUrl TEXT NOT NULL"
                + ", moduleVersion TEXT NOT NULL"
                + ",packagename TEXT NOT NULL"
                + ",type INTEGER NOT NULL"
                + ",downloadUrl TEXT"
                + ", totalSize long"
                + ", UNIQUE(packagename,type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With DB_VERSION at 1 this runs only after the version is raised; it only logs and leaves
        // the existing table unchanged.
        Log.v(TAG, "opened database " + DB_NAME);

    }

}
