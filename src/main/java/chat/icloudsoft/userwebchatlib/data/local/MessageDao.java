/*
 * Keeps chat history in one SQLite table, one row per message. Each row holds the message's Gson
 * JSON, plus the customer number and msgID pulled out of it for lookup. All methods are static and
 * share one helper created on first use, so ContextHelper must already have a context by then.
 * Rows come back ordered by the autoincrement _id, which is the order in which saveMessage was
 * called.
 */
package chat.icloudsoft.userwebchatlib.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;

/**
 * Local history of the chat: each message is kept as its JSON form, under the customer number it
 * belongs to, in the order it was saved.
 */
public class MessageDao {
    private static final String DB_NAME = "userwebchat_message.db";
    private static final String TABLE = "message";
    private static final Gson GSON = new Gson();
    /**
     * Created once under the class lock in getDatabase and kept for the life of the process.
     */
    private static DbHelper sHelper;

    /**
     * Synchronized so two threads cannot both create a helper. SQLiteOpenHelper reuses the open
     * writable database on later calls.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            sHelper = new DbHelper(ContextHelper.getContext());
        }
        return sHelper.getWritableDatabase();
    }

    /** stores the message under the customer number of its request (sent) or response (received) */
    public static void saveMessage(MessBean bean) {
        if (bean == null || bean.getImcc() == null) {
            return;
        }
        // The request wins when both are present. A bean with neither still gets a row, with null
        // custId and msgId.
        MessBean.ImccBean.RequestBean part = bean.getImcc().getRequest() != null
                ? bean.getImcc().getRequest() : bean.getImcc().getResponse();
        ContentValues values = new ContentValues();
        values.put("custId", part == null ? null : part.getCustimnumber());
        values.put("msgId", part == null ? null : part.getmsgID());
        // The whole bean is serialized, local fields such as positionFlag and imgPath included, so
        // reading it back restores them.
        values.put("json", GSON.toJson(bean));
        getDatabase().insert(TABLE, null, values);
    }

    /** the messages of a customer number, oldest first */
    public static List<MessBean> queryMessages(String custId) {
        List<MessBean> list = new ArrayList<>();
        // A null custId becomes the text "null" through String.valueOf. It matches no row saved
        // with a SQL NULL custId, because = never matches NULL.
        Cursor cursor = getDatabase().query(TABLE, new String[]{"json"}, "custId = ?",
                new String[]{String.valueOf(custId)}, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                // Each stored JSON string is parsed back into a fresh MessBean. The finally block
                // closes the cursor even when a parse throws.
                list.add(GSON.fromJson(cursor.getString(0), MessBean.class));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** deletes all stored messages; true when the table was emptied */
    public static boolean clearMessages() {
        // The deleted-row count is not used, so the result is true even when the table was already
        // empty.
        getDatabase().delete(TABLE, null, null);
        return true;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id gives the insert order that queryMessages sorts by; custId has no index.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, custId TEXT, msgId TEXT, json TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
