/*
 * Stores serialized analytics events as text rows in table LOG_V2 of the private SQLite file
 * log.db, between the uploader's in-memory buffer and its network batches. Every method is
 * synchronized on the instance, so saves from the handler thread and deletes from the upload
 * callback cannot interleave. Each saved row is also forwarded to AppEventBusManager while that is
 * enabled.
 */
package com.evrodor.module.base.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrodor.yeemiao.event.AppEventBusManager;

import java.util.ArrayList;
import java.util.List;

class EventDatabase {

    private SQLiteDatabase database;

    EventDatabase(Context context) {
        try {
            // If opening fails, the error is only printed and database stays null; loadEvents then
            // returns an empty list and countEvents returns 0.
            database = context.openOrCreateDatabase("log.db", Context.MODE_PRIVATE, null);
            createTables();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void createTables() {
        // Drops the older LOG table on every open. LOG_V2 is created only when absent, so its rows
        // survive restarts.
        database.execSQL("DROP TABLE IF EXISTS LOG;");
        database.execSQL("CREATE TABLE IF NOT EXISTS \"LOG_V2\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"C\" TEXT);");
    }

    synchronized void saveEvent(String event) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("C", event);
            database.insert("LOG_V2", null, cv);
            if (AppEventBusManager.getInstance().isEnabled()) {
                AppEventBusManager.getInstance().dispatch(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All rows go in one transaction. If an insert throws, endTransaction without
     * setTransactionSuccessful rolls the whole batch back, but events already forwarded to
     * AppEventBusManager stay forwarded.
     */
    synchronized void saveEvents(List<String> events) {
        if (events != null) {
            try {
                database.beginTransaction();
                for (String event : events) {
                    ContentValues cv = new ContentValues();
                    cv.put("C", event);
                    database.insert("LOG_V2", null, cv);
                    if (AppEventBusManager.getInstance().isEnabled()) {
                        AppEventBusManager.getInstance().dispatch(event);
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    synchronized List<String> loadEvents(int limit) {
        List<String> events = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery("SELECT * FROM LOG_V2 LIMIT ?", new String[]{String.valueOf(limit)});
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // Column 1 is C, the JSON text; column 0 is the ID.
                    events.add(cursor.getString(1));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events;
    }

    synchronized int countEvents() {
        try {
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM LOG_V2", null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        // COUNT(*) always yields one row, so 0 comes back for an empty table or an
                        // error.
                        return cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    synchronized boolean deleteEvents(int count) {
        try {
            // Deletes the first count rows the subquery yields, in the same LIMIT form loadEvents
            // uses. true means the statement ran, not that count rows were removed.
            database.execSQL("DELETE FROM LOG_V2 WHERE ID IN (SELECT ID FROM LOG_V2 LIMIT ?)",
                    new Object[]{count});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    synchronized void clearEvents() {
        try {
            database.execSQL("DELETE FROM LOG_V2 WHERE 1=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
