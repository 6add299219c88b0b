/*
 * Stores one row per network-usage reading and turns those rows into per-type traffic totals.
 * addReading is the main write path: it loads the newest row of the reading's type through
 * getLatest and getItems, closes it by filling end time, duration and traffic totals, saves it
 * with update, then inserts the new reading as the next open row. createStats sums the stored
 * totals per type, and delete prunes rows by start time. Every method opens its own database from
 * the inherited schema, and dates are written and read through the inherited sdf formatter.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.DataUsage;
import com.fenvilix.healthchecker.stats.dto.DataStats;
import com.fenvilix.healthchecker.utils.MeasurementUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DataUsageDao extends BaseDao {

    public static final String TAG = "DataUsageDao";

    public static final String TABLE_NAME = "DATA_USAGE_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_START_TIME = "START_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";
    public static final String COLUMN_DURATION = "DURATION";
    public static final String COLUMN_TOTAL_SENT = "TOTAL_SENT";
    public static final String COLUMN_TOTAL_RECEIVED = "TOTAL_RECEIVED";
    /**
     * The two base columns hold raw counter values captured at the reading's start; addReading
     * subtracts them to fill TOTAL_SENT and TOTAL_RECEIVED of the previous row.
     */
    public static final String COLUMN_SENT_BASE = "SENT_BASE";
    public static final String COLUMN_RECEIVED_BASE = "RECEIVE_BASE";

    /**
     * END_TIME, DURATION and the totals are nullable because the newest row of each type stays
     * open until the next reading closes it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_TYPE+" text not null,"
            + COLUMN_START_TIME+" datetime not null,"
            + COLUMN_END_TIME+" datetime,"
            + COLUMN_DURATION+" int ,"
            + COLUMN_TOTAL_SENT+" long ,"
            + COLUMN_TOTAL_RECEIVED+" long,"
            + COLUMN_SENT_BASE+" long ,"
            + COLUMN_RECEIVED_BASE+" long"
            + ");";

    public DataUsageDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    public void createTable(SQLiteDatabase db) {
        Log.d("Diagnostics_schema", "Creating "+TABLE_NAME+" table");
        db.execSQL(CREATE_TABLE);
    }

    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row or an exception is logged; the
     * same value is written back into item.id so a later update can find the row.
     */
    public long insert(DataUsage item) {
        long result = -1;

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, item.type.toString());
            values.put(COLUMN_START_TIME, sdf.format(item.startTime));
            // A null end time leaves the column out, so an open reading is stored with END_TIME
            // NULL.
            if(item.endTime != null) {
                values.put(COLUMN_END_TIME, sdf.format(item.endTime));
            }
            values.put(COLUMN_DURATION, item.duration);
            values.put(COLUMN_TOTAL_SENT, item.totalSent);
            values.put(COLUMN_TOTAL_RECEIVED, item.totalReceived);
            values.put(COLUMN_SENT_BASE, item.sentBase);
            values.put(COLUMN_RECEIVED_BASE, item.receivedBase);

            SQLiteDatabase db = schema.getWritableDatabase();
            result = db.insert(TABLE_NAME, null, values);
            item.id = result;
            db.close();
        } catch(Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return result;

    }

    /**
     * Overwrites every column of the row whose ID equals item.id; true only when at least one row
     * matched, false on no match or a logged exception.
     */
    public boolean update(DataUsage item) {
        boolean result = false;

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, item.type.toString());
            values.put(COLUMN_START_TIME, sdf.format(item.startTime));
            // Leaving END_TIME out of the values keeps whatever end time the row already has
            // rather than clearing it.
            if(item.endTime != null) {
                values.put(COLUMN_END_TIME, sdf.format(item.endTime));
            }
            values.put(COLUMN_DURATION, item.duration);
            values.put(COLUMN_TOTAL_SENT, item.totalSent);
            values.put(COLUMN_TOTAL_RECEIVED, item.totalReceived);
            values.put(COLUMN_SENT_BASE, item.sentBase);
            values.put(COLUMN_RECEIVED_BASE, item.receivedBase);

            SQLiteDatabase db = schema.getWritableDatabase();
            int count = db.update(TABLE_NAME, values, COLUMN_ID+"= ?", new String[] {""+item.id});
            db.close();

            if(count > 0) {
                result = true;
            }
        } catch(Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return result;

    }

    /**
     * Removes rows whose formatted START_TIME is at or before the cut-off, compared as text in
     * SQL; returns the number removed, or 0 if an exception was logged.
     */
    public int delete(Date cutOffDate) {
        int result = 0;

        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            result = db.delete(TABLE_NAME, COLUMN_START_TIME+"<= ?", new String[]{sdf.format(cutOffDate)});
        } catch(Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return result;
    }

    /**
     * Returns the rows of one type, newest start time first, as a list that is empty when nothing
     * matches and null when any step throws, for example a date that sdf cannot parse.
     */
    public List<DataUsage> getItems(DataUsage.Type type, int limit) {
        List<DataUsage> data = null;

        SQLiteDatabase db = null;
        Cursor wsCursor = null;
        try {
            data = new ArrayList<>();
            db = schema.getReadableDatabase();

            String sql =
                    "select " + COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_START_TIME + "," + COLUMN_END_TIME + "," + COLUMN_DURATION + "," + COLUMN_TOTAL_SENT + "," + COLUMN_TOTAL_RECEIVED + "," + COLUMN_SENT_BASE + "," + COLUMN_RECEIVED_BASE +
                            " from " + TABLE_NAME + " where upper(" + COLUMN_TYPE + ")";

            sql += " = ?";
            sql += " order by " + COLUMN_START_TIME + " desc";

            // A limit of zero or less adds no LIMIT clause, so every matching row is returned.
            if (limit > 0) {
                sql += " limit " + limit;
            }

            wsCursor = db.rawQuery(sql, new String[]{"" + type.toString()});
            for (int i = 0; i < wsCursor.getCount(); i++) {
                wsCursor.moveToPosition(i);

                // The object is built from the requested type, so the TYPE column read by the
                // query is never parsed back.
                DataUsage item = new DataUsage(type);
                item.id = wsCursor.getLong(0);
                item.startTime = sdf.parse(wsCursor.getString(2));

                String val = wsCursor.getString(3);
                if (val != null) {
                    item.endTime = sdf.parse(val);
                }

                item.duration = wsCursor.getInt(4);
                item.totalSent = wsCursor.getLong(5);
                item.totalReceived = wsCursor.getLong(6);
                item.sentBase = wsCursor.getLong(7);
                item.receivedBase = wsCursor.getLong(8);

                data.add(item);
            }

            return data;
        } catch(Exception e) {
            Log.d(TAG, e.getMessage(), e);
            data = null;
        } finally {
            if(wsCursor != null) {
                wsCursor.close();
            }
        }

        return data;
    }

    /**
     * Asks getItems for one row, so the result is the row with the latest start time, or null when
     * the type has no rows or the query failed.
     */
    public DataUsage getLatest(DataUsage.Type type) {
        DataUsage item = null;

        List<DataUsage> data = getItems(type, 1);

        if(data != null && data.size()!=0) {
            item = data.get(0);
        }

        return item;
    }

    /**
     * Synchronized so that, on one instance, reading the latest row, closing it and inserting the
     * successor run as one step per call; it returns true even when update or insert logged a
     * failure.
     */
    public synchronized boolean addReading(DataUsage du) {
        DataUsage lastDu = getLatest(du.type);

        if(lastDu != null) {
            lastDu.endTime = new Date();
            lastDu.duration = MeasurementUtils.calcDuration(lastDu.startTime, lastDu.endTime);
            // The total is the growth of the counter since the previous reading; if the new base
            // is lower than the old one, the new base itself is taken as the total. Example: old
            // base 1000, new 1500 gives 500; old base 1000, new 300 gives 300.
            lastDu.totalSent = (du.sentBase < lastDu.sentBase) ? du.sentBase : du.sentBase - lastDu.sentBase;
            lastDu.totalReceived = (du.receivedBase < lastDu.receivedBase) ? du.receivedBase : du.receivedBase - lastDu.receivedBase;

            update(lastDu);
        }

        // The new reading is inserted whether or not an earlier row existed, and becomes the open
        // row the next call will close.
        insert(du);

        return true;
    }

    /**
     * Returns a map keyed by the stored TYPE text, holding summed sent and received bytes for rows
     * started at or before the cut-off; on an exception the map built so far is returned, not
     * null.
     */
    public HashMap<String, DataStats> createStats(Date cutOffDate) {
        HashMap<String, DataStats> stats = new HashMap<>();;

        SQLiteDatabase db = null;
        Cursor wsCursor = null;
        try
        {
            db = schema.getReadableDatabase();

            String sql =
                    "select "+COLUMN_TYPE + ", sum("+COLUMN_TOTAL_SENT + "), sum("+COLUMN_TOTAL_RECEIVED + ") from "+TABLE_NAME+
                            " where "+COLUMN_START_TIME+" <= ? group by 1";

            wsCursor = db.rawQuery(sql, new String[]{sdf.format(cutOffDate)});

            for (int i = 0; i < wsCursor.getCount(); i++)
            {
                wsCursor.moveToPosition(i);

                DataStats stat = new DataStats();

                stat.sent = wsCursor.getLong(1);
                stat.received = wsCursor.getLong(2);

                // Group by 1 yields one row per type, so each key is put once.
                stats.put(wsCursor.getString(0), stat);
            }
        }
        catch(Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
        finally
        {
            if(wsCursor != null)
            {
                wsCursor.close();
            }
        }

        return stats;
    }
}
