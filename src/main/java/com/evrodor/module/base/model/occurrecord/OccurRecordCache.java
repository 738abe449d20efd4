/*
 * Persists per-flag occurrence records (click count, show count, creation and last-update times)
 * keyed by a flag id and an extra string that is either the current user's id or "app". Public
 * helpers pick the extra, from currentExtra or the default, and funnel into doQueryRecord,
 * doTouchRecord and doDeleteRecord. Time checks compare a record's update time with the clock
 * through elapsedUnitsOf. Reads can also write, because doQueryRecord moves records that have no
 * extra into the requested one. A separate in-memory queue holds flags that last only for the
 * process.
 */
package com.evrodor.module.base.model.occurrecord;

import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBOccurRecord;
import com.evrodor.module.base.model.db.dao.DBOccurRecordDao;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * 缓存事件或按用户存储事件
 */
public class OccurRecordCache {

    /**
     * Filled lazily by currentExtra and cleared by resetCurrent, so the next call after a reset
     * reads the user id afresh.
     */
    private static String cachedExtra = null;

    private static final String DEFAULT_EXTRA = "app";

    private static final ConcurrentLinkedQueue<String> flags = new ConcurrentLinkedQueue<>();

    /**
     * Positive ids become their decimal string, e.g. 42 gives "42". A null, zero or negative id
     * falls back to "app", sharing the records kept under the default extra.
     */
    private static String extraFromId(Long id) {
        try {
            if (id != null && id > 0) {
                return String.valueOf(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_EXTRA;
    }

    /**
     * The user id is read once and reused until resetCurrent clears it.
     */
    public synchronized static String currentExtra() {
        if (cachedExtra == null) {
            cachedExtra = extraFromId(AccountManager.getInstance().getUser().getUserId());
        }
        return cachedExtra;
    }

    /**
     * Null and already-present flags are skipped.
     */
    public static void addFlag(String flag) {
        if (flag != null && !flags.contains(flag)) {
            flags.add(flag);
        }
    }

    public static boolean containsFlag(String flag) {
        return flags.contains(flag);
    }

    public static void touchDefault(String flag) {
        doTouchRecord(flag, DEFAULT_EXTRA);
    }

    public static boolean hasDefault(String flag) {
        return hasRecord(flag, DEFAULT_EXTRA);
    }

    public static DBOccurRecord findDefault(String flag) {
        return findRecord(flag, DEFAULT_EXTRA);
    }

    public static void deleteDefault(String flag) {
        doDeleteRecord(flag, DEFAULT_EXTRA);
    }

    public static void touchCurrent(String flag) {
        String extra = currentExtra();
        doTouchRecord(flag, extra);
    }

    public static void touchRecord(String flag, String extra) {
        doTouchRecord(flag, extra);
    }

    public static void deleteCurrent(String flag) {
        String extra = currentExtra();
        doDeleteRecord(flag, extra);
    }

    public static DBOccurRecord findCurrent(String flag) {
        return findRecord(flag, currentExtra());
    }

    public static boolean hasCurrent(String flag) {
        return hasRecord(flag, currentExtra());
    }

    /**
     * Increments the click count of the current user's record and stamps the update time, or
     * creates the record with a click count of 1; either way the row is written back with
     * insertOrReplace. On an error the exception is logged and nothing is written.
     */
    public static void countClick(String flag) {
        if (flag == null) {
            return;
        }

        try {
            DBOccurRecord occurRecord = doQueryRecord(flag, currentExtra());
            if (occurRecord != null) {
                occurRecord.setClickCount(occurRecord.getClickCount() + 1);
                occurRecord.setUpdateTime(System.currentTimeMillis());
            } else {
                occurRecord = new DBOccurRecord();
                occurRecord.setFlagId(flag);
                occurRecord.setExtra(currentExtra());
                occurRecord.setClickCount(1);
                occurRecord.setCreateTime(System.currentTimeMillis());
                occurRecord.setUpdateTime(System.currentTimeMillis());
            }
            DBFactory.sharedSessions().getDBOccurRecordDao().insertOrReplace(occurRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors countClick for the show count.
     */
    public static void countShow(String flag) {
        if (flag == null) {
            return;
        }

        try {

            DBOccurRecord occurRecord = doQueryRecord(flag, currentExtra());
            if (occurRecord != null) {
                occurRecord.setShowCount(occurRecord.getShowCount() + 1);
                occurRecord.setUpdateTime(System.currentTimeMillis());
            } else {
                occurRecord = new DBOccurRecord();
                occurRecord.setFlagId(flag);
                occurRecord.setExtra(currentExtra());
                occurRecord.setShowCount(1);
                occurRecord.setCreateTime(System.currentTimeMillis());
                occurRecord.setUpdateTime(System.currentTimeMillis());
            }
            DBFactory.sharedSessions().getDBOccurRecordDao().insertOrReplace(occurRecord);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing record, null flag or database error returns false whatever count is, so a count of
     * 0 is still false until the flag has a record. With 3 stored clicks, a count of 3 returns
     * true.
     */
    public static boolean hasClickedAtLeast(String flag, int count) {
        if (flag == null) {
            return false;
        }

        try {
            DBOccurRecord occurRecord = doQueryRecord(flag, currentExtra());
            if (occurRecord != null) {
                return occurRecord.getClickCount() >= count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasShownAtLeast(String flag, int count) {
        if (flag == null) {
            return false;
        }

        try {
            DBOccurRecord occurRecord = doQueryRecord(flag, currentExtra());
            if (occurRecord != null) {
                return occurRecord.getShowCount() >= count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when elapsedUnits gives exactly 0 days, meaning the update fell in the same UTC
     * day as now; a missing record gives -1, which the range excludes.
     */
    public static boolean isUpdatedToday(String flag) {
        return isElapsedBetween(flag, -1, 0, TimeUnit.DAYS);
    }

    /**
     * Accepts elapsed values 0 through count: for count 2 in HOURS, values 0, 1 and 2 pass and the
     * no-record value -1 fails.
     */
    public static boolean isWithin(String flag, long count, TimeUnit unit) {
        return isElapsedBetween(flag, -1, count, unit);
    }

    /**
     * The lower bound is exclusive and the upper inclusive, so passing seq1 = -1 keeps the
     * no-record value -1 out.
     */
    public static boolean isElapsedBetween(String flag, long seq1, long seq2, TimeUnit unit) {
        long unitValue = elapsedUnits(flag, currentExtra(), unit);
        return unitValue > seq1 && unitValue <= seq2;
    }

    public static boolean isUpdatedTodayFor(String flag, String extra) {
        return isElapsedBetweenFor(flag, extra, -1, 0, TimeUnit.DAYS);
    }

    public static boolean isElapsedBetweenFor(String flag, String extra, long seq1, long seq2, TimeUnit unit) {
        long unitValue = elapsedUnits(flag, extra, unit);
        return unitValue > seq1 && unitValue <= seq2;
    }

    /**
     * Treats any negative result, including -1 for a missing record, as elapsed: with count 7 in
     * DAYS, a flag that was never touched returns true.
     */
    public static boolean isElapsedAtLeast(String flag, long count, TimeUnit unit) {
        long unitValue = elapsedUnits(flag, currentExtra(), unit);
        return unitValue >= count || unitValue < 0;
    }

    /**
     * Returns -1 for a null flag, a missing record or a failed query, otherwise the value
     * elapsedUnitsOf gives for the record under the given extra.
     */
    public static long elapsedUnits(String flag, String extra, TimeUnit unit) {
        if (flag == null) {
            return -1;
        }

        try {
            DBOccurRecord occurRecord = doQueryRecord(flag, extra);
            if (occurRecord != null) {
                return elapsedUnitsOf(occurRecord, unit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Divides both the current time and the update time by the unit's milliseconds before
     * subtracting, so it counts unit boundaries crossed, not whole units elapsed. In DAYS, an
     * update at 23:59 UTC read at 00:01 UTC the next day gives 1, while an update at 00:01 read at
     * 23:59 the same day gives 0.
     */
    public static long elapsedUnitsOf(DBOccurRecord occurRecord, TimeUnit unit) {
        if (occurRecord != null) {
            try {
                long multiplier;
                switch (unit) {
                    case DAYS:
                        multiplier = 86400000;
                        break;
                    case HOURS:
                        multiplier = 3600000;
                        break;
                    case MINUTES:
                        multiplier = 60000;
                        break;
                    case SECONDS:
                        multiplier = 1000;
                        break;
                    // Units smaller than seconds land here and are measured in milliseconds.
                    default:
                        multiplier = 1;
                }
                long now = System.currentTimeMillis() / multiplier;
                long updateTime = occurRecord.getUpdateTime() / multiplier;
                return now - updateTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Only clears the cached extra; records stored under the old extra are kept.
     */
    public static void resetCurrent() {
        cachedExtra = null;
    }

    /**
     * Returns the first record for the flag and extra. If there are none, records with a null
     * extra are given this extra, saved and the first of them returned, so the first lookup under
     * any extra claims them and, once saved, lookups under other extras no longer find them. A
     * null flag or any exception gives null.
     */
    private static DBOccurRecord doQueryRecord(String flag, String extra) {
        if (flag == null) {
            return null;
        }
        try {
            List<DBOccurRecord> list = DBFactory.sharedSessions().getDBOccurRecordDao().queryBuilder()
                    .where(DBOccurRecordDao.Properties.FlagId.eq(flag), DBOccurRecordDao.Properties.Extra.eq(extra)).list();
            if (list == null || list.size() == 0) {
                // records stored without extra are assigned to the given extra
                List<DBOccurRecord> backList = DBFactory.sharedSessions().getDBOccurRecordDao().queryBuilder()
                        .where(DBOccurRecordDao.Properties.FlagId.eq(flag), DBOccurRecordDao.Properties.Extra.isNull()).list();
                if (backList != null && backList.size() > 0) {
                    for (int i = 0; i < backList.size(); i++) {
                        backList.get(i).setExtra(extra);
                    }
                    DBFactory.sharedSessions().getDBOccurRecordDao().insertOrReplaceInTx(backList);
                    return backList.get(0);
                }
            } else {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean hasRecord(String flag, String extra) {
        DBOccurRecord record = doQueryRecord(flag, extra);
        return record != null;
    }

    private static DBOccurRecord findRecord(String flag, String extra) {
        return doQueryRecord(flag, extra);
    }

    /**
     * Deletes only the first record doQueryRecord returns, and that lookup may itself first move
     * records with no extra into this one.
     */
    private static void doDeleteRecord(String flag, String extra) {
        if (flag == null) {
            return;
        }
        try {
            DBOccurRecord occurRecord = doQueryRecord(flag, extra);
            DBFactory.sharedSessions().getDBOccurRecordDao().delete(occurRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the update time, or creates a record with creation and update times taken from the
     * clock, then saves it; every elapsed-time check measures from this update time.
     */
    private static void doTouchRecord(String flag, String extra) {
        if (flag == null) {
            return;
        }

        try {
            DBOccurRecord occurRecord = doQueryRecord(flag, extra);
            if (occurRecord != null) {
                occurRecord.setUpdateTime(System.currentTimeMillis());
            } else {
                occurRecord = new DBOccurRecord();
                occurRecord.setFlagId(flag);
                occurRecord.setExtra(extra);
                occurRecord.setCreateTime(System.currentTimeMillis());
                occurRecord.setUpdateTime(System.currentTimeMillis());
            }
            DBFactory.sharedSessions().getDBOccurRecordDao().insertOrReplace(occurRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
