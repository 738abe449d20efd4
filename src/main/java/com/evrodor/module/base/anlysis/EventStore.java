/*
 * Queues serialized events in a private SQLite table whose autoincrement ID gives insertion order.
 * fetch(n) and remove(n) both act on the n lowest IDs, so a caller can read a batch and then
 * delete just that batch. Rows added in between get higher IDs and survive. trim limits the
 * backlog. Every database call catches its own exception, so failures show as an empty list, a
 * count of 0 or no change.
 */
package com.evrodor.module.base.anlysis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of serialized analysis events waiting for upload, oldest first.
 */
class EventStore {

    /** trim() keeps the newest events below this count. */
    private static final int MAX_EVENTS = 1000;

    /**
     * Stays null if opening failed. Each method then hits an exception in its try block, so the
     * store acts as empty and does nothing.
     */
    private SQLiteDatabase database;

    EventStore(Context context) {
        try {
            database = context.openOrCreateDatabase("analysis.db", Context.MODE_PRIVATE, null);
            // ID order matches insert order, and fetch, remove and trim all rely on it.
            database.execSQL("CREATE TABLE IF NOT EXISTS \"EVENT\" (\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"C\" TEXT);");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    synchronized void add(String event) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("C", event);
            database.insert("EVENT", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The oldest events, at most limit of them.
     */
    synchronized List<String> fetch(int limit) {
        List<String> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The limit is bound as text; SQLite reads it as a number.
            cursor = database.rawQuery("SELECT C FROM EVENT ORDER BY ID LIMIT ?", new String[]{String.valueOf(limit)});
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }

    /**
     * Unlike fetch, this method takes no lock of its own, but the lock is still taken inside
     * fetch.
     */
    List<String> getEvents(int limit) {
        return fetch(limit);
    }

    synchronized int count() {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM EVENT", null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Removes the count oldest events, the ones fetch returned.
     */
    synchronized void remove(int count) {
        try {
            // The subquery picks the same rows that fetch(count) returned, provided no remove ran
            // in between.
            database.execSQL("DELETE FROM EVENT WHERE ID IN (SELECT ID FROM EVENT ORDER BY ID LIMIT ?)", new Object[]{count});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the oldest events so that room for one more stays under the limit.
     */
    synchronized void trim() {
        // Example: with 1005 rows, excess = 1005 − 999 = 6, so the six oldest go and 999 remain.
        // count and remove run under the same lock that trim already holds, so no add can slip in
        // between. If count fails and gives 0, excess is negative and nothing is deleted.
        int excess = count() - (MAX_EVENTS - 1);
        if (excess > 0) {
            remove(excess);
        }
    }
}
