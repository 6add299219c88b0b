/*
 * Reads and writes engagement messages in one SQLite table of the engagement database. Each row
 * stores the whole Message as JSON in MESSAGE, with server id, type, expiry and creation time
 * copied into their own columns for lookups and ordering. Readers rebuild a Message from the JSON
 * and then overwrite its id, type and serverId from the columns. Writes and list reads synchronize
 * on the inherited lock, but the single-row lookups do not. Failures are swallowed and reported as
 * -1, false or null.
 */
package com.fenvilix.features.engagement.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.features.engagement.database.Schema;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class MessageDao extends BaseDao
{
    //region DATABASE TABLE
    public static final String TABLE_NAME = "MESSAGE_TABLE";
    public static final String COLUMN_ID = "ID";

    public static final String COLUMN_SERVER_ID = "SERVER_ID";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_MESSAGE = "MESSAGE";
    public static final String COLUMN_EXPIRY = "EXPIRY";
    public static final String COLUMN_CREATED = "CREATED";

    /**
     * IF NOT EXISTS makes the statement harmless on an existing table. CREATED falls back to the
     * insert time when a message has no datetime.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            "("+COLUMN_ID + " integer primary key autoincrement, " +
            COLUMN_SERVER_ID + " text null," +
            COLUMN_TYPE + " text null," +
            COLUMN_MESSAGE + " text not null," +
            COLUMN_EXPIRY + " datetime null," +
            COLUMN_CREATED + " datetime DEFAULT CURRENT_TIMESTAMP" +
            ");";
    //endregion

    public MessageDao(Context context)
    {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase database)
    {
        Log.d(Schema.LOG_NAME, "Creating "+TABLE_NAME+" table");
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Ignores the version numbers and instead adds each column that is missing, so it works from
     * any older layout and can run again without error.
     */
    @Override
    public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        if (!DBUtils.columnExists(database, TABLE_NAME, COLUMN_SERVER_ID))
        {
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SERVER_ID + " text null");
        }

        if (!DBUtils.columnExists(database, TABLE_NAME, COLUMN_EXPIRY))
        {
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_EXPIRY + " datetime null");
        }

        if (!DBUtils.columnExists(database, TABLE_NAME, COLUMN_TYPE))
        {
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_TYPE + " text null");
        }
    }




    /**
     * Inserts message into database.
     * @param object
     * @return id of inserted message if successful, -1 if not
     */
    public long insert(Message object)
    {
        synchronized (lock)
        {
            long row_id = -1;

            try
            {
                // The whole message is stored as JSON; the separate columns only duplicate the
                // fields that queries need.
                String messageStr = object.toJson();

                ContentValues values = new ContentValues();

                values.put(COLUMN_SERVER_ID, object.serverId);
                values.put(COLUMN_TYPE, object.type);
                values.put(COLUMN_MESSAGE, messageStr);


                // Dates are written as text through the inherited sdf formatter. A null expiry or
                // datetime is simply left out, which gives NULL or the CREATED default.
                if (object.expiry != null)
                    values.put(COLUMN_EXPIRY,sdf.format(object.expiry));

                if (object.datetime != null)
                    values.put(COLUMN_CREATED, sdf.format(object.datetime));

                SQLiteDatabase db = schema.getWritableDatabase();
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that -1 is
                // copied into object.id as well.
                row_id = db.insert(TABLE_NAME,null, values);

                object.id = row_id;
            }
            catch (Exception ex)
            {
                // Any exception, including one from toJson, also yields -1, but in that case
                // object.id is left unchanged.
                return -1;
            }

            return row_id;
        }

    }

    /**
     * Update row in the database corresponding to given Message
     * @return true if successfully updated, false if not
     */
    public boolean update(Message message)
    {
        synchronized (lock)
        {
            long rows = 0;

            try
            {
                ContentValues values = new ContentValues();

                String messageStr = message.toJson();

                values.put(COLUMN_SERVER_ID, message.serverId);
                values.put(COLUMN_TYPE, message.type);
                values.put(COLUMN_MESSAGE, messageStr);

                if (message.expiry != null)
                    values.put(COLUMN_EXPIRY,sdf.format(message.expiry));

                SQLiteDatabase db = schema.getWritableDatabase();
                // Matches on the local ID only. CREATED is never rewritten, and a null expiry
                // leaves the stored value in place. For example, an id of 7 is bound as the string
                // "7".
                rows = db.update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[]{message.id+""});
            }
            catch (Exception ex)
            {
                return false;
            }

            return rows > 0;
        }
    }

    /**
     * Remove row from database corresponding to id.
     * @param id
     * @return true if successfully deleted, false if not
     */
    public boolean delete(long id)
    {
        // Returns true whenever the statement runs, even if no row had that id.
        synchronized (lock)
        {
            try
            {
                SQLiteDatabase db = schema.getWritableDatabase();
                db.delete(TABLE_NAME, COLUMN_ID+"="+id,null);
            }
            catch (Exception ex)
            {
                return false;
            }

            return true;
        }
    }

    public boolean deleteAllByType(String type)
    {
        // A result of true does not mean any rows were removed. A null type makes SQLite argument
        // binding throw, which is caught and returns false.
        synchronized (lock)
        {
            try
            {
                SQLiteDatabase db = schema.getReadableDatabase();
                db.delete(TABLE_NAME, COLUMN_TYPE+"=?", new String[]{type});
            }
            catch (Exception ex)
            {
                return false;
            }

            return true;
        }
    }

    /**
     * Returns the local ID of the first row with this server id. It returns -1 when no row matches
     * or the query fails, for example on a null serverId.
     */
    public long messageByServerId(String serverId)
    {
        Cursor c = null;

        try
        {
            SQLiteDatabase db = schema.getReadableDatabase();

            c = db.rawQuery("select ID from "+TABLE_NAME+" where SERVER_ID = ?", new String[]{serverId});

            if (c.moveToFirst())
            {
                return c.getLong(0);
            }
        }
        catch (Exception ex)
        {
            // falls through to -1
        }
        finally {
            if (c != null)
                c.close();
        }

        return -1;
    }

    /**
     * Returns null both when no row has this id and when reading or parsing fails. Fields other
     * than id, type and serverId, such as expiry, come only from the stored JSON.
     */
    public Message getMessage(long id)
    {
        Cursor c = null;
        Message ret = null;

        try
        {
            SQLiteDatabase db = schema.getReadableDatabase();

            c = db.rawQuery("select "+
                    COLUMN_ID+","+
                    COLUMN_TYPE+","+
                    COLUMN_SERVER_ID+","+
                    COLUMN_MESSAGE+" from "+TABLE_NAME+" where ID = "+id,null);

            if (c.moveToFirst())
            {
                // Column indexes follow the select list: 0 ID, 1 TYPE, 2 SERVER_ID, 3 MESSAGE.
                ret = Message.fromJson(c.getString(3));
                ret.id = c.getLong(0);
                ret.type = c.getString(1);

                ret.serverId = c.getString(2);
            }
        }
        catch (Exception ex)
        {
            return null;
        }
        finally {
            if (c != null)
                c.close();
        }

        return ret;
    }

    /**
     * Returns messages newest first by CREATED. A limit of zero or less returns every row, while a
     * limit of 5 appends " limit 5". The result is an empty list when the table is empty but null
     * on any error, so callers must check for both.
     */
    public List<Message> getMessages(int limit)
    {
        synchronized (lock)
        {
            Cursor c = null;
            List<Message> ret = null;

            try
            {
                ret = new ArrayList<>();

                SQLiteDatabase db = schema.getReadableDatabase();
                String query = "select " +
                        COLUMN_ID + "," +
                        COLUMN_TYPE + "," +
                        COLUMN_SERVER_ID + "," +
                        COLUMN_MESSAGE + " from " + TABLE_NAME +
                                " order by CREATED desc";

                if (limit > 0)
                    query = query + " limit " + limit;

                c = db.rawQuery(query, null);

                // Rows are visited by position, and an exception while rebuilding any one row
                // makes the whole method return null.
                for (int pos = 0; pos < c.getCount(); pos++) {
                    c.moveToPosition(pos);

                    Message m = Message.fromJson(c.getString(3));
                    m.id = c.getLong(0);
                    m.type = c.getString(1);

                    m.serverId = c.getString(2);

                    ret.add(m);
                }
            }
            catch (Exception ex)
            {
                return null;
            }
            finally {
                if (c != null)
                    c.close();
            }

            return ret;
        }
    }

    /**
     * Works like getMessages but returns only rows whose TYPE equals the bound type, still newest
     * first and with the same limit rule.
     */
    public List<Message> getMessagesByType(String type, int limit)
    {
        synchronized (lock)
        {
            Cursor c = null;
            List<Message> ret = null;

            try
            {
                ret = new ArrayList<>();

                SQLiteDatabase db = schema.getReadableDatabase();
                String query = "select " +
                        COLUMN_ID + "," +
                        COLUMN_TYPE + "," +
                        COLUMN_SERVER_ID + "," +
                        COLUMN_MESSAGE + " from " + TABLE_NAME +
                        " where " + COLUMN_TYPE + " = ?" +
                        " order by CREATED desc";

                if (limit > 0)
                    query = query + " limit " + limit;

                c = db.rawQuery(query, new String[]{type});

                for (int pos = 0; pos < c.getCount(); pos++) {
                    c.moveToPosition(pos);

                    Message m = Message.fromJson(c.getString(3));
                    m.id = c.getLong(0);
                    m.type = c.getString(1);

                    m.serverId = c.getString(2);

                    ret.add(m);
                }
            }
            catch (Exception ex)
            {
                return null;
            }
            finally {
                if (c != null)
                    c.close();
            }

            return ret;
        }
    }

    /**
     * Returns the newest message, or null when there are none or the read fails. It creates a
     * second DAO for the query and synchronizes on this object, not on lock.
     */
    public synchronized Message getLatestMessage()
    {
        MessageDao dao = new MessageDao(getApplicationContext());
        List<Message> messages = dao.getMessages(1);
        if (messages != null && messages.size() > 0)
            return messages.get(0);

        return null;
    }

}
