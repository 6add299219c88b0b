/*
 * Records timed events per type with an open or closed state and derives per type-and-state
 * duration statistics. addReading decides between two paths: a reading carrying an end time closes
 * the newest open event of its type, while one without an end time is inserted as a new open event
 * unless it duplicates one just started. Both paths find the newest event through getLatest, which
 * uses getItems, and write through update or insert. createStats aggregates durations per type and
 * state for rows started at or before a cut-off.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.Event;
import com.fenvilix.healthchecker.stats.dto.EventStats;
import com.fenvilix.healthchecker.utils.MeasurementUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventDao extends BaseDao {

    public static final String TAG = "EventDao";

    public static final int UNIQUE_RESOLUTION_MINS = 60;
    /**
     * One minute in milliseconds; addReading uses it as the window in which a second open event of
     * the same type is treated as a duplicate.
     */
    public static final int UNIQUE_RESOLUTION_MILLISECONDS = 60000;

    public static final String TABLE_NAME = "EVENT_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_STATE = "STATE";
    public static final String COLUMN_START_TIME = "START_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";
    public static final String COLUMN_DURATION = "DURATION";

    /**
     * END_TIME and DURATION stay NULL while an event is open; addReading fills them when it closes
     * the event.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_TYPE+" text not null,"
            + COLUMN_STATE+" text not null,"
            + COLUMN_START_TIME+" datetime not null,"
            + COLUMN_END_TIME+" datetime,"
            + COLUMN_DURATION+" int"
            + ");";

    public EventDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    public void createTable(SQLiteDatabase db) {
        Log.d("Diagnostics_schema", "Creating "+TABLE_NAME+" table");
        db.execSQL(CREATE_TABLE);
    }

    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new row id, or -1 on failure or a logged exception, and stores that value in
     * item.id.
     */
    public long insert(Event item) {
        long result = -1;

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, item.type.toString());
            values.put(COLUMN_STATE, item.state.toString());
            values.put(COLUMN_START_TIME, sdf.format(item.startTime));
            if(item.endTime != null) {
                values.put(COLUMN_END_TIME, sdf.format(item.endTime));
            }
            values.put(COLUMN_DURATION, item.duration);


            SQLiteDatabase db = schema.getWritableDatabase();
            result = db.insert(TABLE_NAME, null, values);
            item.id = result;
        } catch(Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return result;

    }

    /**
     * Rewrites all columns of the row with ID item.id; returns true when at least one row changed.
     * A null end time leaves the stored END_TIME as it is.
     */
    public boolean update(Event item) {
        boolean result = false;

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, item.type.toString());
            values.put(COLUMN_STATE, item.state.toString());
            values.put(COLUMN_START_TIME, sdf.format(item.startTime));
            if(item.endTime != null) {
                values.put(COLUMN_END_TIME, sdf.format(item.endTime));
            }
            values.put(COLUMN_DURATION, item.duration);

            SQLiteDatabase db = schema.getWritableDatabase();
            int count = db.update(TABLE_NAME, values, COLUMN_ID+"= ?", new String[] {""+item.id});

            if(count > 0) {
                result = true;
            }
        } catch(Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return result;

    }

    /**
     * Deletes events whose formatted START_TIME is at or before the cut-off, returning the count
     * removed or 0 after a logged exception.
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
     * Returns events of one type ordered by start time descending, capped by limit only when it is
     * positive; the result is empty if none match and null if anything throws.
     */
    public List<Event> getItems(Event.Type type, int limit) {
        List<Event> data = null;

        SQLiteDatabase db = null;
        Cursor wsCursor = null;
        try
        {
            data = new ArrayList<>();
            db = schema.getReadableDatabase();

            String sql =
                    "select "+COLUMN_ID + ","+COLUMN_TYPE + ","+COLUMN_STATE + ","+COLUMN_START_TIME + ","+COLUMN_END_TIME + ","+COLUMN_DURATION +" from "+TABLE_NAME+
                            " where upper("+COLUMN_TYPE+")";

            sql+= " = ?";
            sql+= " order by "+ COLUMN_START_TIME +" desc";

            if(limit > 0)
            {
                sql+=" limit "+limit;
            }

            wsCursor = db.rawQuery(sql, new String[]{""+type.toString()});
            for (int i = 0; i < wsCursor.getCount(); i++)
            {
                wsCursor.moveToPosition(i);

                Event item = new Event(type);
                item.id = wsCursor.getLong(0);
                // Event.State.valueOf throws IllegalArgumentException when the stored text is not
                // an enum constant name, which sends the whole call to the catch and a null
                // result.
                item.state = Event.State.valueOf(wsCursor.getString(2));
                item.startTime = sdf.parse(wsCursor.getString(3));

                String val = wsCursor.getString(4);
                if (val != null)
                {
                    item.endTime = sdf.parse(val);
                }

                item.duration = wsCursor.getInt(5);

                data.add(item);
            }
        }
        catch(Exception e) {
            Log.d(TAG, e.getMessage(), e);
            data = null;
        }
        finally
        {
            if(wsCursor != null)
            {
                wsCursor.close();
            }
        }

        return data;
    }

    /**
     * Yields the event with the latest start time for the type, or null when there is none or
     * getItems failed.
     */
    public Event getLatest(Event.Type type) {
        Event item = null;

        List<Event> data = getItems(type, 1);

        if(data != null && data.size()!=0) {
            item = data.get(0);
        }

        return item;
    }

    /**
     * Returns false when a closing reading has no earlier event to close or an opening reading is
     * a duplicate, and true otherwise; synchronized so that, on one instance, the check of the
     * latest event and the write run as one step.
     */
    public synchronized boolean addReading(Event e) {

        // A reading with an end time closes the latest open event; it is never inserted itself.
        if(e.endTime != null) {
            Event lastE = getLatest(e.type);

            if(lastE != null) {
                // If the latest event is already closed nothing is written, yet the method still
                // returns true.
                if(lastE.endTime == null) {
                    // The stored end time is the current clock, not e.endTime.
                    lastE.endTime = new Date();
                    lastE.duration = MeasurementUtils.calcDuration(lastE.startTime, lastE.endTime);

                    update(lastE);
                }
            } else {
                return false;
            }

        } else {
            Event lastE = getLatest(e.type);

            boolean save = true;

            // an open event of the same type started shortly before counts as a duplicate
            if(lastE != null && lastE.endTime == null && (e.startTime.getTime() <= (lastE.startTime.getTime() + UNIQUE_RESOLUTION_MILLISECONDS))) {
                save = false;
            }

            if(save) {
                insert(e);
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Keys join TYPE and STATE with a hyphen, so each type-and-state pair gets its own count and
     * sum, min, max and average of DURATION. Returns an empty map when no rows qualify and null
     * after a logged exception.
     */
    public HashMap<String, EventStats> createStats(Date cutOffDate) {
        HashMap<String, EventStats> stats = null;

        SQLiteDatabase db = null;
        Cursor wsCursor = null;
        try
        {
            stats = new HashMap<>();
            db = schema.getReadableDatabase();

            String sql =
                    "select "+COLUMN_TYPE + "||'-'||"+COLUMN_STATE + ", count(*), sum("+COLUMN_DURATION + "), min("+COLUMN_DURATION + "), max("+COLUMN_DURATION + "), avg("+COLUMN_DURATION + ") from "+TABLE_NAME+
                            " where "+COLUMN_START_TIME+" <= ? group by 1";

            wsCursor = db.rawQuery(sql, new String[]{sdf.format(cutOffDate)});

            for (int i = 0; i < wsCursor.getCount(); i++)
            {
                wsCursor.moveToPosition(i);

                EventStats stat = new EventStats();

                stat.count = wsCursor.getInt(1);
                stat.total = wsCursor.getInt(2);
                stat.min = wsCursor.getInt(3);
                stat.max = wsCursor.getInt(4);
                // The average is read with getInt, so any fractional part SQLite returns is not
                // kept.
                stat.avg = wsCursor.getInt(5);

                stats.put(wsCursor.getString(0), stat);
            }
        }
        catch(Exception e) {
            Log.d(TAG, e.getMessage(), e);
            stats = null;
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
