/*
 * Keeps a user's reminder alarms in the local database and turns the enabled ones into scheduled
 * push messages. Each save or delete writes through the DAO and then calls resetAlarms, which
 * clears the messages of type -6 and schedules a new one per enabled alarm, at the time
 * getNextTriggerTime computes and carrying the payload buildPushInfo builds. Repeat days are a
 * seven-bit mask with Monday in the high bit and Sunday in the low bit. The isX helpers,
 * getNextTriggerTime, setSystemAlarm and describeWeekDays all read that mask. setSystemAlarm
 * separately hands a time and a set of days to the device's clock app through an intent.
 */
package com.evrodor.module.base.model.alarm.week;

import android.content.Intent;
import android.provider.AlarmClock;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBAlarmClock;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.dao.DBAlarmClockDao;
import com.evrodor.module.base.model.messaging.MessageScheduler;
import com.evrodor.module.base.model.vo.AlarmPush;
import com.evrodor.module.base.model.vo.PushInfo;
import com.evrodor.common.CommonApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 闹钟管理
 */
public class AlarmClockManager {

    private static AlarmClockManager instance;
    private static List<WeekDay> weekDays = new ArrayList<>();

    /**
     * Monday takes the highest bit (64) and Sunday the lowest (1), so a value of 127 means all
     * seven days.
     */
    private static final WeekDay monday = new WeekDay("星期一", 0b1000000);
    private static final WeekDay tuesday = new WeekDay("星期二", 0b0100000);
    private static final WeekDay wednesday = new WeekDay("星期三", 0b0010000);
    private static final WeekDay thursday = new WeekDay("星期四", 0b0001000);
    private static final WeekDay friday = new WeekDay("星期五", 0b0000100);
    private static final WeekDay saturday = new WeekDay("星期六", 0b0000010);
    private static final WeekDay sunday = new WeekDay("星期日", 0b0000001);

    static {
        // Sunday is added first so that list index plus one equals Calendar.DAY_OF_WEEK (SUNDAY is
        // 1, SATURDAY is 7); getNextTriggerTime depends on this order.
        weekDays.add(sunday);
        weekDays.add(monday);
        weekDays.add(tuesday);
        weekDays.add(wednesday);
        weekDays.add(thursday);
        weekDays.add(friday);
        weekDays.add(saturday);
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static AlarmClockManager getInstance() {
        if (instance == null) {
            instance = new AlarmClockManager();
        }
        return instance;
    }

    public static class WeekDay {
        public String name;
        public int mask;

        WeekDay(String name, int mask) {
            this.name = name;
            this.mask = mask;
        }
    }

    /**
     * Returns the shared static list itself, in Sunday-to-Saturday order.
     */
    public List<WeekDay> getWeekDays() {
        return weekDays;
    }

    /**
     * Each isX method tests a single bit; for example 0b1000001 (65) is true for isMonday and
     * isSunday and false for the other five.
     */
    public boolean isMonday(int week) {
        return (week & monday.mask) == monday.mask;
    }

    public boolean isTuesday(int week) {
        return (week & tuesday.mask) == tuesday.mask;
    }

    public boolean isWednesday(int week) {
        return (week & wednesday.mask) == wednesday.mask;
    }

    public boolean isThursday(int week) {
        return (week & thursday.mask) == thursday.mask;
    }

    public boolean isFriday(int week) {
        return (week & friday.mask) == friday.mask;
    }

    public boolean isSaturday(int week) {
        return (week & saturday.mask) == saturday.mask;
    }

    public boolean isSunday(int week) {
        return (week & sunday.mask) == sunday.mask;
    }

    /**
     * Stamps the current user's id, then inserts or replaces by key. resetAlarms runs even when
     * the write threw, because it sits outside the try.
     */
    public void saveAlarmClock(DBAlarmClock alarmClock) {
        try {
            alarmClock.setUserId(AccountManager.getInstance().getUser().getUserId());
            DBFactory.sharedSessions().getDBAlarmClockDao().insertOrReplaceInTx(alarmClock);
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetAlarms();
    }

    public void saveAlarmClocks(List<DBAlarmClock> alarmClocks) {
        try {
            Long userId = AccountManager.getInstance().getUser().getUserId();
            // Removes every stored alarm of this user before inserting, so the passed list becomes
            // the user's whole set instead of being merged into it.
            DBFactory.sharedSessions().getDBAlarmClockDao().queryBuilder().where(DBAlarmClockDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
            for (DBAlarmClock alarmClock : alarmClocks) {
                alarmClock.setUserId(userId);
            }
            DBFactory.sharedSessions().getDBAlarmClockDao().insertOrReplaceInTx(alarmClocks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetAlarms();
    }

    /**
     * Deletes by primary key without checking the owning user, then rebuilds the schedule.
     */
    public void deleteAlarmClock(long id) {
        try {
            DBFactory.sharedSessions().getDBAlarmClockDao().deleteByKey(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetAlarms();
    }

    public List<DBAlarmClock> getEnabledAlarmClocks() {
        // Stays null when the user lookup or the query throws, so callers can get null as well as
        // an empty list.
        List<DBAlarmClock> alarmClocks = null;
        try {
            Long userId = AccountManager.getInstance().getUser().getUserId();
            alarmClocks = DBFactory.sharedSessions().getDBAlarmClockDao().queryBuilder()
                    .where(DBAlarmClockDao.Properties.UserId.eq(userId), DBAlarmClockDao.Properties.Enabled.eq(true)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alarmClocks;
    }

    public DBAlarmClock getAlarmClock(long id) {
        DBAlarmClock clock = null;
        try {
            clock = DBFactory.sharedSessions().getDBAlarmClockDao().load(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clock;
    }

    public void resetAlarms() {
        try {
            int count = AccountManager.getInstance().getUser().getChildCount();
            // When the user has no children, nothing is cleared and nothing is scheduled.
            if (count > 0) {
                //删除所有闹钟消息
                MessageScheduler.getInstance().deleteMessagesByType(new Integer[]{-6});
                int i = 0;
                List<DBAlarmClock> alarmClocks = getEnabledAlarmClocks();
                for (DBAlarmClock alarmClock : alarmClocks) {
                    // i also counts alarms skipped for lying in the past, so at most 31 alarms (i
                    // from 0 to 30) are examined.
                    if (i > 30) {
                        //最多处理31个
                        break;
                    }
                    long triggerTime = getNextTriggerTime(alarmClock);
                    // A past time is not scheduled. Neither is 0, which getNextTriggerTime returns
                    // when no weekday bit matches.
                    if (triggerTime > System.currentTimeMillis()) {
                        MessageScheduler.getInstance().scheduleMessage(triggerTime, null, buildPushInfo(alarmClock));
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 取消闹钟
     */
    public void cancelAlarms() {
        try {
            //删除所有闹钟消息
            MessageScheduler.getInstance().deleteMessagesByType(new Integer[]{-6});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getNextTriggerTime(DBAlarmClock alarmClock) {
        // Model 1 fires at the hour and minute of beginTime, either daily or on the masked
        // weekdays. Any other model repeats every intervalTime seconds, counted from beginTime.
        if (alarmClock.getModel() == 1) {
            long now = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            Date beginDate = DateUtils2.parseDate(alarmClock.getBeginTime(), "yyyy-MM-dd HH:mm");
            c.setTimeInMillis(beginDate.getTime());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            //开始时间
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long start = c.getTimeInMillis();
            // With mask 0 the alarm fires today at that time, or tomorrow if the time has passed;
            // for example, an alarm at 07:30 with now at 08:00 gives 07:30 the next day.
            if (alarmClock.getWeekTime() == 0) {
                if (start < now) {
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }
                return c.getTimeInMillis();
            } else {
                //计算星期提醒
                int today = c.get(Calendar.DAY_OF_WEEK);
                long minWeekTime = 0L;
                // i runs from 1 to 7 and so matches Calendar's DAY_OF_WEEK numbering.
                for (int i = 1; i <= getWeekDays().size(); i++) {
                    WeekDay weekDay = getWeekDays().get(i - 1);
                    if ((alarmClock.getWeekTime() & weekDay.mask) == weekDay.mask) {
                        // Moves c to weekday i within the calendar's current week and keeps the
                        // hour and minute set above. A result at or before now is pushed forward
                        // by exactly seven days.
                        c.set(Calendar.DAY_OF_WEEK, i);
                        long time = c.getTimeInMillis();
                        if ((time <= now)) {
                            //时间已经过了，加一周
                            time += (7 * 24 * 3600 * 1000L);
                        }

                        // 0 means no candidate yet. The earliest candidate wins, and 0 is returned
                        // if no bit matched.
                        if (minWeekTime == 0L) {
                            minWeekTime = time;
                        } else {
                            minWeekTime = Math.min(time, minWeekTime);
                        }

                    }
                }
                return minWeekTime;
            }
        } else {
            //计算时间间隔
            long now = System.currentTimeMillis();
            long start = DateUtils2.parseDate(alarmClock.getBeginTime(), "yyyy-MM-dd HH:mm").getTime();
            if (now > start) {
                // Elapsed seconds since beginTime, taken modulo the interval, give the position
                // within the current cycle. For example, begin 08:00:00, interval 3600 and now
                // 09:20:00 give 4800 s elapsed and a remainder of 1200, so the next trigger is
                // 2400 s later, at 10:00. An interval of 0 throws ArithmeticException.
                long m = now - DateUtils2.parseDate(alarmClock.getBeginTime(), "yyyy-MM-dd HH:mm:ss").getTime();
                long t = ((m / 1000L) % alarmClock.getIntervalTime());
                long nextTime = alarmClock.getIntervalTime() - t;
                return now + nextTime * 1000L;
            } else {
                // Before beginTime, the first trigger is beginTime itself.
                return DateUtils2.parseDate(alarmClock.getBeginTime(), "yyyy-MM-dd HH:mm:ss").getTime();
            }
        }

    }

    private PushInfo buildPushInfo(DBAlarmClock alarmClock) {
        PushInfo pushInfo = new PushInfo();
        // Type -6 links these messages to resetAlarms and cancelAlarms. Both messageId and the
        // JSON extra carry the alarm's id, so a delivered message can be traced back to its row.
        pushInfo.messageType = -6;
        pushInfo.title = "成长记录";
        pushInfo.message = String.format(Locale.CHINESE, "%1$s%2$s", alarmClock.getContent(), "提醒");
        pushInfo.messageId = alarmClock.getId();
        AlarmPush alarmPush = new AlarmPush();
        alarmPush.alarmClockId = alarmClock.getId();
        pushInfo.extra = GsonUtils.toJson2(alarmPush);
        return pushInfo;
    }

    public void setSystemAlarm(String msg, int hour, int minutes, int week) {
        // Converts the bit mask into Calendar day constants, the form EXTRA_DAYS takes. An empty
        // list is sent when none of the seven bits is set.
        ArrayList<Integer> days = new ArrayList<>();
        if (isMonday(week)) {
            days.add(Calendar.MONDAY);
        }
        if (isTuesday(week)) {
            days.add(Calendar.TUESDAY);
        }

        if (isWednesday(week)) {
            days.add(Calendar.WEDNESDAY);
        }
        if (isThursday(week)) {
            days.add(Calendar.THURSDAY);
        }
        if (isFriday(week)) {
            days.add(Calendar.FRIDAY);
        }
        if (isSaturday(week)) {
            days.add(Calendar.SATURDAY);
        }
        if (isSunday(week)) {
            days.add(Calendar.SUNDAY);
        }
        // Creates an ACTION_SET_ALARM intent.
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
                // Sets the flags for the intent.
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // Adds the extra fields for the intent.
                .putExtra(AlarmClock.EXTRA_HOUR, hour)
                .putExtra(AlarmClock.EXTRA_MINUTES, minutes)
                .putExtra(AlarmClock.EXTRA_MESSAGE, msg)
                .putExtra(AlarmClock.EXTRA_VIBRATE, true)
                .putExtra(AlarmClock.EXTRA_DAYS, days)
                        // Requests that the clock app's UI be skipped.
                .putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        // If there is an activity that responds to the ACTION_SET_ALARM
        // intent, calls the activity to set the alarm.
        if (intent.resolveActivity(CommonApp.getInstance().getPackageManager()) != null) {
            // Started only when some activity resolves ACTION_SET_ALARM; otherwise the method does
            // nothing and raises no error.
            CommonApp.getInstance().startActivity(intent);
        }
    }

    public String describeWeekDays(int weekTime) {
        StringBuilder days = new StringBuilder();

        // 0 and exactly 127 get fixed labels. Any other value lists each set day, Monday first,
        // followed by a slash.
        if (weekTime == 0) {
            days.append("只响一次");
        } else if (weekTime == 0b1111111) {
            days.append("每天");
        } else {
            if (isMonday(weekTime)) {
                days.append("周一/");
            }
            if (isTuesday(weekTime)) {
                days.append("周二/");
            }
            if (isWednesday(weekTime)) {
                days.append("周三/");
            }
            if (isThursday(weekTime)) {
                days.append("周四/");
            }
            if (isFriday(weekTime)) {
                days.append("周五/");
            }
            if (isSaturday(weekTime)) {
                days.append("周六/");
            }
            if (isSunday(weekTime)) {
                days.append("周日/");
            }
            // Removes the trailing slash, so 0b1000001 yields the Monday and Sunday labels joined
            // by one slash. If none of the low seven bits is set, the result is an empty string.
            int pos = days.lastIndexOf("/");
            if (pos != -1) {
                days.deleteCharAt(pos);
            }
        }
        return days.toString();
    }
}
