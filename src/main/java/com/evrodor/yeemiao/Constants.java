/*
 * Holds app-wide constant values: switches, a series of database schema version numbers, intent
 * extra keys, step and archive-state codes, and two lookup tables filled once in static
 * initializers. FAMILY_RELATIONSHIP maps codes 0 to 7 to relation labels. timeRange maps slot
 * indexes 0 to 47 to half-hour clock ranges.
 */
package com.evrodor.yeemiao;

import android.util.SparseArray;

public class Constants {
    public static final boolean DEBUG = false;

    public static final boolean UMENG_STATISTICS = true; //友盟统计开关

    /**
     * Schema version numbers tied to app releases, listed in release order; the values never
     * decrease going down the list.
     */
    public static final int DB_VERSION_1_4_4 = 1000;//1.4.4数据库版本
    public static final int DB_VERSION_1_5 = 1002;//1.5数据库版本
    public static final int DB_VERSION_2_0 = 1002;//2.0数据库版本
    public static final int DB_VERSION_2_0_1 = 1003; //2.0.1数据库版本
    public static final int DB_VERSION_2_1 = 1004; //2.1数据库版本
    public static final int DB_VERSION_2_2 = 1005; //2.2数据库版本
    public static final int DB_VERSION_2_3 = 1006; //2.3数据库版本
    public static final int DB_VERSION_2_4 = 1007; //2.4数据库版本
    public static final int DB_VERSION_2_5 = 1008;
    public static final int DB_VERSION_2_6 = 1009;
    public static final int DB_VERSION_3_0 = 1010;
    public static final int DB_VERSION_3_0_0 = 1011;
    public static final int DB_VERSION_3_0_1 = 1012;
    public static final int DB_VERSION_3_0_2 = 1013;
    public static final int DB_VERSION_3_0_5 = 1014;
    public static final int DB_VERSION_3_1 = 1015;
    public static final int DB_VERSION_3_2 = 1016;
    public static final int DB_VERSION_3_2_1 = 1017;
    public static final int DB_VERSION_3_3  = 1018;
    public static final int DB_VERSION_3_4  = 1019;
    public static final int DB_VERSION_3_5  = 1020;
    public static final String NET_IMAGE_CACHE_DIR_NAME = "my_cache";

    /**
     * Relation code to display label for keys 0 to 7; get with any other key returns null.
     */
    public static SparseArray<String> FAMILY_RELATIONSHIP = new SparseArray<String>(8);

    /**
     * Interface fields are implicitly public static final, so these are plain string constants
     * used as extra keys.
     */
    public static interface ActivityExtra {

        String PAY = "pay";
        String CHILD_ID = "child_id";
        String TAG_ARCHIVE = "archive";
        String TAG_ADD_BABY = "add_baby";
        String CONFIRM_BABY_INFO = "confirm_baby_info";
        String YEEMIAO_ID = "yeemiaoId";

    }

    static {
        // Keys 0 to 7 are put in order; the initial capacity of 8 holds them without growing.
        FAMILY_RELATIONSHIP.put(0, "爸爸");
        FAMILY_RELATIONSHIP.put(1, "妈妈");
        FAMILY_RELATIONSHIP.put(2, "爷爷");
        FAMILY_RELATIONSHIP.put(3, "奶奶");
        FAMILY_RELATIONSHIP.put(4, "叔叔");
        FAMILY_RELATIONSHIP.put(5, "阿姨");
        FAMILY_RELATIONSHIP.put(6, "外公");
        FAMILY_RELATIONSHIP.put(7, "外婆");
    }

    // 挂号状态
    public static interface InoculateStep {
        public static final int STEP_PRE_CHECKED = 1; // 预检
        public static final int STEP_CHECKED_IN = 2; // 签到
        public static final int STEP_STAY_OBSERVED = 3; // 留观
    }

    /**
     * Half-hour slots of a day: index i covers i*30 to (i+1)*30 minutes after midnight, so 48
     * slots fill exactly 24 hours. Example: index 17 starts at 17*30 = 510 minutes, which is
     * 08:30, and reads "08:30-09:00".
     */
    public static SparseArray<String> timeRange = new SparseArray<String>(48);

    static {
        // append suits keys that arrive in increasing order, because each entry goes on the end
        // without a search; the last slot is written as ending at 24:00.
        timeRange.append(0, "00:00-00:30");
        timeRange.append(1, "00:30-01:00");
        timeRange.append(2, "01:00-01:30");
        timeRange.append(3, "01:30-02:00");
        timeRange.append(4, "02:00-02:30");
        timeRange.append(5, "02:30-03:00");
        timeRange.append(6, "03:00-03:30");
        timeRange.append(7, "03:30-04:00");
        timeRange.append(8, "04:00-04:30");
        timeRange.append(9, "04:30-05:00");
        timeRange.append(10, "05:00-05:30");
        timeRange.append(11, "05:30-06:00");
        timeRange.append(12, "06:00-06:30");
        timeRange.append(13, "06:30-07:00");
        timeRange.append(14, "07:00-07:30");
        timeRange.append(15, "07:30-08:00");
        timeRange.append(16, "08:00-08:30");
        timeRange.append(17, "08:30-09:00");
        timeRange.append(18, "09:00-09:30");
        timeRange.append(19, "09:30-10:00");
        timeRange.append(20, "10:00-10:30");
        timeRange.append(21, "10:30-11:00");
        timeRange.append(22, "11:00-11:30");
        timeRange.append(23, "11:30-12:00");
        timeRange.append(24, "12:00-12:30");
        timeRange.append(25, "12:30-13:00");
        timeRange.append(26, "13:00-13:30");
        timeRange.append(27, "13:30-14:00");
        timeRange.append(28, "14:00-14:30");
        timeRange.append(29, "14:30-15:00");
        timeRange.append(30, "15:00-15:30");
        timeRange.append(31, "15:30-16:00");
        timeRange.append(32, "16:00-16:30");
        timeRange.append(33, "16:30-17:00");
        timeRange.append(34, "17:00-17:30");
        timeRange.append(35, "17:30-18:00");
        timeRange.append(36, "18:00-18:30");
        timeRange.append(37, "18:30-19:00");
        timeRange.append(38, "19:00-19:30");
        timeRange.append(39, "19:30-20:00");
        timeRange.append(40, "20:00-20:30");
        timeRange.append(41, "20:30-21:00");
        timeRange.append(42, "21:00-21:30");
        timeRange.append(43, "21:30-22:00");
        timeRange.append(44, "22:00-22:30");
        timeRange.append(45, "22:30-23:00");
        timeRange.append(46, "23:00-23:30");
        timeRange.append(47, "23:30-24:00");
    }

    /**
     * Plain int codes 0 to 2 rather than an enum, so nothing stops other int values from being
     * passed where a state is expected.
     */
    public static interface ArchiveState {
        public static final int UN_RECORD = 0;
        public static final int HAS_RECORD = 1;
        public static final int COMPLETE = 2;
    }
}
