package com.zalverex.tm.cpe.autoconfig.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalverex.tm.cpe.container.upgrade.database.JRMDbHelper;

/**
 * Opens the parameter database (tm.db) and creates its object and parameter tables.
 */
public class DatabaseHelper extends JRMDbHelper {

    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context, String name) {
        super(context, name, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are made in one call, with the object table created before the parameter
        // table.
        db.execSQL(DatabaseConstants.KEY_SQL_CREATE_TABLE_OBJECT);
        db.execSQL(DatabaseConstants.KEY_SQL_CREATE_TABLE_PARAMETER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
