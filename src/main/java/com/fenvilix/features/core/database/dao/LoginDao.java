/*
 * Keeps login records, one row per insert, found either by email or by the SIGNED_IN flag, which
 * is stored as 1 or 0. Writes hold the inherited lock and use the writable database from the
 * Schema singleton, while the two lookups read without it. Dates go through the inherited
 * formatter sdf as text, both when stored and when read back. Failures are swallowed without
 * logging and become -1, false or null, so callers cannot tell a failed lookup from a missing row.
 */
package com.fenvilix.features.core.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.features.core.database.Schema;
import com.fenvilix.features.core.database.model.Login;
import com.fenvilix.framework.database.base.BaseDao;

public class LoginDao extends BaseDao {
    public final static String TABLE_NAME = "LOGIN_TABLE";
    public final static String COLUMN_ID = "ID";
    public final static String COLUMN_EMAIL = "EMAIL";
    public final static String COLUMN_KEY = "KEY";
    public final static String COLUMN_SECRET = "SECRET";
    public final static String COLUMN_EXPIRY = "EXPIRY";
    public final static String COLUMN_SIGNED_IN = "SIGNED_IN";
    public final static String COLUMN_CREATED = "CREATED";
    /**
     * SIGNED_IN has no default, and CREATED falls back to the time of the insert when no value is
     * given for it.
     */
    public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +
            "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_EMAIL + " text null,"
            + COLUMN_KEY + " text null,"
            + COLUMN_SECRET + " text null,"
            + COLUMN_EXPIRY + " datetime null,"
            + COLUMN_SIGNED_IN + " tinyint,"
            + COLUMN_CREATED + " datetime DEFAULT CURRENT_TIMESTAMP);";

    public LoginDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d(Schema.LOG_NAME, "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);


    }

    /**
     * The body is empty, so a schema version change leaves this table untouched.
     */
    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public long insert(Login login){
        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_EMAIL, login.email);
                values.put(COLUMN_KEY, login.key);
                values.put(COLUMN_SECRET, login.secret);
                // A null expiry is left out, so the column stays NULL and getLogin leaves expiry
                // unset when it reads the row back.
                if (login.expiry != null) {
                    values.put(COLUMN_EXPIRY, sdf.format(login.expiry));
                }
                values.put(COLUMN_SIGNED_IN, login.signedIn);
                // When datetime is null, CREATED is left out so the column default
                // CURRENT_TIMESTAMP fills it, in SQLite's UTC 'YYYY-MM-DD HH:MM:SS' text.
                if (login.datetime != null) {
                    values.put(COLUMN_CREATED, sdf.format(login.datetime));
                }
                SQLiteDatabase db = schema.getWritableDatabase();
                login.id = db.insert(TABLE_NAME, null, values);
                return login.id;
            } catch (Exception sqle) {
                // An exception thrown before the insert finishes returns -1 without logging and
                // leaves login.id unchanged.
                return -1; //failed
            }
        }
    }

    public boolean update(Login login){
        synchronized (lock) {
            try {
                long count = 0;
                ContentValues values = new ContentValues();
                values.put(COLUMN_EMAIL, login.email);
                values.put(COLUMN_KEY, login.key);
                values.put(COLUMN_SECRET, login.secret);
                values.put(COLUMN_SIGNED_IN, login.signedIn);
                // A null expiry is skipped here, so an update cannot clear a stored expiry, and
                // CREATED is never changed after the insert.
                if (login.expiry != null) {
                    values.put(COLUMN_EXPIRY, sdf.format(login.expiry));
                }
                SQLiteDatabase db = schema.getWritableDatabase();
                count = db.update(TABLE_NAME, values, COLUMN_ID + "= ?",
                        new String[]{login.id + ""});
                // True only if a row with login.id exists and was changed.
                return count > 0;
            } catch (Exception sqle) {
            }
            return false;
        }
    }

    public boolean delete(long id){
        synchronized (lock) {
            try {
                SQLiteDatabase db = schema.getWritableDatabase();
                // Returns true whether or not a row had this ID, since the deleted-row count is
                // not checked.
                db.delete(TABLE_NAME, COLUMN_ID + "=" + id, null);
                return true;
            } catch (Exception sqle) {
            }
            return false;
        }
    }

    public Login getLogin(String email) {
        SQLiteDatabase db ;
        Cursor cursor = null;
        Login login = null;
        try
        {
            String sql = "select "
                    + COLUMN_ID + ","
                    + COLUMN_EMAIL + ","
                    + COLUMN_KEY + ","
                    + COLUMN_SECRET + ","
                    + COLUMN_EXPIRY + ","
                    + COLUMN_SIGNED_IN + ","
                    + COLUMN_CREATED + " from " + TABLE_NAME + " where "+ COLUMN_EMAIL + " = ?";
            db = schema.getReadableDatabase();
            cursor = db.rawQuery(sql, new String[]{email});
            // With duplicate emails only the first row returned is read. No match and any failure,
            // such as an expiry that sdf cannot parse, both return null.
            if(cursor.moveToFirst()){
                login = new Login();
                login.id = cursor.getLong(0);
                login.email = cursor.getString(1);
                login.key = cursor.getString(2);
                login.secret = cursor.getString(3);
                String expiring = cursor.getString(4);
                if (!TextUtils.isEmpty(expiring)) {
                    login.expiry = sdf.parse(expiring);
                }
                login.signedIn = (cursor.getInt(5) == 1);
            }
        }catch (Exception sqle)
        {
            return null;
        }finally {
            if (cursor != null){cursor.close();}
        }
        return login;
    }

    public Login getSignedIn() {
        SQLiteDatabase db ;
        Cursor cursor = null;
        Login login = null;
        try
        {
            String sql = "select "
                    + COLUMN_ID + ","
                    + COLUMN_EMAIL + ","
                    + COLUMN_KEY + ","
                    + COLUMN_SECRET + ","
                    + COLUMN_EXPIRY + ","
                    + COLUMN_SIGNED_IN + ","
                    + COLUMN_CREATED + " from " + TABLE_NAME
                    + " where "+ COLUMN_SIGNED_IN + " = ?";
            db = schema.getReadableDatabase();
            // The text '1' still matches the integer 1 stored by insert, because SQLite applies
            // the column's numeric affinity to the compared value.
            cursor = db.rawQuery(sql, new String[]{"1"});
            // If more than one row is flagged, the first row the query returns is used.
            if(cursor.moveToFirst()){
                login = new Login();
                login.id = cursor.getLong(0);
                login.email = cursor.getString(1);
                login.key = cursor.getString(2);
                login.secret = cursor.getString(3);
                String expiring = cursor.getString(4);
                if (!TextUtils.isEmpty(expiring)) {
                    login.expiry = sdf.parse(expiring);
                }
                login.signedIn = (cursor.getInt(5) == 1);
            }
        }catch (Exception sqle)
        {
            return null;
        }finally {
            if (cursor != null){cursor.close();}
        }
        return login;
    }

    public boolean clearSignedIn(){
        synchronized (lock) {
            try {
                SQLiteDatabase db = schema.getWritableDatabase();
                // Resets the flag on every row, so getSignedIn returns null until a row is saved
                // again with signedIn true; true means only that the statement ran.
                db.execSQL("update " + TABLE_NAME + " set " + COLUMN_SIGNED_IN + " = 0");
                return true;
            } catch (Exception sqle) {
            }
            return false;
        }
    }
}
