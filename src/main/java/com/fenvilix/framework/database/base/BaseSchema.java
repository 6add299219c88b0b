/*
 * Wraps an SQLiteOpenHelper built on the application context and forwards its create and upgrade
 * hooks to this class's abstract methods. The helper caches its writable and readable handles and
 * reopens each only after it has been closed, so repeated get calls share one connection. close
 * and finalization release the handles through the helper.
 */
package com.fenvilix.framework.database.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseSchema extends ContextWrapper {
	
	SQLiteOpenHelper openHelper;
	
	public BaseSchema(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The application context is used for both the wrapper and the helper, so the schema does
		// not hold a shorter-lived context such as an Activity.
		super(context.getApplicationContext());
		openHelper = new SQLiteOpenHelper(context.getApplicationContext(), name, factory, version) {
			
			SQLiteDatabase db;
			SQLiteDatabase rdb;

			@Override
			public void onCreate(SQLiteDatabase db) {
				BaseSchema.this.onCreate(db);
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				BaseSchema.this.onUpgrade(db, oldVersion, newVersion);
			}

			// Reuse the open databases until they are closed
			@Override
			public SQLiteDatabase getWritableDatabase() {
				// A new handle is opened only when none exists or the cached one was closed, for
				// example after close().
				if ((db == null || !db.isOpen())) {
					db = super.getWritableDatabase();
				}
				return db;
			}

			@Override
			public SQLiteDatabase getReadableDatabase() {
				// The readable handle is cached apart from the writable one and follows the same
				// reopen rule.
				if (rdb == null || !rdb.isOpen()) {
					rdb = super.getReadableDatabase();
				}
				return rdb;
			}

			@Override
			protected void finalize() throws Throwable {
				if (rdb != null) {
					rdb.close();
				}
				if (db != null) {
					db.close();
				}
				super.finalize();
			}
		};
	}
	
	public SQLiteDatabase getWritableDatabase() {
		return openHelper.getWritableDatabase();
	}
	
	public SQLiteDatabase getReadableDatabase() {
		return openHelper.getReadableDatabase();
	}
	
	/**
	 * Delegates to the helper's close. A later get call opens a fresh handle, because the cached
	 * one reports that it is not open.
	 */
	public void close() {
		openHelper.close();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}

	public abstract void onCreate(SQLiteDatabase db);
	
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	
}
