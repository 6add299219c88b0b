/*
 * Defines the Diagnostics database at version 3 and hands out one shared Schema through
 * getInstance, while instance(Context) builds a new one on every call. When the database is
 * created, onCreate has five DAOs create their tables. onUpgrade passes the old and new version to
 * the same five DAOs in the same order, leaving each to decide its own changes.
 */
package com.fenvilix.healthchecker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.framework.database.base.BaseSchema;
import com.fenvilix.healthchecker.database.dao.BatteryDao;
import com.fenvilix.healthchecker.database.dao.DataUsageDao;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.dao.HistoryDao;
import com.fenvilix.healthchecker.database.dao.ProcessDao;

public class Schema extends BaseSchema {
	public static final int SCHEMA_VERSION = 3;
	static volatile Schema instance;
	public static final String SCHEMA_NAME = "Diagnostics";
	public static final String LOG_NAME = SCHEMA_NAME + "_" + "schema";

	
	
	
	public static Schema getInstance(Context context)
	{
		// Double-checked locking: the outer check skips the lock once the object exists, and the
		// inner check stops two threads that both saw null from building two. Marking instance
		// volatile lets other threads see the finished object.
		if(instance == null)
		{
			synchronized (Schema.class) {
				if(instance==null)
					instance = new Schema(context);
			}
		}
		
		return instance;
	}
	public static Schema instance(Context context)
	{
		return new Schema(context);
	}
	
	private Schema(Context context) {
		super(context, SCHEMA_NAME, null, SCHEMA_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		new BatteryDao(this.getApplicationContext()).createTable(db);
		new DataUsageDao(this.getApplicationContext()).createTable(db);
		new ProcessDao(this.getApplicationContext()).createTable(db);
		new EventDao(this.getApplicationContext()).createTable(db);
		new HistoryDao(this.getApplicationContext()).createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		new BatteryDao(this.getApplicationContext()).upgrade(db, oldVersion, newVersion);
		new DataUsageDao(this.getApplicationContext()).upgrade(db, oldVersion, newVersion);
		new ProcessDao(this.getApplicationContext()).upgrade(db, oldVersion, newVersion);
		new EventDao(this.getApplicationContext()).upgrade(db, oldVersion, newVersion);
		new HistoryDao(this.getApplicationContext()).upgrade(db, oldVersion, newVersion);
	}
}
