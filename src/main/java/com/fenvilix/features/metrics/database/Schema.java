/*
 * Lazily created singleton helper for the "Metrics" database at version 3. Creating and upgrading
 * tables is delegated to UploadDao and OutcomeDao, each of which handles its own table.
 */
package com.fenvilix.features.metrics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.framework.database.base.BaseSchema;

public class Schema extends BaseSchema {

    public final static String LOG_NAME = "Metrics_schema";
    public static final String SCHEMA_NAME = "Metrics";
    public static final int SCHEMA_VERSION =3;

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    volatile static Schema instance;

    /**
     * Only the context from the first call is used; later calls return the existing instance
     * whatever context they pass.
     */
    public static Schema getInstance(Context context){
        if(instance == null){
            synchronized (Schema.class){
                if(instance == null){
                    instance = new Schema(context);
                }
            }
        }
        return instance;
    }


    private Schema(Context context) {
        super(context, SCHEMA_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        UploadDao uploadDao = new UploadDao(getApplicationContext());
        uploadDao.createTable(db);

        OutcomeDao outcomeDao = new OutcomeDao(getApplicationContext());
        outcomeDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Both DAOs get the same version pair. OutcomeDao decides what to change by inspecting the
        // actual columns, not the version numbers.
        UploadDao uploadDao = new UploadDao(getApplicationContext());
        uploadDao.upgrade(db,oldVersion,newVersion);

        OutcomeDao outcomeDao = new OutcomeDao(getApplicationContext());
        outcomeDao.upgrade(db,oldVersion,newVersion);
    }


}
