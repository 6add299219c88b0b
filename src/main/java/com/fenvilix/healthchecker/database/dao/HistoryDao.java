/*
 * Stores history entries in one SQLite table reached through the shared Schema, as rows of type
 * name, formatted timestamp and text data, and keeps that table small. addHistory stamps a new
 * entry with the current time, inserts it and then prunes the table down to the RECORDS_TO_KEEP
 * rows with the highest timestamps. getItems reads entries back newest first, rebuilding each type
 * from its stored name and each date with the same inherited sdf formatter used when writing.
 * Failures are logged and reported as -1, 0 or null rather than thrown.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.History;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryDao extends BaseDao {
	public static final String TAG = HistoryDao.class.getSimpleName();
	public static final String TABLE_NAME = "HISTORY_TABLE";
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_DATA = "DATA";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_TIMESTAMP = "TIMESTAMP";

	/**
	 * Cap applied by addHistory after each insert; rows beyond it with the lowest timestamps are
	 * removed.
	 */
	public static final int RECORDS_TO_KEEP = 7;

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID +
											  " integer primary key autoincrement, " +
											  COLUMN_TYPE +
											  " text not null," +
											  COLUMN_TIMESTAMP +
											  " datetime not null," +
											  COLUMN_DATA +
											  " text not null);";

	public HistoryDao(Context context) {
		super(context, Schema.getInstance(context), TABLE_NAME);
	}

	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	@Override
	public void createTable(SQLiteDatabase db) {
		Log.d("Diagnostics_schema", "Creating " + TABLE_NAME + " table");
		db.execSQL(CREATE_TABLE);
	}


	public long insert(History history) {
		try {
			ContentValues values = new ContentValues();

			// The type is stored as its toString text and read back with valueOf, so the two must
			// match for getItems to succeed.
			values.put(COLUMN_TYPE, history.type.toString());
			values.put(COLUMN_TIMESTAMP, sdf.format(history.timeStamp));
			values.put(COLUMN_DATA, history.data);

			// Stores the new row id on the object as well; SQLiteDatabase.insert returns -1 if the
			// row could not be written.
			history.id = schema.getWritableDatabase().insert(TABLE_NAME, null, values);

			return history.id;

		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return -1;
		}
	}

	public int delete(int recordsToKeep) {
		Cursor cursor = null;

		try {
			SQLiteDatabase db = schema.getWritableDatabase();
			cursor = db.rawQuery("select count(*) from " + TABLE_NAME, null);
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();

			//we need to delete records
			if (count - recordsToKeep > 0) {
				String selectStatement = "select " + COLUMN_ID + " from " + TABLE_NAME + " order by " + COLUMN_TIMESTAMP +
										 " limit ?";

				String limit = (count - recordsToKeep) + "";
				return db.delete(TABLE_NAME, COLUMN_ID + " in (" + selectStatement + ")", new String[] { limit });
			}

		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Reached when the count does not exceed the cap or the query failed.
		return 0;
	}

	/**
	 * A limit of zero or less returns every row; any failure, such as an unknown type name or an
	 * unparsable timestamp, makes the whole result null rather than partial.
	 */
	public List<History> getItems(int limit) {
		List<History> historyList = null;
		Cursor cursor = null;

		try {
			historyList = new ArrayList<History>();
			cursor = schema.getReadableDatabase()
						   .rawQuery("select " + COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_TIMESTAMP + "," + COLUMN_DATA +
									 " from " + TABLE_NAME + " order by " +
									 COLUMN_TIMESTAMP + " desc" + (limit > 0 ? " limit " + limit : ""), null);

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				History.Type type = History.Type.valueOf(cursor.getString(1));

				History history = new History(type);
				history.id = cursor.getLong(0);
				history.timeStamp = sdf.parse(cursor.getString(2));
				history.data = cursor.getString(3);

				historyList.add(history);
			}

		} catch (Exception e) {
			historyList = null;
			Log.d(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return historyList;
	}

	public long addHistory(History.Type type, String data) {
		History history = new History(type);
		history.data = data;
		history.timeStamp = new Date();

		long id = insert(history);
		// Pruning runs even when the insert failed and returned -1.
		delete(RECORDS_TO_KEEP);

		return id;
	}
}
