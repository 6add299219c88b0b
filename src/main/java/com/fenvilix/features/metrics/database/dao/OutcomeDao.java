/*
 * Persists outcome records in OUTCOME_TABLE of the Metrics database: feature name, state, optional
 * step, a JSON map of extra data and a timestamp. Feature names are written upper-cased and looked
 * up ignoring case. The data map is serialized with Gson using a date format prefixed with "@D:",
 * and getItem turns such strings back into Date values after reading. Each public database
 * operation catches exceptions, reports them to AnalyticsTracker and returns null, -1 or false.
 */
package com.fenvilix.features.metrics.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.Schema;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OutcomeDao extends BaseDao {

    public static final String TABLE_NAME = "OUTCOME_TABLE";

    public static final String COLUMN_ID = "ID";

    public static final String COLUMN_FEATURE = "FEATURE";

    public static final String COLUMN_STATE = "STATE";

    public static final String COLUMN_STEP = "STEP";

    public static final String COLUMN_DATA = "DATA";

    public static final String COLUMN_TIMESTAMP = "TIMESTAMP";

    /**
     * ID autoincrements. TIMESTAMP defaults to the current SQLite time, but insert and update
     * always supply their own value formatted with sdf.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("+
            COLUMN_ID + " integer primary key autoincrement, "+
            COLUMN_FEATURE + " text not null,"+
            COLUMN_STATE + " text not null,"+
            COLUMN_STEP + " text," +
            COLUMN_DATA + " text,"+
            COLUMN_TIMESTAMP + " datetime DEFAULT CURRENT_TIMESTAMP"+
            ");";

    public OutcomeDao(Context context) {
        // Every instance works through the Schema singleton.
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        Log.d(Schema.LOG_NAME, "Creating " + TABLE_NAME + " table");
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Works from the columns that actually exist. A table without DATA is dropped and recreated,
     * which loses its rows; the new table already has STEP, so the second check then does nothing.
     * A table with DATA but no STEP gets STEP added and keeps its rows. The recreate check must
     * run first for this to hold.
     */
    @Override
    public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if(!DBUtils.columnExists(database, TABLE_NAME, COLUMN_DATA)){
            Log.d("OutcomeSchema","Recreating table");
            database.execSQL("DROP TABLE " + TABLE_NAME);
            // createTable only uses the database passed to it, so a fresh DAO is enough here.
            OutcomeDao outcomeDao = new OutcomeDao(getApplicationContext());
            outcomeDao.createTable(database);
        }

        if(!DBUtils.columnExists(database, TABLE_NAME, COLUMN_STEP)){
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_STEP + " text");
        }
    }

    /**
     * Returns the first row whose feature matches ignoring case, or null when no row matches or
     * any step fails. Example: "checkout" matches a stored "CHECKOUT". A null feature throws
     * inside the try, so it is reported and null is returned.
     */
    public Outcome getItem(String feature){
        Outcome outcome = null;
        Cursor cursor = null;

        try{
            cursor = schema.getReadableDatabase()
                    .rawQuery("select "+COLUMN_ID+","+COLUMN_FEATURE+","+COLUMN_STATE+","+COLUMN_STEP+","+COLUMN_DATA+","+COLUMN_TIMESTAMP+" from " + TABLE_NAME +
                                    " where upper("+COLUMN_FEATURE+") = ?",
                            new String[]{""+feature.toUpperCase()});

            // Cursor indexes 0 to 5 follow the order of the columns in the select list.
            if (cursor.moveToFirst()) {
                outcome = new Outcome();
                outcome.id = cursor.getLong(0);
                outcome.feature = cursor.getString(1);
                // valueOf throws on an unknown state name; the catch below then makes the whole
                // result null.
                outcome.state = Outcome.State.valueOf(cursor.getString(2));
                outcome.step = cursor.getString(3);

                // Stored JSON "null" or a null column gives a null map, which the check below
                // allows for.
                outcome.data = getGson().fromJson(cursor.getString(4),new TypeToken<HashMap<String, Object>>(){}.getType());

                //Convert string to date timestamp
                outcome.datetime = sdf.parse(cursor.getString(5));

                if(outcome.data != null) {
                    for (String key : outcome.data.keySet()) {
                        //Get the object
                        Object value = outcome.data.get(key);
                        //If the value is a string starting with @D:
                        //then it holds a serialized date
                        if (value instanceof String) {
                            String date = (String) value;

                            // Gson writes Date entries with this same "@D:" pattern, so a matching
                            // string is parsed back into a Date.
                            if (date.startsWith("@D:")) {
                                SimpleDateFormat sdf = new SimpleDateFormat("'@D:'yyyy-MM-dd'T'HH:mm:ss");

                                try {
                                    Date newDate = sdf.parse(date);
                                    // Putting a value under a key that already exists does not
                                    // change the map's structure, so the keySet iteration
                                    // continues safely.
                                    outcome.data.put(key, (Object) newDate);
                                } catch (ParseException e) {
                                    AnalyticsTracker.sendException(getApplicationContext(), "PARSE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

        }catch (Exception e){
            AnalyticsTracker.sendException(getApplicationContext(), "DATABASE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);
            outcome = null;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return outcome;
    }

    /**
     * Returns the new row ID, or -1 if any step fails, including a null feature, state or
     * datetime. The feature is upper-cased so that lookups ignoring case find it.
     */
    public long insert(Outcome outcome){
        try{
            ContentValues contentValue = new ContentValues();
            contentValue.put(COLUMN_FEATURE, outcome.feature.toUpperCase());
            contentValue.put(COLUMN_STATE, outcome.state.toString());
            contentValue.put(COLUMN_STEP, outcome.step);
            contentValue.put(COLUMN_DATA, getGson().toJson(outcome.data,new TypeToken<HashMap<String, Object>>(){}.getType()));
            contentValue.put(COLUMN_TIMESTAMP, sdf.format(outcome.datetime));

            return schema.getWritableDatabase().insertOrThrow(TABLE_NAME, null, contentValue);
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(), "DATABASE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);
        }
        return -1;
    }

    public boolean update(Outcome outcome){
        try{
            ContentValues contentValue = new ContentValues();
            contentValue.put(COLUMN_FEATURE, outcome.feature.toUpperCase());
            contentValue.put(COLUMN_STATE, outcome.state.toString());
            contentValue.put(COLUMN_STEP, outcome.step);
            contentValue.put(COLUMN_DATA, getGson().toJson(outcome.data,new TypeToken<HashMap<String, Object>>(){}.getType()));
            contentValue.put(COLUMN_TIMESTAMP, sdf.format(outcome.datetime));


            // Matches by ID only, so the feature name of that row may also be rewritten. Returns
            // false when no row has that ID.
            int rowsAffected = schema.getWritableDatabase()
                    .update(TABLE_NAME, contentValue, COLUMN_ID + "= ?", new String[]{""+outcome.id});
            return rowsAffected > 0;
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(), "DATABASE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);
        }
        return false;
    }

    /**
     * Builds a new Gson on each call. UPPER_CAMEL_CASE renames fields of serialized objects, while
     * map keys are written as they are.
     */
    public static Gson getGson(){
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setDateFormat("'@D:'yyyy-MM-dd'T'HH:mm:ss").create();
    }

    /**
     * Returns true even when no row had that ID, because the count of deleted rows is not checked.
     */
    public boolean delete(long id){
        try{
            schema.getWritableDatabase()
                    .delete(TABLE_NAME, COLUMN_ID+"=" + id, null);
            return true;
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(), "DATABASE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);
        }
        return false;
    }

    /**
     * Removes every row whose feature matches ignoring case; like the ID version, it returns true
     * even when nothing matched.
     */
    public boolean delete(String feature){
        try{
            schema.getWritableDatabase().
                    delete(TABLE_NAME, "upper(" + COLUMN_FEATURE + ") = ?", new String[]{""+feature.toUpperCase()});
            return true;
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(), "DATABASE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);
        }
        return false;
    }
}
