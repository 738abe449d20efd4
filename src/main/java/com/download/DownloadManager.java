/*
 * Client side of the download table. It turns Request objects into ContentValues and inserts them,
 * builds id-list selections for remove, query and resume, and leaves all downloading to the
 * provider behind Downloads.CONTENT_URI. whereForIds and argsForIds are always used together, with
 * one placeholder per id in the same order. Downloads holds the shared vocabulary: the column
 * names, control values and status codes that both this class and the provider read and write.
 */
package com.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * The app's own download manager: each request is a row of {@link DownloadProvider}'s table
 * ({@link Downloads#CONTENT_URI}), which the provider downloads in the background. Rows keep their
 * raw columns ("_id", "status", "_data", "source" ...), which callers read and select on directly.
 */
public class DownloadManager {

    private final ContentResolver resolver;
    /**
     * Written into the notification-package column for any request that did not set its own
     * package.
     */
    private final String packageName;

    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    /**
     * Queues the download and returns its id.
     */
    public long enqueue(Request request) {
        ContentValues values = request.toContentValues(packageName);
        Uri row = resolver.insert(Downloads.CONTENT_URI, values);
        // The provider answers an insert with CONTENT_URI plus the new row id, for example
        // .../my_downloads/42, whose last segment parses to 42.
        return Long.parseLong(row.getLastPathSegment());
    }

    /**
     * Cancels the downloads and deletes their rows and files; returns how many rows went.
     */
    public int remove(long... ids) {
        if (ids == null || ids.length == 0) {
            return 0;
        }
        // The provider's delete also removes each row's saved file, and a running worker stops at
        // its next read once its id is gone.
        return resolver.delete(Downloads.CONTENT_URI, whereForIds(ids), argsForIds(ids));
    }

    public Cursor query(Query query) {
        return query.runQuery(resolver);
    }

    /**
     * Starts again the downloads that are not running in this process (pending, paused, or
     * interrupted by the end of an earlier process); finished ones are left as they are.
     */
    public void resumeDownload(long... ids) {
        if (ids == null || ids.length == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        // Only the control column is written. The provider's update sees CONTROL_RUN and restarts
        // the matching rows whose status is not yet completed, skipping those already running.
        values.put(Downloads.COLUMN_CONTROL, Downloads.CONTROL_RUN);
        resolver.update(Downloads.CONTENT_URI, values, whereForIds(ids), argsForIds(ids));
    }

    static String whereForIds(long[] ids) {
        // For ids {3, 8} this builds (_id = ? OR _id = ?), and argsForIds gives ["3", "8"]; ids
        // are bound as arguments, not placed in the SQL text.
        StringBuilder where = new StringBuilder("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                where.append(" OR ");
            }
            where.append(Downloads._ID).append(" = ?");
        }
        return where.append(")").toString();
    }

    static String[] argsForIds(long[] ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = Long.toString(ids[i]);
        }
        return args;
    }

    public static class Request {

        private final Uri uri;
        private String packageName;
        private CharSequence title;
        private CharSequence description;
        private String mimeType;
        private String destinationDir;
        /**
         * Defaults: shown in the downloads list, notification visibility 0 (VISIBILITY_VISIBLE)
         * and source 0 unless set.
         */
        private boolean visibleInDownloadsUi = true;
        private int notificationVisibility;
        private int source;

        public Request(Uri uri) {
            String scheme = uri.getScheme();
            // Only http and https are accepted. A URI with no scheme, or any other scheme, throws
            // here before anything is queued.
            if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) {
                throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
            }
            this.uri = uri;
        }

        public Request setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Request setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Request setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Request setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /**
         * Folder the file is saved in; without it the app's external download folder.
         */
        public Request setDestinationDir(String destinationDir) {
            this.destinationDir = destinationDir;
            return this;
        }

        public Request setVisibleInDownloadsUi(boolean visible) {
            this.visibleInDownloadsUi = visible;
            return this;
        }

        public Request setNotificationVisibility(int visibility) {
            this.notificationVisibility = visibility;
            return this;
        }

        public Request setShowRunningNotification(boolean show) {
            // Writes the same field as setNotificationVisibility, so whichever of the two is
            // called last wins.
            this.notificationVisibility = show ? Downloads.VISIBILITY_VISIBLE : Downloads.VISIBILITY_HIDDEN;
            return this;
        }

        /**
         * Tags the download with who asked for it; callers select their own rows by it.
         */
        public Request setSource(int source) {
            this.source = source;
            return this;
        }

        ContentValues toContentValues(String defaultPackage) {
            ContentValues values = new ContentValues();
            values.put(Downloads.COLUMN_URI, uri.toString());
            // Null title and description become empty strings. Mime type and destination folder
            // may stay null, and a null folder leaves the choice to the provider.
            values.put(Downloads.COLUMN_PACKAGE, packageName != null ? packageName : defaultPackage);
            values.put(Downloads.COLUMN_TITLE, title != null ? title.toString() : "");
            values.put(Downloads.COLUMN_DESCRIPTION, description != null ? description.toString() : "");
            values.put(Downloads.COLUMN_MIME_TYPE, mimeType);
            values.put(Downloads.COLUMN_DESTINATION_DIR, destinationDir);
            values.put(Downloads.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI, visibleInDownloadsUi);
            values.put(Downloads.COLUMN_VISIBILITY, notificationVisibility);
            values.put(Downloads.COLUMN_SOURCE, source);
            return values;
        }
    }

    public static class Query {

        private long[] ids;

        public Query setFilterById(long... ids) {
            this.ids = ids;
            return this;
        }

        Cursor runQuery(ContentResolver resolver) {
            if (ids == null || ids.length == 0) {
                // Without ids every row is returned; results are always ordered by ascending id.
                return resolver.query(Downloads.CONTENT_URI, null, null, null, Downloads._ID + " ASC");
            }
            return resolver.query(Downloads.CONTENT_URI, null, whereForIds(ids), argsForIds(ids), Downloads._ID + " ASC");
        }
    }

    /**
     * The download table: its address, columns and status codes (HTTP-like: 1xx waiting or
     * running, 2xx success, 4xx/5xx failure).
     */
    public static class Downloads {

        public static final String AUTHORITY = "com.evrodor.yeemiao.downloads";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/my_downloads");

        public static final String _ID = "_id";
        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_PACKAGE = "notificationpackage";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_MIME_TYPE = "mimetype";
        public static final String COLUMN_DESTINATION_DIR = "destination_dir";
        public static final String COLUMN_DATA = "_data";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_CONTROL = "control";
        public static final String COLUMN_TOTAL_BYTES = "total_bytes";
        public static final String COLUMN_CURRENT_BYTES = "current_bytes";
        public static final String COLUMN_SOURCE = "source";
        public static final String COLUMN_VISIBILITY = "visibility";
        public static final String COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI = "is_visible_in_downloads_ui";
        public static final String COLUMN_LAST_MODIFICATION = "lastmod";

        /**
         * The provider acts on control only when an update sets it to CONTROL_RUN, by starting the
         * matching rows.
         */
        public static final int CONTROL_RUN = 0;
        public static final int CONTROL_PAUSED = 1;

        public static final int VISIBILITY_VISIBLE = 0;
        public static final int VISIBILITY_HIDDEN = 2;

        /**
         * 1xx codes mean not finished: pending after insert, running while a worker copies bytes,
         * or paused by the app.
         */
        public static final int STATUS_PENDING = 190;
        public static final int STATUS_RUNNING = 192;
        public static final int STATUS_PAUSED_BY_APP = 193;
        public static final int STATUS_SUCCESS = 200;
        public static final int STATUS_CANCELED = 490;
        public static final int STATUS_UNKNOWN_ERROR = 491;
        public static final int STATUS_FILE_ERROR = 492;
        /**
         * The provider uses this for transport failures, bodies shorter than the announced length,
         * and non-200 responses outside 4xx/5xx.
         */
        public static final int STATUS_HTTP_DATA_ERROR = 495;

        public static boolean isStatusPending(int status) {
            return status == STATUS_PENDING;
        }

        public static boolean isStatusRunning(int status) {
            return status == STATUS_RUNNING;
        }

        public static boolean isStatusSuccess(int status) {
            return status >= 200 && status < 300;
        }

        public static boolean isStatusError(int status) {
            return status >= 400 && status < 600;
        }

        /**
         * Completed means a final outcome, success or failure. 190, 192 and 193 are not completed,
         * so resumeDownload restarts them, while 200 or 404 are left alone.
         */
        public static boolean isStatusCompleted(int status) {
            return isStatusSuccess(status) || isStatusError(status);
        }
    }
}
