/*
 * A lazily created singleton over the nation table, reached through DBFactory's shared DAO
 * session. Its constructor seeds the table when count() is zero, parsing a built-in list of
 * comma-separated rows into DBNation records and inserting them in one transaction. After that,
 * name lookup by code and the full listing read the table afresh on each call, with no caching.
 */
package com.evrodor.module.base.model.nation;

import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBNation;
import com.evrodor.module.base.model.db.dao.DBNationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 民族管理器
 */
public class NationManager {


    private static NationManager instance;


    /**
     * Seeding runs inside the constructor, so the first getInstance call pays for the count and
     * any insert.
     */
    private NationManager() {

        DBNationDao nationDao = DBFactory.sharedSessions().getDBNationDao();
        // 如果为0,插入默认的民族数据
        if (nationDao.count() == 0) {
            insertDefaultNations();
        }
    }

    /**
     * 返回对象实例(单例形式)
     *
     * @return NationManager
     */
    public static NationManager getInstance() {
        if (instance == null) {
            instance = new NationManager();
        }
        return instance;
    }


    /**
     * 获取民族名称
     */
    public String getNationName(String code) {
        if (code == null) {
            return null;
        }
        try {
            DBNationDao nationDao = DBFactory.sharedSessions().getDBNationDao();
            // Matches on the code column, not the numeric id. Code "97" returns the 57th seed
            // row's name, while "57" finds no row and yields null.
            DBNation nation = nationDao.queryBuilder().where(DBNationDao.Properties.Code.eq((Object) code)).build().unique();
            if (nation != null) {
                return nation.getName();
            }
        } catch (Exception e) {
            // A failed query is only printed and falls through to null. Null therefore covers a
            // null code, an unknown code and a failed query alike.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有民族
     */
    public List<DBNation> getNations() {
        return loadNations();
    }

    /**
     * Checks again through loadAll before seeding. When rows already exist, it returns them
     * untouched.
     */
    private List<DBNation> insertDefaultNations() {
        List<DBNation> list = loadNations();
        if (list == null || list.size() == 0) {
            NationSeedData seedData = new NationSeedData();
            list = new ArrayList<>();
            for (int i = 0; i < seedData.NATIONS_DATA.length; i++) {
                // Each row splits into exactly five fields because no field contains a comma. For
                // the first row, data[0] is "1" (id 1) and data[1] is "01" (code). A malformed
                // number would throw here, outside the try, and abort the constructor.
                String[] data = seedData.NATIONS_DATA[i].split(SEPARATOR);
                DBNation nation = new DBNation(Long.parseLong(data[0].trim()),
                        data[1].trim(),
                        data[2].trim(),
                        Integer.parseInt(data[3].trim()),
                        data[4].trim());
                list.add(nation);
            }

            try {
                // Writes the whole parsed list in a single transaction.
                DBFactory.sharedSessions().getDBNationDao().insertOrReplaceInTx(list);
            } catch (Exception e) {
                // A failed insert is only printed, and the parsed list is still returned even
                // though it was not stored.
                e.printStackTrace();
            }
        }
        return list;
    }

    private List<DBNation> loadNations() {
        // Returns every row, and getNations hands this list out directly.
        return DBFactory.sharedSessions().getDBNationDao().loadAll();
    }

    private static final String SEPARATOR = ",";


    private static class NationSeedData {
        /**
         * Holds 58 rows, each with an id, a code, a name, an integer and a timestamp. Ids run from
         * 1 to 58. Codes match ids through 56 and then jump to 97 and 98.
         */
        public String[] NATIONS_DATA = {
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
                "20,20,僳僳族,20,2016-08-08 16:34:14",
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
                "58,98,外国血统中籍,58,2016-08-08 16:34:14"};
    }

}
