/*
 * A ContentProvider over one SQLite table that is also the downloader. insert stores the row as
 * pending and passes its id to start, which queues download on a two-thread pool unless the id is
 * already in active. update with control set to run restarts unfinished rows the same way, and
 * delete removes ids from active so a running worker stops at its next read. Workers report
 * progress through write, which stamps lastmod and notifies CONTENT_URI, the URI every query
 * cursor watches.
 */
package com.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.download.DownloadManager.Downloads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the download table behind {@link Downloads#CONTENT_URI} and runs each queued row: an HTTP
 * GET saved into the row's destination folder, with status, sizes and the file path written back.
 */
public class DownloadProvider extends ContentProvider {

    private static final String TABLE = "downloads";

    private SQLiteOpenHelper helper;
    /**
     * At most two downloads run at once; further ids wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /** Ids that a worker of this process is downloading now. */
    private final Set<Long> active = Collections.synchronizedSet(new HashSet<Long>());

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Column defaults: control 0 (run), total_bytes -1 (size unknown), current_bytes 0
                // and source 0.
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + Downloads._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Downloads.COLUMN_URI + " TEXT, "
                        + Downloads.COLUMN_PACKAGE + " TEXT, "
                        + Downloads.COLUMN_TITLE + " TEXT, "
                        + Downloads.COLUMN_DESCRIPTION + " TEXT, "
                        + Downloads.COLUMN_MIME_TYPE + " TEXT, "
                        + Downloads.COLUMN_DESTINATION_DIR + " TEXT, "
                        + Downloads.COLUMN_DATA + " TEXT, "
                        + Downloads.COLUMN_STATUS + " INTEGER, "
                        + Downloads.COLUMN_CONTROL + " INTEGER DEFAULT 0, "
                        + Downloads.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
                        + Downloads.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
                        + Downloads.COLUMN_SOURCE + " INTEGER DEFAULT 0, "
                        + Downloads.COLUMN_VISIBILITY + " INTEGER, "
                        + Downloads.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI + " INTEGER, "
                        + Downloads.COLUMN_LAST_MODIFICATION + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        // Every cursor watches CONTENT_URI, and every change notifies that same URI, so any open
        // query is told to refresh after any write.
        cursor.setNotificationUri(getContext().getContentResolver(), Downloads.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // Status, control and lastmod are forced here, overriding anything the caller put in these
        // columns.
        row.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        row.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
        row.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        // SQLiteDatabase.insert returns -1 on failure; with no row there is nothing to start.
        if (id == -1) {
            return null;
        }
        notifyChange();
        // The download begins as soon as the row exists; there is no separate start call.
        start(id);
        return ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        Cursor cursor = db.query(TABLE, new String[]{Downloads._ID, Downloads.COLUMN_DATA}, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Dropping the id from active is how a running worker learns to stop, because it
                // checks membership before writing each buffer.
                active.remove(cursor.getLong(0));
                String path = cursor.getString(1);
                if (path != null) {
                    // _data is set only after a successful download, so only finished files are
                    // deleted here; a partial file is removed by the worker once it sees its id
                    // gone.
                    new File(path).delete();
                }
            }
        } finally {
            cursor.close();
        }
        int count = db.delete(TABLE, where, args);
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        int count = db.update(TABLE, values, where, args);
        Integer control = values.getAsInteger(Downloads.COLUMN_CONTROL);
        // Only an update that sets control to CONTROL_RUN starts anything. The query reuses the
        // same selection so exactly the updated rows are checked, and start skips those already
        // running.
        if (control != null && control == Downloads.CONTROL_RUN) {
            Cursor cursor = db.query(TABLE, new String[]{Downloads._ID, Downloads.COLUMN_STATUS}, where, args, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    // Rows with a 2xx, 4xx or 5xx status are final and are not downloaded again.
                    if (!Downloads.isStatusCompleted(cursor.getInt(1))) {
                        start(cursor.getLong(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        notifyChange();
        return count;
    }

    private static String where(Uri uri, String selection) {
        // A URI with one path segment (my_downloads) addresses the whole table. With two segments
        // (my_downloads/7), the last one is the row id, which is placed before the caller's
        // selection.
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = Downloads._ID + " = ?";
        return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        // The id placeholder comes first in the SQL, so its argument goes first. For example,
        // my_downloads/7 with selection status = ? and args ["200"] gives _id = ? AND (status = ?)
        // with ["7", "200"].
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[extra + 1];
        args[0] = uri.getLastPathSegment();
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, extra);
        }
        return args;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Downloads.CONTENT_URI, null);
    }

    private void start(final long id) {
        // Set.add returns false for an id already present, so two workers of this process never
        // download the same row at once.
        if (!active.add(id)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(id);
                } finally {
                    // The id leaves active however download ends, so a later resume can start it
                    // again.
                    active.remove(id);
                }
            }
        });
    }

    /**
     * Writes one column set to the row, unless the row was removed meanwhile.
     */
    private boolean write(long id, ContentValues values) {
        // Every write stamps lastmod; the passed ContentValues object is modified by this.
        values.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        int count = helper.getWritableDatabase().update(TABLE, values, Downloads._ID + " = ?", new String[]{Long.toString(id)});
        notifyChange();
        // Zero updated rows means the row was deleted, and download uses this to abort.
        return count > 0;
    }

    private void download(long id) {
        String url;
        String dir;
        String title;
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{Downloads.COLUMN_URI, Downloads.COLUMN_DESTINATION_DIR, Downloads.COLUMN_TITLE},
                Downloads._ID + " = ?", new String[]{Long.toString(id)}, null, null, null);
        try {
            // A row deleted before the worker ran leaves nothing to do.
            if (!cursor.moveToFirst()) {
                return;
            }
            url = cursor.getString(0);
            dir = cursor.getString(1);
            title = cursor.getString(2);
        } finally {
            cursor.close();
        }
        // The path is fixed before connecting so every failure branch can delete the same file.
        File file = new File(destinationDir(getContext(), dir), fileName(id, url, title));
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING);
        values.put(Downloads.COLUMN_CURRENT_BYTES, 0);
        // Marking the row running also checks that it still exists; if it is gone, no connection
        // is made.
        if (!write(id, values)) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A 4xx or 5xx response code is stored as the status itself, for example 404. Any
                // other non-200 code, such as 304 or 206, becomes STATUS_HTTP_DATA_ERROR.
                finish(id, code >= 400 && code < 600 ? code : Downloads.STATUS_HTTP_DATA_ERROR, null);
                return;
            }
            // getContentLength returns -1 when the server sends no length. That -1 is stored as an
            // unknown total and skips the length check below.
            long total = connection.getContentLength();
            values = new ContentValues();
            values.put(Downloads.COLUMN_TOTAL_BYTES, total);
            write(id, values);
            file.getParentFile().mkdirs();
            long current = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // This is checked once per buffer of up to 8192 bytes, so a delete stops the
                    // copy within one read.
                    if (!active.contains(id)) {
                        // removed while downloading
                        out.close();
                        file.delete();
                        return;
                    }
                    out.write(buffer, 0, read);
                    current += read;
                }
            } finally {
                in.close();
                out.close();
            }
            // With a known length, a body that ends early is a data error; for example, total
            // 10000 and current 8192 deletes the file.
            if (total >= 0 && current != total) {
                file.delete();
                finish(id, Downloads.STATUS_HTTP_DATA_ERROR, null);
                return;
            }
            values = new ContentValues();
            values.put(Downloads.COLUMN_CURRENT_BYTES, current);
            // Total is set to the bytes actually received, which fills it in when the length was
            // unknown.
            values.put(Downloads.COLUMN_TOTAL_BYTES, current);
            write(id, values);
            // The file path is stored only on success, together with the final status.
            finish(id, Downloads.STATUS_SUCCESS, file.getAbsolutePath());
        } catch (IOException e) {
            file.delete();
            finish(id, Downloads.STATUS_HTTP_DATA_ERROR, null);
        } catch (Exception e) {
            file.delete();
            finish(id, Downloads.STATUS_UNKNOWN_ERROR, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finish(long id, int status, String path) {
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, status);
        // path is null on every failure, which clears _data.
        values.put(Downloads.COLUMN_DATA, path);
        write(id, values);
    }

    private static File destinationDir(Context context, String dir) {
        // A folder given in the request is used as is. Otherwise files go to the app's external
        // Downloads folder, or to files/download in internal storage when external storage is
        // unavailable.
        if (!TextUtils.isEmpty(dir)) {
            return new File(dir);
        }
        File external = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return external != null ? external : new File(context.getFilesDir(), "download");
    }

    /**
     * The last part of the URL's path, else the title, else the id; prefixed with the id so two
     * downloads never share a file.
     */
    private static String fileName(long id, String url, String title) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = TextUtils.isEmpty(title) ? "download" : title;
        }
        // Slashes are replaced so the name stays a single path component; for example, id 7 and a
        // URL ending in /files/report.pdf give 7-report.pdf.
        return id + "-" + name.replace('/', '_');
    }
}
