package com.evrodor.module.base.model.messaging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.global.IntentActions;
import com.evrodor.module.base.global.MainReceiver;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBMessage;
import com.evrodor.module.base.model.db.dao.DBMessageDao;
import com.evrodor.module.base.model.vo.PushInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Local messages shown at a set time: each is an alarm that hands MainReceiver the push info
 * (ACTION_SHOW_NOTIFICATION), and a row in the message table (id = the alarm's request code,
 * type = the push info's message type, content = its JSON, createTime = the trigger time), so
 * that the alarms can be cancelled again by type or all at once.
 */
public class MessageScheduler {

    private static MessageScheduler instance;

    private MessageScheduler() {
    }

    public static synchronized MessageScheduler getInstance() {
        if (instance == null) {
            instance = new MessageScheduler();
        }
        return instance;
    }

    /**
     * Shows the push info as a notification at triggerTime (wall-clock millis). A null context
     * means the application.
     */
    public void scheduleMessage(long triggerTime, Context context, PushInfo pushInfo) {
        if (context == null) {
            context = YeemiaoApp.getInstance();
        }
        String json = GsonUtils.toJson2(pushInfo);
        DBMessage message = new DBMessage(null, pushInfo.title, json, pushInfo.messageType, String.valueOf(triggerTime));
        long id = getDao().insert(message);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, buildIntent(context, id, json));
    }

    /**
     * Cancels the scheduled messages of these message types.
     */
    public void deleteMessagesByType(Integer[] types) {
        List<DBMessage> messages = getDao().queryBuilder()
                .where(DBMessageDao.Properties.Type.in(Arrays.asList(types))).list();
        cancel(messages);
    }

    /**
     * Cancels every scheduled message.
     */
    public void deleteAllMessages() {
        cancel(getDao().loadAll());
    }

    private void cancel(List<DBMessage> messages) {
        Context context = YeemiaoApp.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (DBMessage message : messages) {
            alarmManager.cancel(buildIntent(context, message.getId(), message.getContent()));
            getDao().delete(message);
        }
    }

    private PendingIntent buildIntent(Context context, long id, String json) {
        Intent intent = new Intent(context, MainReceiver.class);
        intent.setAction(IntentActions.ACTION_SHOW_NOTIFICATION);
        intent.putExtra(IntentActions.EXTRA_KEY, json);
        return PendingIntent.getBroadcast(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private DBMessageDao getDao() {
        return DBFactory.sharedSessions().getDBMessageDao();
    }
}
