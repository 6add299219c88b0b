/*
 * Singleton SQLite helper for the engagement database. Its only table holds messages and is
 * created and upgraded by MessageDao.
 */
package com.fenvilix.features.engagement.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.framework.database.base.BaseSchema;

public class Schema extends BaseSchema
{
    public static final String LOG_NAME = "Engagement_schema";
    //region DATABASE
    public final static int SCHEMA_VERSION = 5;
    public final static String SCHEMA_NAME = "ENGAGEMENT";
    //endregion
    //region singleton
    volatile static Schema instance = null;

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock ensure
     * that concurrent first calls build only one Schema.
     */
    public static Schema getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (Schema.class)
            {
                if (instance == null)
                {
                    instance = new Schema(context);
                }
            }
        }
        return instance;
    }
    //endregion

    private Schema(Context context)
    {
        // SCHEMA_VERSION is passed to the base class as the database version, and onUpgrade
        // receives the old and new numbers.
        super(context, SCHEMA_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        // Table creation is handed to MessageDao, which holds the table definition.
        new MessageDao(getApplicationContext()).createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        new MessageDao(getApplicationContext()).upgrade(database, oldVersion, newVersion);
    }

}
