/*
 * Stores battery readings in BATTERY_TABLE and summarises them. Each addReading call closes the
 * newest row by filling its end time, duration, end level and voltage, level change and, for
 * discharging rows, a rate. It then inserts the new reading with a group id that stays the same
 * while the type repeats and rises by one when the type changes. getItems and getLatest read rows
 * newest first, delete prunes by start time, and createStats runs three aggregate queries over
 * rows with a positive duration. Times are stored as strings made by the inherited sdf, so
 * ordering and date filters compare those strings.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.Battery;
import com.fenvilix.healthchecker.stats.dto.BatteryStats;
import com.fenvilix.healthchecker.utils.MeasurementUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TABLE - BatteryDao is responsible for creating and managing the access to the Battery table.
 * 
 */
public class BatteryDao extends BaseDao {
	public final static String TAG = "BatteryDao";

	public final static String TABLE_NAME = "BATTERY_TABLE";

	public final static String COLUMN_ID = "ID";
	public final static String COLUMN_TYPE = "TYPE";
	public final static String COLUMN_EVENT = "EVENT";
	public final static String COLUMN_GROUP_ID = "GROUP_ID";
	public final static String COLUMN_START_TIME = "START_TIME";
	public final static String COLUMN_END_TIME = "END_TIME";
	public final static String COLUMN_DURATION = "DURATION";
	public final static String COLUMN_LEVEL_START = "LEVEL_START"; 	
	public final static String COLUMN_LEVEL_END = "LEVEL_END"; 
	public final static String COLUMN_LEVEL_DELTA = "LEVEL_DELTA";
	public final static String COLUMN_VOLTAGE_START = "VOLTAGE_START";
	public final static String COLUMN_VOLTAGE_END = "VOLTAGE_END";
	public final static String COLUMN_DISCHARGE_RATE = "DISCHARGE_RATE";


	/**
	 * IF NOT EXISTS makes a repeated createTable call a no-op on an existing table. DISCHARGE_RATE
	 * gets no value from insert and is only written by update.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + 
			COLUMN_ID + " integer primary key autoincrement, " +     
			COLUMN_TYPE + " text not null," +
			COLUMN_EVENT + " text not null," +
			COLUMN_GROUP_ID + " int," +
			COLUMN_START_TIME + " datetime not null," +
			COLUMN_END_TIME + " datetime," +			
			COLUMN_DURATION + " int ," +
			COLUMN_LEVEL_START + " int ," +
			COLUMN_LEVEL_END + " int ," + 
			COLUMN_LEVEL_DELTA + " int ," + 
			COLUMN_VOLTAGE_START + " int ," + 
			COLUMN_VOLTAGE_END + " int ," + 
			COLUMN_DISCHARGE_RATE + " double " + 
			");";

	/**
	 * Binds to the shared Schema from getInstance, so each BatteryDao works through the same
	 * Schema object whatever context it is given.
	 */
	public BatteryDao(Context context) {
		super(context, Schema.getInstance(context), TABLE_NAME);
	}
	
	@Override
	public void createTable(SQLiteDatabase database) {
		Log.d(Schema.LOG_NAME, "Creating " + TABLE_NAME + " table");
		database.execSQL(BatteryDao.CREATE_TABLE);
	}
	
	/**
	 * Left empty, so an upgrade from an older schema version keeps this table as it was.
	 */
	@Override
	public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			
	}
	
	/**
	 * Insert a battery into the database
	 * 
	 * @param battery
	 * 
	 * @return id of the inserted battery
	 */
	public long insert(Battery battery) {
		// Failures are logged and turned into -1. The row id from the database is also stored in
		// battery.id so that a later update can find the row.
		try {
			
			ContentValues values = new ContentValues();
			values.put(COLUMN_TYPE, battery.type.toString());
			values.put(COLUMN_EVENT, battery.event.toString());
			values.put(COLUMN_GROUP_ID, battery.groupId);
			values.put(COLUMN_START_TIME, sdf.format(battery.startTime));
			
			// A null end time leaves END_TIME as NULL, which getItems checks before parsing.
			if(battery.endTime != null ) values.put(COLUMN_END_TIME, sdf.format(battery.endTime));
			
			values.put(COLUMN_DURATION, battery.duration);
			values.put(COLUMN_LEVEL_START, battery.levelStart);
			values.put(COLUMN_LEVEL_END, battery.levelEnd);
			values.put(COLUMN_LEVEL_DELTA, battery.levelDelta);
			values.put(COLUMN_VOLTAGE_START, battery.voltageStart);
			values.put(COLUMN_VOLTAGE_END, battery.voltageEnd);
			
			battery.id = schema.getWritableDatabase().insert(TABLE_NAME, null, values);
	
			return battery.id;
			
	    } catch (Exception e) {
	      Log.d(TAG, e.getMessage(), e);
	    }
		return -1;
	}
	
	/**
	 * Update a battery in the database
	 * 
	 * @param battery
	 * 
	 * @return flag indicating if the update was successful
	 */
	public boolean update(Battery battery){
		// Matches the row by battery.id, so the object must come from insert or getItems. Returns
		// true only when at least one row changed.
		try {
			
			ContentValues values = new ContentValues();
			values.put(COLUMN_TYPE, battery.type.toString());
			values.put(COLUMN_EVENT, battery.event.toString());
			values.put(COLUMN_GROUP_ID, battery.groupId);
			values.put(COLUMN_START_TIME, sdf.format(battery.startTime));
			
			// A null end time or discharge rate is left out of the values, so the row keeps what
			// it already holds instead of being cleared.
			if(battery.endTime != null ) values.put(COLUMN_END_TIME, sdf.format(battery.endTime));
			if(battery.dischargeRate != null ) values.put(COLUMN_DISCHARGE_RATE, battery.dischargeRate);
			
			values.put(COLUMN_DURATION, battery.duration);
			values.put(COLUMN_LEVEL_START, battery.levelStart);
			values.put(COLUMN_LEVEL_END, battery.levelEnd);
			values.put(COLUMN_LEVEL_DELTA, battery.levelDelta);
			values.put(COLUMN_VOLTAGE_START, battery.voltageStart);
			values.put(COLUMN_VOLTAGE_END, battery.voltageEnd);
			
			long rv = schema.getWritableDatabase().update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[]{battery.id + ""});
			return rv > 0 ? true : false ;
			
	    } catch (Exception e) {
	      Log.d(TAG, e.getMessage(), e);
	    }
		return false;
	}
	
	/**
	 * Delete batteries from the database older than the given date including the given date
	 * 
	 * @param date
	 * 
	 * @return the number of items deleted
	 */
	public int delete(Date date){
		try {
			// Removes each row whose formatted start time is at or before the given date and
			// returns the row count, or 0 after a logged exception.
			return schema.getWritableDatabase().delete(TABLE_NAME, COLUMN_START_TIME +"<= ?", new String[]{ sdf.format(date)});
			
	    } catch (Exception e) {
	      Log.d(TAG, e.getMessage(), e);
	    }
		return 0;
	}
	
	/**
	 * Get a list of battery events from the database.
	 * 
	 * @param limit - determines number of records returned (zero indicates all)
	 * 
	 * @return list of battery objects 
	 */
	public List<Battery> getItems(int limit)
	{
		List<Battery> items;
		String Query = "";
		Cursor cursor = null;
		try {
			items = new ArrayList<Battery>();
			
			// A positive limit adds a LIMIT clause, while zero or a negative value returns all
			// rows, newest start time first. DISCHARGE_RATE is not selected, so this query never
			// fills dischargeRate.
			Query = "select " + 
					COLUMN_ID+ "," +
					COLUMN_TYPE+ "," +
					COLUMN_EVENT +"," +
					COLUMN_GROUP_ID +"," +
					COLUMN_START_TIME + "," +
					COLUMN_END_TIME + "," +
					COLUMN_DURATION + "," +
					COLUMN_LEVEL_START + "," +
					COLUMN_LEVEL_END + "," +
					COLUMN_LEVEL_DELTA + "," +
					COLUMN_VOLTAGE_START + "," +
					COLUMN_VOLTAGE_END + 
					" from " + TABLE_NAME + 
					(limit > 0 ? " order by " + COLUMN_START_TIME + " desc" + " limit " + limit :
								" order by " + COLUMN_START_TIME + " desc");
			cursor = schema.getReadableDatabase().rawQuery(Query, null);
			
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				// Column indexes follow the select list order. An unknown type or event name, or
				// an unparsable time, throws, and the method then returns null rather than a
				// partial list.
				Battery.Type type = Battery.Type.valueOf(cursor.getString(1));
				Battery.Event event = Battery.Event.valueOf(cursor.getString(2));
				Battery item =  new Battery(type, event);
				
				item.id = (cursor.getLong(0));
				item.groupId = cursor.getInt(3);
				item.startTime = sdf.parse(cursor.getString(4));
				String endTimeString = cursor.getString(5);
				if(endTimeString != null)
					item.endTime = sdf.parse(cursor.getString(5));
				
				item.duration = cursor.getInt(6);
				item.levelStart = cursor.getInt(7);
				item.levelEnd= cursor.getInt(8);
				item.levelDelta = cursor.getInt(9);
				item.voltageStart = cursor.getInt(10);
				item.voltageEnd = cursor.getInt(11);
				
				
				items.add(item);
			}
	    } catch (Exception e) {
	      Log.d(TAG, e.getMessage(), e);
	      return null;
	    }
		finally {
			if (cursor != null) {
		        cursor.close();
		    }
		}
		return items;
	}
	
	/**
	 * get the most recent battery event from the database
	 * 
	 * @return a battery object
	 */
	public Battery getLatest() {
		// Yields null both when the table is empty and when getItems failed.
		List<Battery> items = getItems(1);
		if(items != null && items.size() != 0){
			return items.get(0);
		}
		return null;
	}
	
	/**
	 * Add a new battery event to the database. The most recent battery event, if any, is closed and updated first.
	 * 
	 * @param report
	 * 
	 * @return always true
	 */
	public synchronized boolean addReading(Battery report)
    {
		// The method is synchronized on this DAO object, so calls through it cannot interleave
		// reading the latest row, updating it and inserting the new one.
		Battery latest = getLatest();
		if(latest != null){
			latest.endTime = new Date();
			latest.duration = MeasurementUtils.calcDuration(latest.startTime, latest.endTime);
			// The previous row ends where the new reading starts. For example, latest.levelStart
			// 80 and report.levelStart 72 give levelDelta -8.
			latest.levelEnd = report.levelStart;
			latest.voltageEnd = report.voltageStart;
	        latest.levelDelta = latest.levelEnd - latest.levelStart;			       
	        if(latest.type == Battery.Type.DISCHARGING){
	        	// Only discharging rows get a rate. With levelDelta -8 and a calcDuration result
	        	// of 40, dischargeRate is -8 * 60.0 / 40 = -12.0.
	        	latest.dischargeRate = latest.levelDelta * 60.0 /  latest.duration;
	        }
	        
	        update(latest);
			
			// The new row joins the previous row's group, or starts the next group when the type
			// differs. A CHARGING reading after a DISCHARGING row in group 3 gets group 4. With no
			// previous row, the report keeps its own groupId.
			report.groupId = latest.groupId;			
			if(!report.type.equals(latest.type)){
				report.groupId++;
			}
		}
		
		insert(report);
    	return true;
    }
	
	/**
	 * Create a stats object based on all the battery statistics that have been collected.
	 * 
	 * @param date only events starting on or before this date are included in the stats.
	 * 
	 * @return a stats object 
	 */
	public BatteryStats createStats(Date date)
	{
		BatteryStats report = new BatteryStats();
		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			
			SQLiteDatabase db = schema.getReadableDatabase();
			
			Integer chargeCount = null;
			Integer totalChargeTime = null;
			Integer minChargeTime = null;
			Integer maxChargeTime = null;
			Integer avgChargeTime = null;
			Integer chargeGroups = 1;
			// Groups charging rows with a positive duration by GROUP_ID and gives each group's
			// count, sum, min, max and average duration. With no matching rows, every charge
			// figure stays null.
			String Query = "select " + 
					" GROUP_ID, " +
					" count(*), " + 
					" sum(DURATION), " +
					" min(DURATION), " +						
					" max(DURATION), " + 
					" avg(DURATION) " +
					" from " + TABLE_NAME + 
					" where " + COLUMN_DURATION + " > 0 " +
					" and " + COLUMN_TYPE + " = ? " +
					" and " + COLUMN_START_TIME + " <= ? group by 1";
			cursor = db.rawQuery(Query, new String[]{Battery.Type.CHARGING.toString(),sdf.format(date) });
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				
				chargeCount = cursor.getInt(1);
				totalChargeTime = cursor.getInt(2);
				minChargeTime = cursor.getInt(3);						
				maxChargeTime = cursor.getInt(4);
				avgChargeTime = cursor.getInt(5);
				
				// Counts and totals add up across groups, and min and max keep the extremes.
				// Per-group averages are summed and later divided by chargeGroups, which starts at
				// 1 for the first row. Averages of 100 and 50 give (100 + 50) / 2 = 75, using
				// integer division.
				for (int i = 1; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					chargeCount += cursor.getInt(1);
					totalChargeTime += cursor.getInt(2);
					if(cursor.getInt(3) < minChargeTime) minChargeTime = cursor.getInt(3);						
					if(cursor.getInt(4) > maxChargeTime) maxChargeTime = cursor.getInt(4);	
					avgChargeTime += cursor.getInt(5);
					chargeGroups++;
				}
			}
			cursor.close();
			report.chargeCount = chargeCount;
			report.totalChargeTime = totalChargeTime;
			report.minChargeTime = minChargeTime;
			report.maxChargeTime = maxChargeTime;			
			report.avgChargeTime = avgChargeTime == null? null : (avgChargeTime / (chargeGroups > 0 ? chargeGroups : 1));
			
			// An aggregate without GROUP BY yields one row even when nothing matches, with NULL
			// values in that case, hence the isNull checks.
			Query = "select " + 
					" min(" + COLUMN_LEVEL_END + "), " +
					" max(" + COLUMN_LEVEL_END + "), " +					
					" avg(" + COLUMN_LEVEL_END + ") " +
					"from " + TABLE_NAME + 
					" where " + COLUMN_DURATION + " > 0 " +
					" and " + COLUMN_START_TIME + " <= ?";
			cursor2 = db.rawQuery(Query, new String[]{sdf.format(date) });
			if(cursor2.getCount() == 1){
				cursor2.moveToPosition(0);
				report.minLevel = !cursor2.isNull(0) ? cursor2.getInt(0) : null;
				report.maxLevel = !cursor2.isNull(1) ? cursor2.getInt(1) : null;
				report.avgLevel = !cursor2.isNull(2) ? cursor2.getInt(2) : null;	
			}
			cursor2.close();
			
			int dischargCount = 0;
			int chargeDischargeCount = 0;
			// Gives one row per type and group pair, holding that group's average level change and
			// average discharge rate.
			Query = "select " + 
					COLUMN_TYPE + "," +
					COLUMN_GROUP_ID + "," +
					" avg(" + COLUMN_LEVEL_DELTA + "), " +						
					" avg(" + COLUMN_DISCHARGE_RATE + ") " +
					"from " + TABLE_NAME + " where " + 
					COLUMN_DURATION + " > 0 and " +
					COLUMN_START_TIME + " <= ? group by 1,2";
			cursor2 = db.rawQuery(Query, new String[]{sdf.format(date) });
			
			for (int i = 0; i < cursor2.getCount(); i++) {
				cursor2.moveToPosition(i);

				Battery.Type type = Battery.Type.valueOf(cursor2.getString(0));
				switch(type){
					case DISCHARGING:
						
						dischargCount++;
						if(report.dischargeAvgDelta != null){
							report.dischargeAvgDelta += cursor2.getInt(2);
						}else{
							report.dischargeAvgDelta = cursor2.getInt(2);
						}
						
						// Each discharging group with a non-zero rate overwrites averageCapacity,
						// so the last such row read decides it. An average rate of -12.0 gives
						// abs(round(100.0 / -12.0)) = abs(-8) = 8.
						double avgDischRate = cursor2.getDouble(3);
						if(avgDischRate != 0){
					        report.averageCapacity = (int) Math.abs(Math.round(100.0 / avgDischRate));
						}
			        
						break;
					case CHARGING:
						chargeDischargeCount++;
						if(report.chargeAvgDelta != null){
							report.chargeAvgDelta += cursor2.getInt(2);
						}else{
							report.chargeAvgDelta = cursor2.getInt(2);
						}
						break;
				
				}
			}
			// Each delta becomes the mean of its per-group averages, using integer division.
			// Charging averages of 30 and 25 give 55 / 2 = 27.
			if(report.chargeAvgDelta != null){
				report.chargeAvgDelta = (report.chargeAvgDelta / (chargeDischargeCount > 0 ? chargeDischargeCount : 1));
			}	
			if(report.dischargeAvgDelta != null){
				report.dischargeAvgDelta = (report.dischargeAvgDelta / (dischargCount > 0 ? dischargCount : 1));
			}
			
	    } catch (Exception e) {
	      // Any failure discards the partly filled report and returns null, while the finally
	      // block closes whichever cursors were opened.
	      Log.d(TAG, e.getMessage(), e);
	      return null;
	    }
		finally {
			if (cursor != null) {
		        cursor.close();
		    }
			if (cursor2 != null) {
		        cursor2.close();
		    }
		}
		return report;
	}

}
