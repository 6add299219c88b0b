/*
 * Stores device records keyed by an auto-increment ID and looked up by tag code, with last-seen
 * times kept as text produced by the inherited date formatter sdf. Writes hold the inherited lock
 * and fetch a writable database from the Schema singleton, while reads take no lock and use the
 * readable database. Every method catches its exceptions, logs them and turns them into a
 * sentinel: -1, false, null, or an empty or partial list. Schema calls createTable when the
 * database is first created and upgrade on a version change.
 */
package com.fenvilix.features.core.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.features.core.database.Schema;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.database.base.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao extends BaseDao {
    public final static String TABLE_NAME = "DEVICE_TABLE";
    public final static String COLUMN_ID = "ID";
    public final static String COLUMN_TAG_CODE = "TAG_CODE";
    public final static String COLUMN_NAME = "NAME";
    public final static String COLUMN_DATA = "DATA";
    public final static String COLUMN_LAST_SEEN = "LAST_SEEN";
    /**
     * Every column but ID may be NULL, and LAST_SEEN is declared datetime but holds whatever text
     * sdf produces.
     */
    public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +
            "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_TAG_CODE + " text null,"
            + COLUMN_NAME + " text null,"
            + COLUMN_DATA + " text null,"
            + COLUMN_LAST_SEEN + " datetime null);";

    public DeviceDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(Schema.LOG_NAME, "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    /**
     * The body is empty, so a version bump leaves this table and its rows as they are.
     */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public long insert(com.fenvilix.features.core.database.model.Device device){
        long newID;
        // A null or empty tag code returns -1 at once, the same value a failed insert gives, and
        // the database is never opened.
        if (TextUtils.isEmpty(device.tagCode)){return -1;}
        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_TAG_CODE, device.tagCode);
                values.put(COLUMN_NAME, device.name);
                values.put(COLUMN_DATA, device.data);
                // A null lastSeen leaves the column NULL, which getDevice and getDevices read back
                // as a null lastSeen.
                if (device.lastSeen != null) {
                    values.put(COLUMN_LAST_SEEN, sdf.format(device.lastSeen));
                }
                SQLiteDatabase db = schema.getWritableDatabase();
                newID = db.insert(TABLE_NAME, null, values);
                // The new row ID is written back onto the caller's object; db.insert returns -1
                // when the insert fails, so the id can be -1 here as well.
                device.id = newID;
            } catch (Exception sqle) {
                Log.e("multiDevice.DeviceDAO", sqle.toString());
                return -1; //failed
            }
        }
        return newID;
    }

    public boolean update(Device device){
        synchronized (lock) {
            try {
                long count = 0;
                ContentValues values = new ContentValues();
                values.put(COLUMN_TAG_CODE, device.tagCode);
                values.put(COLUMN_NAME, device.name);
                values.put(COLUMN_DATA, device.data);
                values.put(COLUMN_LAST_SEEN, sdf.format(device.lastSeen));
                SQLiteDatabase db = schema.getWritableDatabase();
                // Matches on ID only and overwrites the four other columns, so a null tag code,
                // name or data is stored as NULL; true means at least one row changed.
                count = db.update(TABLE_NAME, values, COLUMN_ID + "= ?",
                        new String[]{device.id + ""});
                return count > 0;
            } catch (Exception sqle) {
                Log.e("multiDevice.DeviceDAO", sqle.toString());
            }
        }
        return false;
    }

    public boolean delete(long id){
        synchronized (lock) {
            try {
                SQLiteDatabase db = schema.getWritableDatabase();
                // Returns true even when no row has this ID, because the row count from delete is
                // ignored.
                db.delete(TABLE_NAME, COLUMN_ID + "=" + id, null);
                return true;
            } catch (Exception sqle) {
                Log.e("multiDevice.DeviceDAO", sqle.toString());
                return false;
            }
        }
    }

    public boolean purge(){
        synchronized (lock) {
            try {
                SQLiteDatabase db = schema.getWritableDatabase();
                // AUTOINCREMENT IDs start at 1, so this condition matches every row and empties
                // the table.
                db.delete(TABLE_NAME, COLUMN_ID + ">=0", null);
                return true;
            } catch (Exception sqle) {
                Log.e("multiDevice.DeviceDAO", sqle.toString());
                return false;
            }
        }
    }

    public List<Device> getDevices(int count) {
        SQLiteDatabase db ;
        Cursor cursor = null;
        List<Device> devices = new ArrayList<Device>();
        try
        {
            String sql = "select " + COLUMN_ID + "," +
                    COLUMN_TAG_CODE + "," +
                    COLUMN_NAME + "," +
                    COLUMN_DATA + "," +
                    COLUMN_LAST_SEEN +
                    " from " + TABLE_NAME + " order by "+ COLUMN_LAST_SEEN + " desc";
            // A count of zero or less leaves out the LIMIT and returns all rows, while a count of
            // 5 gives '... order by LAST_SEEN desc limit 5'. SQLite sorts NULL lowest, so rows
            // with no last-seen time come last.
            if (count > 0){
                sql += " limit " + count;
            }
            db = schema.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            // Cursor columns are read by position and follow the order of the select list above.
            for (int i=0; i < cursor.getCount(); i++)
            {
                cursor.moveToPosition(i);
                Device dev = new Device();
                dev.id = cursor.getLong(0);
                dev.tagCode = cursor.getString(1);
                dev.name = cursor.getString(2);
                dev.data = cursor.getString(3);
                dev.lastSeen = cursor.isNull(4) ? null : sdf.parse(cursor.getString(4));
                devices.add(dev);
            }
        }catch (Exception sqle)
        {
            // On a failure, including a date that sdf cannot parse, the devices read so far are
            // still returned.
            Log.e("multiDevice.DeviceDAO", sqle.toString());
        }finally {
            if (cursor != null){cursor.close();}
        }
        return devices;
    }

    public Device getDevice(String tagCode) {
        SQLiteDatabase db ;
        Cursor cursor = null;
        Device dev = null;
        try
        {
            String sql = "select " + COLUMN_ID + "," +
                    COLUMN_TAG_CODE + "," +
                    COLUMN_NAME + "," +
                    COLUMN_DATA + "," +
                    COLUMN_LAST_SEEN +
                    " from " + TABLE_NAME + " where "+ COLUMN_TAG_CODE + " = ?";
            db = schema.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{tagCode});
            // If several rows share a tag code, only the first is read; no match and any exception
            // both give null.
            if(cursor.moveToFirst()){
                dev = new Device();
                dev.id = cursor.getLong(0);
                dev.tagCode = cursor.getString(1);
                dev.name = cursor.getString(2);
                dev.data = cursor.getString(3);
                dev.lastSeen = cursor.isNull(4) ? null : sdf.parse(cursor.getString(4));
            }
        }catch (Exception sqle)
        {
            Log.e("multiDevice.DeviceDAO", sqle.toString());
            return null;
        }finally {
            if (cursor != null){cursor.close();}
        }
        return dev;
    }
}
