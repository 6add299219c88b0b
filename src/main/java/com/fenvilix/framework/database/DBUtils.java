package com.fenvilix.framework.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 *
 * DB Utilities
 *
 */
public class DBUtils {

	/**
	 *
	 * Checks whether the given table has a column with the given name.
	 *
	 */
	public static boolean columnExists(SQLiteDatabase db, String tableName, String columnToCheck) {
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		int nameColumnIndex = cursor.getColumnIndex("name");
		boolean found = false;
		
		if(nameColumnIndex != -1 && cursor.moveToFirst()) {
			do {
				String name = cursor.getString(nameColumnIndex);
				// The match is exact and case-sensitive.
				if(name.equals(columnToCheck)) {
					found = true;
					break;
				}        
			} while(cursor.moveToNext());      
		}
		cursor.close();
		
		return found;
	}

}
