/*
 * Holds the one database helper for the Device schema, version 1, and creates or upgrades the
 * login and device tables by handing the open database to each table's DAO.
 */
package com.fenvilix.features.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.framework.database.base.BaseSchema;

public class Schema extends BaseSchema {
    public static final String LOG_NAME = "Device_schema";
    public static final int SCHEMA_VERSION = 1;
	public static final String SCHEMA_NAME = "Device";
    static volatile Schema instance;

    private Schema(Context context) {
        super(context, SCHEMA_NAME, null, SCHEMA_VERSION);
    }

    /**
     * Double-checked locking on the volatile field builds at most one instance, and it holds the
     * application context rather than the caller's.
     */
    public static Schema getInstance(Context context){
        if (instance == null) {
            synchronized (Schema.class) {
                if (instance == null) {
                    instance = new Schema(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The login table is created first, then the device table; each DAO takes this schema as
        // its Context.
        new LoginDao(this).createTable(db);
        new DeviceDao(this).createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new LoginDao(this).upgrade(db, oldVersion, newVersion);
        new DeviceDao(this).upgrade(db, oldVersion, newVersion);
    }
}
