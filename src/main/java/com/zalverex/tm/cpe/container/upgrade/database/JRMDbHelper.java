package com.zalverex.tm.cpe.container.upgrade.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class JRMDbHelper  extends SQLiteOpenHelper{

    /**
     * @param context context
     * @param name dbName
     * @param version db version
     */
    public JRMDbHelper(Context context, String name, int version) {
        // Passes a null cursor factory, so the default cursors are used.
        super(context, name, null, version);
    }
}
