/*
 * Keeps the nation (ethnic group) table in the local database and looks names up by code. The
 * first call to getDefault builds the single instance. Its constructor seeds the table from the
 * built-in LocalData rows when the table is empty, and later calls reuse that instance without
 * checking again. Lookups and full listings go to the DAO on every call, so there is no in-memory
 * copy to keep in sync.
 */
package com.evrodor.yeemiao.manager;

import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBNation;
import com.evrodor.module.base.model.db.dao.DBNationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 民族manager
 */
public class NationManager {

    /**
     * 本地民族数据 id,code,name,order,modifyTime
     */
    private static class LocalData {
        /**
         * Each row holds, in fixed order, id, code, name, order and modify time, split by
         * SEPARATE. No field may contain that separator, or the split in loadAllLocalData shifts
         * the fields and a number parse fails.
         */
        public String data[];

        public LocalData(){
            // Id and code match for the first 56 rows but not for the last two; for example, id 57
            // has code "97". Callers must therefore pass the code column, not the id, to
            // getNationName.
            data = new String[] {
                    "1,01,汉族,1,2016-08-08 16:34:14",
                    "2,02,蒙古族,2,2016-08-08 16:34:14",
                    "3,03,回族,3,2016-08-08 16:34:14",
                    "4,04,藏族,4,2016-08-08 16:34:14",
                    "5,05,维吾尔族,5,2016-08-08 16:34:14",
                    "6,06,苗族,6,2016-08-08 16:34:14",
                    "7,07,彝族,7,2016-08-08 16:34:14",
                    "8,08,壮族,8,2016-08-08 16:34:14",
                    "9,09,布依族,9,2016-08-08 16:34:14",
                    "10,10,朝鲜族,10,2016-08-08 16:34:14",
                    "11,11,满族,11,2016-08-08 16:34:14",
                    "12,12,侗族,12,2016-08-08 16:34:14",
                    "13,13,瑶族,13,2016-08-08 16:34:14",
                    "14,14,白族,14,2016-08-08 16:34:14",
                    "15,15,土家族,15,2016-08-08 16:34:14",
                    "16,16,哈尼族,16,2016-08-08 16:34:14",
                    "17,17,哈萨克族,17,2016-08-08 16:34:14",
                    "18,18,傣族,18,2016-08-08 16:34:14",
                    "19,19,黎族,19,2016-08-08 16:34:14",
                    "20,20,傈僳族,20,2016-08-08 16:34:14",
                    "21,21,佤族,21,2016-08-08 16:34:14",
                    "22,22,畲族,22,2016-08-08 16:34:14",
                    "23,23,高山族,23,2016-08-08 16:34:14",
                    "24,24,拉祜族,24,2016-08-08 16:34:14",
                    "25,25,水族,25,2016-08-08 16:34:14",
                    "26,26,东乡族,26,2016-08-08 16:34:14",
                    "27,27,纳西族,27,2016-08-08 16:34:14",
                    "28,28,景颇族,28,2016-08-08 16:34:14",
                    "29,29,柯尔克孜族,29,2016-08-08 16:34:14",
                    "30,30,土族,30,2016-08-08 16:34:14",
                    "31,31,达斡尔族,31,2016-08-08 16:34:14",
                    "32,32,仫佬族,32,2016-08-08 16:34:14",
                    "33,33,羌族,33,2016-08-08 16:34:14",
                    "34,34,布朗族,34,2016-08-08 16:34:14",
                    "35,35,撒拉族,35,2016-08-08 16:34:14",
                    "36,36,毛难族,36,2016-08-08 16:34:14",
                    "37,37,仡佬族,37,2016-08-08 16:34:14",
                    "38,38,锡伯族,38,2016-08-08 16:34:14",
                    "39,39,阿昌族,39,2016-08-08 16:34:14",
                    "40,40,普米族,40,2016-08-08 16:34:14",
                    "41,41,塔吉克族,41,2016-08-08 16:34:14",
                    "42,42,怒族,42,2016-08-08 16:34:14",
                    "43,43,乌孜别克族,43,2016-08-08 16:34:14",
                    "44,44,俄罗斯族,44,2016-08-08 16:34:14",
                    "45,45,鄂温克族,45,2016-08-08 16:34:14",
                    "46,46,崩龙族,46,2016-08-08 16:34:14",
                    "47,47,保安族,47,2016-08-08 16:34:14",
                    "48,48,裕固族,48,2016-08-08 16:34:14",
                    "49,49,京族,49,2016-08-08 16:34:14",
                    "50,50,塔塔尔族,50,2016-08-08 16:34:14",
                    "51,51,独龙族,51,2016-08-08 16:34:14",
                    "52,52,鄂伦春族,52,2016-08-08 16:34:14",
                    "53,53,赫哲族,53,2016-08-08 16:34:14",
                    "54,54,门巴族,54,2016-08-08 16:34:14",
                    "55,55,珞巴族,55,2016-08-08 16:34:14",
                    "56,56,基诺族,56,2016-08-08 16:34:14",
                    "57,97,其他,57,2016-08-08 16:34:14",
                    "58,98,外国血统中籍,58,2016-08-08 16:34:14",
            };
        }
    }

    /**
     * Delimiter used to split each LocalData row into its five fields.
     */
    public static final String SEPARATE = ",";
    private static NationManager defaultManager;

    /**
     * Seeding runs only when the DAO counts zero rows, so a table that already holds any rows,
     * even a partial set, is left as it is.
     */
    private NationManager(){
        DBNationDao dbNationDao = DBFactory.sharedSessions().getDBNationDao();
        long count = dbNationDao.count();
        if (count == 0) loadAllLocalData();
    }

    /**
     * 获取manager的单例
     */
    public static NationManager getDefault(){
        if (defaultManager == null) {
            defaultManager = new NationManager();
        }
        return defaultManager;
    }

    /**
     *  通过民族的code获取民族的名字
     */
    public String getNationName(String code){
        String result = null;
        try {
            if (code != null) {
                // Matches on the code column. When no row has that code, result stays null, and
                // any exception thrown by the query is printed and also yields null.
                DBNation nation = DBFactory.sharedSessions().getDBNationDao().queryBuilder()
                        .where(DBNationDao.Properties.Code.eq(code)).build().unique();
                if (nation != null) {
                    result = nation.getName();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取所有民族数据
     */
    public List<DBNation> loadAll(){
        // Reads the table through loadNationFromDB on each call, in whatever order the DAO's
        // loadAll returns; no sort by the order column is applied here.
        return loadNationFromDB();
    }

    /**
     * 获取本地数据
     */
    private List<DBNation> loadAllLocalData() {
        // Checks again for stored rows before parsing, so calling this when data is present
        // returns the stored rows and inserts nothing.
        List<DBNation> nations = loadNationFromDB();
        if (nations == null || nations.size() == 0) {
            LocalData localData = new LocalData();
            nations = new ArrayList<DBNation>();
            for (int i = 0; i < localData.data.length; i++) {
                String[] arr = localData.data[i].split(SEPARATE);
                // Each field is trimmed, id is parsed as a long and order as an int. A malformed
                // number throws NumberFormatException here, outside the try below.
                nations.add(new DBNation(Long.parseLong(arr[0].trim()),
                        arr[1].trim(),
                        arr[2].trim(),
                        Integer.parseInt(arr[3].trim()),
                        arr[4].trim()));
            }
            try {
                // All rows go in one transaction and replace any row with the same key. On failure
                // the stack trace is printed and the parsed but unsaved list is still returned.
                DBFactory.sharedSessions().getDBNationDao().insertOrReplaceInTx(nations);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return nations;
    }


    /**
     * 获取民族
     */
    private List<DBNation> loadNationFromDB() {
        return DBFactory.sharedSessions().getDBNationDao().loadAll();
    }

}
