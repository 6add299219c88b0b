/*
 * Keeps a SQLite queue of pending uploads, where each row holds a service class name, a text
 * payload, a retry count, a run-after time and a creation time. New rows are due at once because
 * insert leaves the two times at their CURRENT_TIMESTAMP defaults. getItems reads only rows that
 * are due, newest first. A caller can then delete a row, save its new retry count with update, or
 * push it back five minutes with updateRunAfter. deleteWeekOldItems purges rows by creation time,
 * whatever their run-after time.
 */
package com.fenvilix.features.metrics.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.features.metrics.database.Schema;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadDao extends BaseDao {
    public static final String TABLE_NAME = "UPLOAD_TABLE";

    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_CLAZZ = "CLAZZ";
    public static final String COLUMN_DATA = "DATA";
    public static final String COLUMN_RETRIES = "RETRIES";
    public static final String COLUMN_RUNAFTER = "RUNAFTER";
    public static final String COLUMN_CREATED = "CREATED";

    /**
     * The column order here fixes the cursor indexes used in getItems: 0 ID, 1 CLAZZ, 2 DATA, 3
     * RETRIES, 4 RUNAFTER.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_CLAZZ + " text not null," +
            COLUMN_DATA + " text not null," +
            COLUMN_RETRIES + " integer default 0," +
            COLUMN_RUNAFTER + " datetime DEFAULT CURRENT_TIMESTAMP," +
            COLUMN_CREATED + " datetime DEFAULT CURRENT_TIMESTAMP);";


    public UploadDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d("Metrics_schema", "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void upgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // The table is rebuilt only when RUNAFTER is missing, so the step runs once and ignores
        // the version numbers. Running it again on an upgraded table does nothing.
        if (!DBUtils.columnExists(sqLiteDatabase, TABLE_NAME, COLUMN_RUNAFTER)) {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS new_" + TABLE_NAME + "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_CLAZZ + " text not null," +
                    COLUMN_DATA + " text not null," +
                    COLUMN_RETRIES + " integer default 0," +
                    COLUMN_RUNAFTER + " datetime DEFAULT CURRENT_TIMESTAMP," +
                    COLUMN_CREATED + " datetime DEFAULT CURRENT_TIMESTAMP);");

            //Copy old data over to the new table
            String copyData = "INSERT INTO new_" + TABLE_NAME + "(" + COLUMN_ID + ", " + COLUMN_CLAZZ + ", " + COLUMN_DATA + ", " + COLUMN_RETRIES + ", " + COLUMN_CREATED + ") SELECT * FROM " + TABLE_NAME + ";";
            // The insert names five target columns, so SELECT * on the old table must yield
            // exactly ID, CLAZZ, DATA, RETRIES and CREATED in that order. RUNAFTER then takes its
            // default, which makes every copied row due at once.
            sqLiteDatabase.execSQL(copyData);

            //Drop the old table
            sqLiteDatabase.execSQL("DROP TABLE " + TABLE_NAME);

            //Rename the new table
            sqLiteDatabase.execSQL("ALTER TABLE new_" + TABLE_NAME + " RENAME TO " + TABLE_NAME);
        }
    }

    /**
     * Returns the new row id, or -1 when the insert throws or SQLite reports failure. Only CLAZZ
     * and DATA are set, so RETRIES starts at 0 and the row is due immediately.
     */
    public long insert(UploadItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_CLAZZ, item.clazz);
            values.put(COLUMN_DATA, item.data);

            return schema.getWritableDatabase().insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            return -1;
        }
    }

    public List<UploadItem> getItems(int top) {
        Cursor cursor = null;
        try {
            List<UploadItem> items = new ArrayList<>();
            // A top of zero or less means no limit; a top of 10 appends "limit 10". Rows whose
            // RUNAFTER is later than the current SQLite time are skipped.
            String query = (top > 0) ? "select * from " + TABLE_NAME + " where " + COLUMN_RUNAFTER + " <= datetime('now') order by " + COLUMN_CREATED + " desc limit " + top : "select * from " + TABLE_NAME + " where " + COLUMN_RUNAFTER + " <= datetime('now') order by " + COLUMN_CREATED + " desc";

            cursor = schema.getReadableDatabase().rawQuery(query, null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                UploadItem item = new UploadItem();
                item.id = cursor.getLong(0);
                item.clazz = cursor.getString(1);
                item.data = cursor.getString(2);
                item.retries = cursor.getInt(3);

                // datetime is filled from RUNAFTER, not CREATED. A value that the inherited sdf
                // cannot parse ends the whole read.
                String runAfter = cursor.getString(4);
                item.datetime = sdf.parse(runAfter);

                items.add(item);
            }

            return items;
        } catch (Exception e) {
            // Query or parse failure: fall through and return null
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Null means a query or parse failure, while an empty list means nothing is due, so
        // callers must handle both.
        return null;
    }

    public boolean delete(long id) {
        try{
            // Returns true even when no row has that id, because the count of deleted rows is
            // ignored.
            schema.getWritableDatabase().delete(TABLE_NAME, COLUMN_ID + "=" + id, null);
            return true;
        } catch (Exception e){
            return false;
        }
    }

    public boolean deleteWeekOldItems() {
        try {
            // Age is measured from CREATED, so an item that keeps being postponed is still purged
            // seven days after it was inserted.
            int deletedRows = schema.getWritableDatabase().delete(TABLE_NAME, COLUMN_CREATED + " <= datetime('now', '-7 days')", null);
            Log.d(TABLE_NAME, "Deleted " + deletedRows + " items");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rewrites CLAZZ, DATA and RETRIES for the row with item.id and leaves RUNAFTER and CREATED
     * unchanged. Returns false when no row matched or the write threw.
     */
    public boolean update(UploadItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_CLAZZ, item.clazz);
            values.put(COLUMN_DATA, item.data);
            values.put(COLUMN_RETRIES, item.retries);

            return schema.getWritableDatabase().update(TABLE_NAME, values, COLUMN_ID + "= ?",
                    new String[]{"" + item.id}) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean updateRunAfter(UploadItem item) {
        // 5 * 60 * 1000 = 300000 ms, so the row is hidden from getItems for five minutes from now.
        long runAfterTime = new Date().getTime() + (5 * 60 * 1000);
        String runAfter = sdf.format(new Date(runAfterTime));

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_RUNAFTER, runAfter);

            return schema.getWritableDatabase().update(TABLE_NAME, values, COLUMN_ID + "= ?",
                    new String[]{"" + item.id}) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
