/*
 * Base for per-table data access objects. Each one holds the shared schema, its table name and a
 * lock of its own. A static UTC timestamp formatter is shared by every subclass. count works
 * against the schema's cached readable handle, and subclasses supply table creation and upgrade
 * steps.
 */
package com.fenvilix.framework.database.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.framework.date.SimpleDateFormatThreadSafe;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseDao extends ContextWrapper {

	/**
	 * The static block sets UTC, so stored timestamps do not depend on the device's time zone.
	 */
	protected static final SimpleDateFormat sdf = new SimpleDateFormatThreadSafe("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);;
	static {
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	protected final BaseSchema schema;
	/**
	 * A separate lock per DAO instance, for subclasses to synchronize on.
	 */
	protected final Object lock;
	protected final String tableName;
	
	public BaseDao(Context context, BaseSchema schema, String table) {
		super(context);
		this.schema = schema;
		this.tableName = table;
		this.lock = new Object();
	}
	
	public int count() {
		Cursor cursor = null;
		try {
			// Any failure, such as a missing table, falls through to return -1. The finally block
			// closes the cursor on both paths.
			cursor = schema.getReadableDatabase().rawQuery("select count(*) from " + tableName, null);
			cursor.moveToFirst();
			return cursor.getInt(0);
		} catch (Exception ex) {
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}
	
	public SQLiteDatabase getDatabase() {
		return schema.getWritableDatabase();
	}
	
	/**
	 * Users should define how to create the table here.
	 */
	public abstract void createTable(SQLiteDatabase db);
	
	/**
	 * Upgrades the table from oldVersion to newVersion.
	 */
	public abstract void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	
}
