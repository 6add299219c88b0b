/*
 * Records snapshots of a process count and a memory figure, each with a timestamp, in an SQLite
 * table reached through the shared Schema. Readings are written with insert, rewritten by id with
 * update, read back newest first with getItems, and removed up to a cut-off date with delete.
 * createStats summarises the same cut-off range with SQL min, max and avg in one query, so a
 * summary of a range has to be taken before delete removes those rows. Timestamps pass through the
 * inherited sdf formatter in both directions, and comparisons against a date are made on that
 * formatted text. Errors are logged and turned into -1, false, 0 or null.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.ProcessReading;
import com.fenvilix.healthchecker.stats.dto.ProcessStats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProcessDao extends BaseDao {
	public static final String TAG = ProcessDao.class.getSimpleName();
	public static final String TABLE_NAME = "PROCESS_TABLE";
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_TIMESTAMP = "TIMESTAMP";
	public static final String COLUMN_PROCESS_COUNT = "PROCESS_COUNT";
	public static final String COLUMN_MEMORY = "MEMORY";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID +
											  " integer primary key autoincrement, " +
											  COLUMN_TIMESTAMP +
											  " datetime not null," +
											  COLUMN_PROCESS_COUNT +
											  " int null," +
											  COLUMN_MEMORY +
											  " long null);";


	public ProcessDao(Context context) {
		super(context, Schema.getInstance(context), TABLE_NAME);
	}

	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	@Override
	public void createTable(SQLiteDatabase db) {
		Log.d("Diagnostics_schema", "Creating " + TABLE_NAME + " table");
		db.execSQL(CREATE_TABLE);
	}

	public long insert(ProcessReading processReading) {
		try {
			ContentValues values = new ContentValues();

			values.put(COLUMN_TIMESTAMP, sdf.format(processReading.timeStamp));
			values.put(COLUMN_PROCESS_COUNT, processReading.processCount);
			values.put(COLUMN_MEMORY, processReading.memory);

			// Stores the new row id on the reading; SQLiteDatabase.insert returns -1 if the row
			// could not be written.
			processReading.id = schema.getWritableDatabase().insert(TABLE_NAME, null, values);

			return processReading.id;

		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return -1;
		}
	}

	public boolean update(ProcessReading processReading) {
		try {
			ContentValues values = new ContentValues();

			values.put(COLUMN_TIMESTAMP, sdf.format(processReading.timeStamp));
			values.put(COLUMN_PROCESS_COUNT, processReading.processCount);
			values.put(COLUMN_MEMORY, processReading.memory);

			// Matches the row by the id set at insert or read time; the result is true only when
			// at least one row changed, so an id that was never stored yields false.
			return schema.getWritableDatabase()
						 .update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[] { "" + processReading.id }) > 0;

		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return false;

		}

	}

	/**
	 * Removes every reading stamped at or before the cut-off, comparing the formatted date text
	 * with the stored text; returns the number of rows removed, or 0 on failure.
	 */
	public int delete(Date to) {
		try {
			return schema.getWritableDatabase()
						 .delete(TABLE_NAME, COLUMN_TIMESTAMP + "<= ?", new String[] { sdf.format(to) });

		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}

		return 0;
	}

	/**
	 * A limit of zero or less returns all rows; any row that fails to parse makes the whole result
	 * null.
	 */
	public List<ProcessReading> getItems(int limit) {
		List<ProcessReading> processes = null;
		Cursor cursor = null;

		try {
			processes = new ArrayList<ProcessReading>();
			cursor = schema.getReadableDatabase()
						   .rawQuery("select " + COLUMN_ID + "," + COLUMN_TIMESTAMP + "," + COLUMN_PROCESS_COUNT + "," +
									 COLUMN_MEMORY + " from " + TABLE_NAME + " order by " + COLUMN_TIMESTAMP + " desc" +
									 (limit > 0 ? " limit " + limit : ""), null);

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				ProcessReading processReading = new ProcessReading();
				processReading.id = cursor.getLong(0);
				processReading.timeStamp = sdf.parse(cursor.getString(1));
				processReading.processCount = cursor.getInt(2);
				processReading.memory = cursor.getLong(3);

				processes.add(processReading);
			}
		} catch (Exception e) {
			processes = null;
			Log.d(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return processes;
	}

	public ProcessStats createStats(Date to) {
		Cursor cursor = null;

		try {
			cursor = schema.getReadableDatabase()
						   .rawQuery(
									"select  min(" + COLUMN_PROCESS_COUNT + "), max(" + COLUMN_PROCESS_COUNT + "), avg(" +
									COLUMN_PROCESS_COUNT + "), min(" + COLUMN_MEMORY + "), max(" + COLUMN_MEMORY +
									"), avg(" + COLUMN_MEMORY + ") from " + TABLE_NAME + " where " + COLUMN_TIMESTAMP +
									" <= ?", new String[] { sdf.format(to) });

			ProcessStats stats = new ProcessStats();

			// An aggregate query without grouping yields one row even when no reading matches; its
			// values are then null, so the checks below leave the matching fields of stats as
			// constructed.
			if (cursor.getCount() > 0) {
				cursor.moveToPosition(0);

				if (!cursor.isNull(0)) {
					stats.minProcesses = cursor.getInt(0);
				}
				if (!cursor.isNull(1)) {
					stats.maxProcesses = cursor.getInt(1);
				}
				if (!cursor.isNull(2)) {
					// Averages are read as whole numbers, so an average of 12.6 processes becomes
					// 12.
					stats.avgProcesses = cursor.getInt(2);
				}

				if (!cursor.isNull(3)) {
					stats.minMemory = cursor.getLong(3);
				}
				if (!cursor.isNull(4)) {
					stats.maxMemory = cursor.getLong(4);
				}
				if (!cursor.isNull(5)) {
					stats.avgMemory = cursor.getLong(5);
				}
			}

			return stats;

		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Only reached after an exception, so callers must handle a null result.
		return null;
	}
}
