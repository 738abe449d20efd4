/*
 * A ContentProvider that keeps download records in one SQLite table and exposes them under one
 * authority through two URI shapes: the whole table and a single row by numeric id. insert copies
 * a fixed set of client columns, forces a pending status, byte counters and a timestamp, then
 * starts DownloadService. update and delete build their selection from the caller's clause plus an
 * id clause for single-row URIs. insert (when a row is stored), update and delete then notify
 * content observers. dbHelper is created in onCreate and is needed by every other data method;
 * DownloadColumns holds the column names and status codes shared with the service.
 */
package com.evrodor.yeemiao.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadProvider extends ContentProvider {

  /**
   * Only the two registered URI shapes get a type; any other URI throws IllegalArgumentException
   * instead of returning null.
   */
  @Override
  public String getType(Uri uri) {
    String mimeType = null;
    switch (uriMatcher.match(uri)) {
      case MATCH_DOWNLOADS:
        mimeType = CONTENT_TYPE_DIR;
        break;
      case MATCH_DOWNLOAD_ID:
        mimeType = CONTENT_TYPE_ITEM;
        break;
      default:
        Log.d(TAG, "calling getType on an unknown URI: " + uri);
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    return mimeType;
  }
  
  
	/**
	 * Creating the database and moving to any other version both end in recreateTable, so a
	 * version change discards every stored download row.
	 */
	private final class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Passing 0 as the old version is harmless because onUpgrade ignores both version
			// numbers.
			onUpgrade(db, 0, DB_VERSION);
			Log.d(TAG, "the Yeemiao DownloadProvider was created .." );
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
		  recreateTable(db);
		   Log.d(TAG, "the Yeemiao DownloadProvider was updated .." );
		}

		private void recreateTable(SQLiteDatabase db) {
			try {				
				// Dropping first lets the same method serve a fresh database and an upgrade
				// without a "table already exists" error.
				db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);		
				// Column names here must match the DownloadColumns constants; total_bytes defaults
				// to -1, current_bytes to 0 and deleted to 0, the same byte values insert writes
				// explicitly.
				db.execSQL("CREATE TABLE " + DB_TABLE + "("
						+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+"uri TEXT, redirectcount INTEGER, entity TEXT, hint TEXT,"
						+" _data TEXT, mimetype TEXT, destination INTEGER,"
						+" visibility INTEGER, control INTEGER, status INTEGER, numfailed INTEGER,"
						+" lastmod BIGINT, notificationpackage TEXT,"
						+" notificationclass TEXT, notificationextras TEXT,"
						+" total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0,"
						+" etag TEXT, md5 TEXT, package_name TEXT, title TEXT, description TEXT, deleted BOOLEAN NOT NULL DEFAULT 0,"
						+" source INTEGER" + ");");
			} catch (SQLException ex) {			  
			  Log.d(TAG, "the GameBox2.0 DownloadProvider SQLException .." + ex.getMessage() );
			  // Rethrowing makes the open fail, so SQLiteOpenHelper does not commit the
			  // transaction it wraps around onCreate and onUpgrade.
			  throw ex;
			}
		}
	}

  private static final int MATCH_DOWNLOADS = 1;
  private static final int MATCH_DOWNLOAD_ID = 2;
  /**
   * The root code is NO_MATCH, so any path not added below makes match return UriMatcher.NO_MATCH.
   */
  private static final UriMatcher uriMatcher;
  static {
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    // AUTHORITY and DB_TABLE are compile-time constants, so using them here before their
    // declarations is legal and they already hold their values.
    uriMatcher.addURI(DownloadProvider.AUTHORITY, DownloadProvider.DB_TABLE, MATCH_DOWNLOADS);
    // "#" matches digits only: downloads/42 gives MATCH_DOWNLOAD_ID, while downloads/abc matches
    // nothing.
    uriMatcher.addURI(DownloadProvider.AUTHORITY, DownloadProvider.DB_TABLE + "/#", MATCH_DOWNLOAD_ID);
  }

  /**
   * The table name also serves as the URI path segment and as the last part of CONTENT_URI.
   */
  private static final String DB_TABLE = "downloads";
  private static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/download";
  private static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/download";
  public static final String AUTHORITY = "com.evrodor.yeemiao.DownloadProvider";
  /**
   * Null until onCreate runs.
   */
  private SQLiteOpenHelper dbHelper = null;
  
  @Override
  public boolean onCreate() {
    // Only the helper is built here; SQLiteOpenHelper opens or creates the file on the first
    // getReadableDatabase or getWritableDatabase call.
    dbHelper = new DatabaseHelper(getContext());
    return true;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {  
    Uri resultUri = null;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Only the columns copied below reach the row; anything else in values, such as _id, status or
    // byte counts, is dropped or overwritten.
    ContentValues copy = new ContentValues();
    copyStringValue(DownloadColumns.COLUMN_URI, values, copy);
    copyStringValue(DownloadColumns.COLUMN_ENTITY, values, copy);
    copyStringValue(DownloadColumns.COLUMN_HINT, values, copy);
    copyStringValue(DownloadColumns.COLUMN_MIMETYPE, values, copy);
    copyStringValue(DownloadColumns.COLUMN_PACKAGE_NAME, values, copy);
    copyStringValue(DownloadColumns.COLUMN_MD5, values, copy);
    copyIntegerValue(DownloadColumns.COLUMN_DESTINATION, values, copy);
    
    copyIntegerValue(DownloadColumns.COLUMN_VISIBILITY, values, copy);
    copyIntegerValue(DownloadColumns.COLUMN_CONTROL, values, copy);
    copyIntegerValue(DownloadColumns.COLUMN_SOURCE, values, copy);
    
    // Every inserted row starts at STATUS_PENDING (190) with the current time in milliseconds,
    // whatever the caller passed.
    copy.put(DownloadColumns.COLUMN_STATUS, DownloadColumns.STATUS_PENDING);
    copy.put(DownloadColumns.COLUMN_LASTMOD, System.currentTimeMillis());

    // notificationclass is stored only when notificationpackage is also present; a class given
    // alone is dropped.
    String pckg = values.getAsString("notificationpackage");
    String clazz = values.getAsString("notificationclass");
    if (pckg != null) {
      copy.put(DownloadColumns.COLUMN_NOTIFICATION_PACKAGE, pckg);
      if (clazz != null) {
        copy.put(DownloadColumns.COLUMN_NOTIFICATION_CLASS, clazz);
      }
    }
    copyStringValue(DownloadColumns.COLUMN_NOTIFICATION_EXTRAS, values, copy);
    // A missing or null title or description becomes "", so rows inserted here never hold NULL in
    // those columns.
    copyStringValueOrDefault(DownloadColumns.COLUMN_TITLE, values, copy, "");
    copyStringValueOrDefault(DownloadColumns.COLUMN_DESCRIPTION, values, copy, "");

    copy.put(DownloadColumns.COLUMN_TOTAL_BYTES, -1);
    copy.put(DownloadColumns.COLUMN_CURRENT_BYTES, 0);
  
  // Sends an Intent to start the download service
                Context context = getContext();
                // This start happens before the row is written, so it runs even when the insert
                // below fails.
                context.startService(new Intent(context,
                  DownloadService.class));
    
    
    // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be stored.
    long rowId = db.insert(DB_TABLE, null, copy);
    if (rowId == -1) {
      Log.d(TAG, "couldn't insert into downloads database");
      return null;
    } else {
      context.startService(new Intent(context, DownloadService.class));
      // The change is announced from the request URI's match, so an insert sent to downloads/5
      // notifies downloads/5, not the new row's URI.
      notifyUriChanged(uri, uriMatcher.match(uri));
      resultUri = ContentUris.withAppendedId(DownloadColumns.CONTENT_URI, rowId);
    }

    return  resultUri;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    int matchResult = uriMatcher.match(uri);
    if (matchResult == UriMatcher.NO_MATCH) {
      Log.d(TAG, "querying unknown URI: " + uri);
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    // For an item URI the id from the path is ANDed onto the caller's selection, so a downloads/3
    // query never returns another row.
    QueryBuilder where = buildQuery(uri, selection, selectionArgs, matchResult);
    logQuery(projection, selection, selectionArgs, sortOrder, db);
    Cursor cursor = db.query(DB_TABLE, projection, where.getSelection(), where.getSelectionArgs(),
        null, null, sortOrder);
    if (cursor != null) {      
      // The wrapper's constructor casts to CrossProcessCursor, which the cursors
      // SQLiteDatabase.query returns implement.
      cursor = new CrossProcessCursorWrapper(cursor);
    }
    if (cursor == null) {
      Log.d(TAG, "query failed in downloads database");
    } else {
      // Registering the request URI lets this cursor observe the notifyChange calls made by
      // notifyUriChanged.
      cursor.setNotificationUri(getContext().getContentResolver(), uri);
    }
    return cursor;
  }

  /**
   * Builds one debug line describing every query argument, telling a null array from an empty one;
   * a non-null db prints "database is not null;".
   */
  private void logQuery(String[] projection, String selection, String[] selectionArgs,
      String sortOrder, SQLiteDatabase db) {
    StringBuilder sb = new StringBuilder();
    sb.append("starting query, database is ");
    if (db != null) {
      sb.append("not ");
    }
    sb.append("null; ");
    if (projection == null) {
      sb.append("projection is null; ");
    } else if (projection.length == 0) {
      sb.append("projection is empty; ");
    } else {
      for (int i = 0; i < projection.length; ++i) {
        sb.append("projection[");
        sb.append(i);
        sb.append("] is ");
        sb.append(projection[i]);
        sb.append("; ");
      }
    }
    sb.append("selection is ");
    sb.append(selection);
    sb.append("; ");
    if (selectionArgs == null) {
      sb.append("selectionArgs is null; ");
    } else if (selectionArgs.length == 0) {
      sb.append("selectionArgs is empty; ");
    } else {
      for (int i = 0; i < selectionArgs.length; ++i) {
        sb.append("selectionArgs[");
        sb.append(i);
        sb.append("] is ");
        sb.append(selectionArgs[i]);
        sb.append("; ");
      }
    }
    sb.append("sort is ");
    sb.append(sortOrder);
    sb.append(".");
    Log.d(TAG, sb.toString());
  }

  /**
   * Collects parenthesized clauses joined by AND, with the positional arguments kept in the same
   * order as their placeholders.
   */
  private static class QueryBuilder {
    public StringBuilder selection;
    public List<String> selectionArgs;

    public QueryBuilder() {
      this.selection = new StringBuilder();
      this.selectionArgs = new ArrayList<String>();
    }

    /**
     * A null or empty label adds nothing and its vals are discarded too. Otherwise the label is
     * wrapped in parentheses so a caller's OR cannot bind across the added id clause: "status = ?"
     * with ["190"] plus id 5 gives "(status = ?) AND (_id = ?)" with ["190","5"]. A null element
     * inside vals throws NullPointerException at toString.
     */
    public <T> void appendClause(String label, T... vals) {
      if (TextUtils.isEmpty(label)) {
        return;
      }
      if (this.selection.length() != 0) {
        this.selection.append(" AND ");
      }
      this.selection.append("(").append(label).append(")");

      if (vals != null) {
        for (T val : vals) {
          this.selectionArgs.add(val.toString());
        }
      }
    }

    public String getSelection() {
      return this.selection.toString();
    }

    /**
     * With no clauses this gives an empty array and getSelection gives "", which SQLiteDatabase
     * treats as no WHERE clause, so every row matches.
     */
    public String[] getSelectionArgs() {
      String[] args = new String[selectionArgs.size()];
      return this.selectionArgs.toArray(args);
    }
  }

  /**
   * Forwards the window methods to the wrapped cursor so that cursor can fill windows directly
   * when handed to another process.
   */
  private class CrossProcessCursorWrapper extends CursorWrapper implements CrossProcessCursor {
    private CrossProcessCursor crossProcessCursor;

    public CrossProcessCursorWrapper(Cursor cursor) {
      super(cursor);
      this.crossProcessCursor = (CrossProcessCursor) cursor;
    }

    public void fillWindow(int position, CursorWindow window) {
      crossProcessCursor.fillWindow(position, window);
    }

    public CursorWindow getWindow() {
      return crossProcessCursor.getWindow();
    }

    public boolean onMove(int oldPosition, int newPosition) {
      return crossProcessCursor.onMove(oldPosition, newPosition);
    }
  }

  /**
   * Delete request from the client.
   */
  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {
    // Rows are removed outright; the deleted column plays no part here, and a table URI with an
    // empty where removes every row.
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count;
    int matchResult = uriMatcher.match(uri);
    switch (matchResult) {
      case MATCH_DOWNLOADS:
      case MATCH_DOWNLOAD_ID:
        QueryBuilder queryBuilder = buildQuery(uri, where, whereArgs, matchResult);
        count = db.delete(DB_TABLE, queryBuilder.getSelection(), queryBuilder.getSelectionArgs());
        break;
      default:
        Log.d(TAG, "deleting unknown/invalid URI: " + uri);
        throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        
    }
    // Reached only for the two known URI shapes, since the default branch throws first.
    notifyUriChanged(uri, matchResult);
    return count;
  }

  /**
   * Returns the second path segment, e.g. "42" for downloads/42; only called for
   * MATCH_DOWNLOAD_ID, where the matcher ensures that segment exists and is digits.
   */
  private String getIdFromUri(Uri uri) {
    List<String> pathSegments = uri.getPathSegments();
    return pathSegments.get(1);
  }

  @Override
  public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    // The service is started when deleted is set to 1, when status is set to pending, or when any
    // row is changed, so a deleted=1 update matching no rows still starts it.
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count = 0;
    boolean startService = false;

    if (values.containsKey(DownloadColumns.COLUMN_DELETED)) {
      if (values.getAsInteger(DownloadColumns.COLUMN_DELETED) == 1) {
        // Set start service to true so that the download service can
        // evaluate the deleted flag
        startService = true;
      }
    }
    
    // When a file path is written and the title read back is empty, the title becomes the file
    // name, e.g. "/sdcard/x/app.apk" gives "app.apk". The check reads the first row matched by the
    // URI alone, ignoring where, and finding no row also sets the title.
    String myPathStr = values.getAsString(DownloadColumns.COLUMN_DATA);
    if (myPathStr != null) {
      
      // If the value of the title column is not set or null, set it to the
      // filename
      Cursor c =
          query(uri, new String[] {DownloadColumns.COLUMN_TITLE}, null,
              null, null);
      if (!c.moveToFirst() || TextUtils.isEmpty(c.getString(0))) {
        File myFile = new File(myPathStr);
        values.put(DownloadColumns.COLUMN_TITLE, myFile.getName());
      }
      c.close();
    }

    // If the download status is set to pending, set the start service to true
    Integer downloadStatus = values.getAsInteger(DownloadColumns.COLUMN_STATUS);
    // STATUS_PENDING is 190; the null check covers updates that do not touch status.
    boolean isPending =
        downloadStatus != null && downloadStatus == DownloadColumns.STATUS_PENDING;
    if (isPending) {
      startService = true;
    }

    int matchResult = uriMatcher.match(uri);
    switch (matchResult) {
      case MATCH_DOWNLOADS:
      case MATCH_DOWNLOAD_ID: {
        QueryBuilder queryBuilder = buildQuery(uri, where, whereArgs, matchResult);
        // Empty values skip the write and leave count at 0, but observers are still notified
        // below.
        if (values.size() > 0) {
          Log.d(TAG, "update database values  : " + values);
          count =
              db.update(DB_TABLE, values, queryBuilder.getSelection(),
                  queryBuilder.getSelectionArgs());
          // Any changed row starts the service, which covers the deleted and pending cases
          // whenever rows matched.
          if (count > 0) {
            startService = true;
          }
        }
        break;
      }
      default:
        Log.d(TAG, "updating unknown/invalid URI: " + uri);
        throw new UnsupportedOperationException("Cannot update URI: " + uri);
    }
    notifyUriChanged(uri, matchResult);
    if (startService) {
      // Sends an Intent to start the download service

      Context context = getContext();
      context.startService(new Intent(context, DownloadService.class));
    }

    return count;
  }

  private void notifyUriChanged(Uri uri, int matchResult) {
    Long id = null;
    if (matchResult == MATCH_DOWNLOAD_ID) {
      id = Long.parseLong(getIdFromUri(uri));
    }

    Uri tmpUri = DownloadColumns.CONTENT_URI;
    if (id != null) {
   tmpUri = ContentUris.withAppendedId(DownloadColumns.CONTENT_URI, id);
    }
    getContext().getContentResolver().notifyChange(tmpUri, null);
  }

  /**
   * The caller's clause is added first and the id clause second, so each argument lines up with
   * its "?" in the final string.
   */
  private QueryBuilder buildQuery(Uri uri, String where, String[] whereArgs, int matchResult) {
    QueryBuilder queryBuilder = new QueryBuilder();
    queryBuilder.appendClause(where, whereArgs);

    if (matchResult == MATCH_DOWNLOAD_ID) {
      String idColumn = DownloadColumns.COLUMN_ID;
      String idStr = getIdFromUri(uri);
      queryBuilder.appendClause(idColumn + " = ?", idStr);
    }
    return queryBuilder;
  }

  /**
   * Absent or null values, and those ContentValues cannot turn into an Integer, leave the column
   * out, so the table default applies.
   */
  private static final void copyIntegerValue(String column, ContentValues from, ContentValues to) {
    Integer val = from.getAsInteger(column);
    if (val != null) {
      to.put(column, val);
    }
  }

  /**
   * getAsString turns a non-null value of another type into text, so an Integer 5 is stored as
   * "5".
   */
  private static final void copyStringValue(String column, ContentValues from, ContentValues to) {
    String val = from.getAsString(column);
    if (val != null) {
      to.put(column, val);
    }
  }

  /**
   * The default is used only when the source has no non-null value for the column.
   */
  private static final void copyStringValueOrDefault(String column, ContentValues from,
      ContentValues to, String defaultVal) {
    copyStringValue(column, from, to);
    if (!to.containsKey(column)) {
      to.put(column, defaultVal);
    }
  }

  /**
   * These names must match the columns created in recreateTable; the status codes follow
   * HTTP-style ranges.
   */
  public static class DownloadColumns implements BaseColumns {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_ENTITY = "entity";
    public static final String COLUMN_HINT = "hint";
    public static final String COLUMN_DATA = "_data";
    public static final String COLUMN_MIMETYPE = "mimetype";
    public static final String COLUMN_DESTINATION = "destination";
    public static final String COLUMN_VISIBILITY = "visibility";
    public static final String COLUMN_CONTROL = "control";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_NUMFAILED = "numfailed";
    public static final String COLUMN_REDIRECT_COUNT = "redirectcount";
    public static final String COLUMN_ETAG = "etag";

    public static final String COLUMN_SOURCE = "source";   
    public static final String COLUMN_MD5 = "md5"; 
  	public static final String COLUMN_LASTMOD = "lastmod";
  	public static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";
  	public static final String COLUMN_NOTIFICATION_CLASS = "notificationclass";
  	public static final String COLUMN_NOTIFICATION_EXTRAS = "notificationextras";
  	public static final String COLUMN_TOTAL_BYTES = "total_bytes";
  	public static final String COLUMN_CURRENT_BYTES = "current_bytes";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";

    // set to 1 to mark the row as deleted
    public static final String COLUMN_DELETED = "deleted";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    
    public static final int DESTINATION_CACHE = 0;
    public static final int DESTINATION_EXTERNAL = 1;
    public static final int DESTINATION_PRIVATE = 2;
    
    public static final int SOURCE_INTERNAL = 0;
    public static final int VISIBILITY_VISIBLE = 0;
    public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
    public static final int VISIBILITY_HIDDEN = 2;
    
    public static final int CONTROL_RUN = 1;
    public static final int CONTROL_PAUSE = 2;
    public static final int CONTROL_STOP = 3;

    public static final Uri CONTENT_URI =
    		Uri.parse("content://" + AUTHORITY + "/" + DB_TABLE);


    /**
     * Every 19x status below falls in this range, e.g. 192 running is informational.
     */
    public static boolean isStatusInformational(int status) {
      return (status >= 100 && status < 200);
    }

    public static boolean isStatusRunning(int status) {
      return (status == DownloadColumns.STATUS_RUNNING);
    }
    
    /**
     * Wider than STATUS_PENDING alone: paused, waiting to retry, waiting for network and queued
     * also count, while running (192) does not.
     */
    public static boolean isStatusPending(int status) {
        return (status == DownloadColumns.STATUS_PENDING 
        || status == DownloadColumns.STATUS_PAUSED
        || status == DownloadColumns.STATUS_WAITING_TO_RETRY
        || status == DownloadColumns.STATUS_WAITING_FOR_NETWORK
        || status == DownloadColumns.STATUS_QUEUED);
      }

    public static boolean isStatusSuccess(int status) {
      return (status >= 200 && status < 300);
    }

    public static boolean isStatusError(int status) {
      return (status >= 400 && status < 600);
    }

    public static boolean isStatusClientError(int status) {
      return (status >= 400 && status < 500);
    }

    public static boolean isStatusServerError(int status) {
      return (status >= 500 && status < 600);
    }

    /**
     * Success or error; by range STATUS_REDIRECT (260) counts as completed success, while 1xx and
     * 3xx codes never complete.
     */
    public static boolean isStatusCompleted(int status) {
      return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    public static final int STATUS_PENDING = 190;

    public static final int STATUS_RUNNING = 192;

    public static final int STATUS_PAUSED = 193;
    

    public static final int STATUS_WAITING_TO_RETRY = 194;

    

    public static final int STATUS_WAITING_FOR_NETWORK = 195;
    public static final int STATUS_QUEUED = 196;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_REDIRECT = 260;
    public static final int STATUS_BAD_REQUEST = 400;
    public static final int STATUS_NOT_ACCEPTABLE = 406;
    public static final int STATUS_LENGTH_REQUIRED = 411;
    public static final int STATUS_PRECONDITION_FAILED = 412;
    /**
     * The 486–499 codes lie inside the 4xx range, so isStatusClientError and isStatusError are
     * true for them.
     */
    public static final int STATUS_FILE_ALREADY_EXISTS = 486;
    public static final int STATUS_CANNOT_RESUME = 487;
    public static final int STATUS_UNHANDLED_HTTP_CODE = 488;
    public static final int STATUS_HTTP_DATA_ERROR = 489;
    public static final int STATUS_TOO_MANY_REDIRECTS = 490;
    public static final int STATUS_UNHANDLED_REDIRECT = 491;
    public static final int STATUS_HTTP_EXCEPTION = 492;
    public static final int STATUS_INSUFFICIENT_SPACE = 493;
    public static final int STATUS_DEVICE_NOT_FOUND = 494;
    public static final int STATUS_CANNOT_WRITE = 495;
    public static final int STATUS_ERROR_UNKNOWN = 496;
    public static final int STATUS_ERROR_FILE = 497;
    public static final int STATUS_ERROR_TOO_LARGE = 498;
    public static final int STATUS_ERROR_CANCELED = 499;
    
    
  };
  
  

  private static final String TAG = "DownloadProvider";
  private static final String DB_NAME = "downloads.db";
  /**
   * Raising this value sends existing databases through onUpgrade, which drops every stored row.
   */
  private static final int DB_VERSION = 1;
}
