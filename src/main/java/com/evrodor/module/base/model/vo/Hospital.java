/*
 * Wraps a hospital row from the local database as a view object. The constructor copies the row's
 * columns and parses its picture JSON. The settings row and the vaccine and child-care work-day
 * lists are loaded lazily through DAOs, keyed by id, on the first get. Feature checks such as
 * appointment or switching read the settings row and return false or a default when it is absent.
 * The static getWorkDateString, with the WorkDayUtil helpers, turns work-day rows into a readable
 * schedule string grouped by date type and service time. Equality and hashing follow the id.
 */
package com.evrodor.module.base.model.vo;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBHospital;
import com.evrodor.module.base.model.db.DBHospitalSetting;
import com.evrodor.module.base.model.db.DBWorkDay;
import com.evrodor.module.base.model.db.dao.DBWorkDayDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 医院信息
 */
public class Hospital extends DBHospital {

    // 序列化号
    private static final long serialVersionUID = -2995034661179381802L;

    /**
     * 医院的轮播图图片结构
     */
    private String[] homePagePictureList;
    /**
     * 医院宣传图片结构
     */
    private List<HospitalPublicityPhoto> publicityPictureList;
    /**
     * Cached results of the lazy DAO loads. Each isInit flag below marks that a load was tried, so
     * a null result or a failed query is not retried on later calls.
     */
    private List<DBWorkDay> workingDays;
    private List<DBWorkDay> childCareDays;
    private DBHospitalSetting setting;
    private boolean isInitSetting;
    private boolean isInitWorkingDays;
    private boolean isInitChildCareDays;

    /**
     * Copies columns from src instead of keeping it. The setting and work days are not copied;
     * they are fetched later by id.
     */
    public Hospital(DBHospital src) {
        fill(src);
    }

    public DBHospitalSetting getSetting() {
        if (setting == null) {
            // The flag is set before the query, so even when load throws or finds nothing, the
            // database is queried at most once per instance.
            if (!isInitSetting) {
                isInitSetting = true;
                try {
                    setting = DBFactory.sharedSessions().getDBHospitalSettingDao().load(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A value supplied through setSetting counts as initialised.
            isInitSetting = true;
        }
        return setting;
    }

    /**
     * Replaces the cached settings but leaves isInitSetting unchanged. Passing null after a load
     * was tried makes getSetting return null without querying again.
     */
    public void setSetting(DBHospitalSetting setting) {
        this.setting = setting;
    }

    public void setWorkingDays(List<DBWorkDay> workingDays) {
        this.workingDays = workingDays;
    }

    public List<DBWorkDay> getWorkingDays() {
        if (workingDays == null) {
            if (!isInitWorkingDays) {
                isInitWorkingDays = true;
                try {
                    // Selects only this hospital's rows of type WORKINGDAY_TYPE_VACCINE (1).
                    // Child-care rows live in the same table under type 2.
                    workingDays = DBFactory.sharedSessions().getDBWorkDayDao().queryBuilder()
                            .where(DBWorkDayDao.Properties.HospitalId.eq(id),
                                    DBWorkDayDao.Properties.Type.eq(Hospital.WORKINGDAY_TYPE_VACCINE)).list();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            isInitWorkingDays = true;
        }
        return workingDays;
    }

    public String getVaccinatedDateString() {
        return getWorkDateString(getWorkingDays(), false);
    }

    public String getVaccinatedDateString(boolean needTagPhoneNumber) {
        return getWorkDateString(getWorkingDays(), needTagPhoneNumber);
    }

    public void setChildCareDays(List<DBWorkDay> childCareDays) {
        this.childCareDays = childCareDays;
    }

    public List<DBWorkDay> getChildCareDays() {
        if (childCareDays == null) {
            if (!isInitChildCareDays) {
                isInitChildCareDays = true;
                try {
                    childCareDays = DBFactory.sharedSessions().getDBWorkDayDao().queryBuilder()
                            .where(DBWorkDayDao.Properties.HospitalId.eq(id),
                                    DBWorkDayDao.Properties.Type.eq(Hospital.WORKINGDAY_TYPE_CHILD_CARE)).list();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            isInitChildCareDays = true;
        }
        return childCareDays;
    }

    public String getChildCareDateString(boolean needTagPhoneNumber) {
        return getWorkDateString(getChildCareDays(), needTagPhoneNumber);
    }

    /**
     * Deprecated in favour of the feature checks below, which read the settings row instead of
     * this copied column.
     */
    @Deprecated
    @Override
    public int getIsAppointment() {
        return super.getIsAppointment();
    }

    @Deprecated
    @Override
    public int getIsDigital() {
        return super.getIsDigital();
    }

    @Deprecated
    @Override
    public int getIsVccInventory() {
        return super.getIsVccInventory();
    }

    @Deprecated
    @Override
    public int getIsSwitch() {
        return super.getIsSwitch();
    }

    @Deprecated
    @Override
    public int getIsPayment() {
        return super.getIsPayment();
    }

    public boolean makeAppointmentable() {
        DBHospitalSetting setting = getSetting();
        return setting != null && setting.getIsAppoint() == 1;
    }

    public boolean switchable() {
        DBHospitalSetting setting = getSetting();
        return setting != null && setting.getIsSwitch() == 1;
    }

    public int getPaymentType() {
        DBHospitalSetting setting = getSetting();
        // -1 signals that no settings row could be loaded. Otherwise the stored isPayment value is
        // passed through unchanged.
        return setting != null ? setting.getIsPayment() : -1;
    }

    /**
     * @return 是否开启疫苗库存展示
     */
    public boolean isOpenVaccineInventory() {
        DBHospitalSetting setting = getSetting();
        return setting != null && setting.getIsVccInventory() == 1;
    }

    /**
     * @return 是否允许分步预约时选择疫苗
     */
    public boolean isAllowStepAppointmentChooseVaccine() {
        DBHospitalSetting setting = getSetting();
        // The test is inverted: choosing a vaccine is allowed when isSelectedVacc is 0, not 1.
        return setting != null && setting.getIsSelectedVacc() == 0;
    }

    /**
     * @return 是否开启知情同意书
     */
    public boolean isOpenInformedConsent() {
        DBHospitalSetting setting = getSetting();
        return setting != null && setting.getOpInfoConsent() == 1;
    }

    /**
     * @return 是否开启数字门诊
     */
    public boolean isOpenDigitalclinic() {
        DBHospitalSetting setting = getSetting();
        return setting != null && setting.getOpDigitalclinic() == 1;
    }

    /**
     * 下一针计划展示类型
     */
    public int getNextPlanDisplayType() {
        DBHospitalSetting setting = getSetting();
        // Falls back to 0 when settings are missing.
        return setting != null ? setting.getDisplayVaccStatus() : 0;
    }

    /**
     * 是否显示号源数量
     */
    public boolean getIsShowNum(){
        DBHospitalSetting setting = getSetting();
        return setting != null && setting.getIsShowNum() ;
    }

    /**
     * Static helpers that render one DBWorkDay. dateType 1 is day of week and 2 is day of month;
     * any other value is handled as a month period.
     */
    public static class WorkDayUtil {

        final static int TYPE_DAT_OF_MONTH = 2;
        public final static int TYPE_DAY_OF_WEEK = 1;
        public final static int TYPE_MONTH_PERIOD = 3;

        public final static String[] weeks = new String[]{"一", "二", "三", "四", "五", "六", "日"};

        /**
         * Orders work days by dateValue ascending, so weekdays 5, 1, 3 become 1, 3, 5 and the
         * schedule text reads in calendar order.
         */
        static Comparator<DBWorkDay> workDayComparable = (workDay, t1) -> Integer.compare(workDay.getDateValue(), t1.getDateValue());

        static String getChineseDateHeader(DBWorkDay workDay) {
            if (workDay.getDateType() == TYPE_DAY_OF_WEEK) {
                return "每周";
            } else if (workDay.getDateType() == TYPE_DAT_OF_MONTH) {
                return "每月";
            }
            // Any type other than 1 or 2, including TYPE_MONTH_PERIOD, gets this header.
            return "每月逢";
        }

        /**
         * 判断日期是否为该工作日
         */
        public static boolean isWorkDay(DBWorkDay workDay,Date date){
            if(date == null){
                return false;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            if(workDay.getDateType() == TYPE_DAY_OF_WEEK){
                // dateValue uses 1 for Monday through 7 for Sunday, while Calendar uses 1 for
                // Sunday. So value+1 is compared, and 8 wraps to 1: value 1 matches
                // Calendar.MONDAY (2) and value 7 matches Calendar.SUNDAY (1).
                return  cal.get(Calendar.DAY_OF_WEEK) == ((workDay.getDateValue() +1) > 7 ? 1 : (workDay.getDateValue() +1));
            }
            if(workDay.getDateType() == TYPE_DAT_OF_MONTH){
                return  cal.get(Calendar.DAY_OF_MONTH) == workDay.getDateValue();
            }
            // Month-period days match on the last digit of the day of month: value 5 matches the
            // 5th, 15th and 25th, and days 10, 20 and 30 give 0.
            return cal.get(Calendar.DAY_OF_MONTH) % 10  ==  workDay.getDateValue();
        }

        static String getChineseWeekIndex(DBWorkDay workDay) {
            if (workDay.getDateType() == TYPE_DAY_OF_WEEK) {
                // A weekday value outside 1..7 gives an empty index instead of indexing past the
                // array.
                if (workDay.getDateValue() > 7 || workDay.getDateValue() - 1 < 0) {
                    return "";
                }
                return weeks[workDay.getDateValue() - 1];
            }
            // Day-of-month and period values are printed as plain numbers.
            return String.valueOf(workDay.getDateValue());
        }

        static String getServiceTime(DBWorkDay workDay) {
            StringBuilder time = new StringBuilder();
            // Picks the fullest label available: both sessions, morning only, or afternoon only.
            // When only amStart and pmEnd exist, it writes one unlabelled span such as
            // 08:00-17:00; otherwise the result is empty.
            if (!TextUtils.isEmpty(workDay.getAmStart()) && !TextUtils.isEmpty(workDay.getAmEnd()) && !TextUtils.isEmpty(workDay.getPmStart()) && !TextUtils.isEmpty(workDay.getPmEnd())) {
                time.append("上午").append(workDay.getAmStart()).append("-").append(workDay.getAmEnd()).append(",").append("下午").append(workDay.getPmStart()).append("-").append(workDay.getPmEnd());
            } else if (!TextUtils.isEmpty(workDay.getAmStart()) && !TextUtils.isEmpty(workDay.getAmEnd())) {
                time.append("上午").append(workDay.getAmStart()).append("-").append(workDay.getAmEnd());
            } else if (!TextUtils.isEmpty(workDay.getPmStart()) && !TextUtils.isEmpty(workDay.getPmEnd())) {
                time.append("下午").append(workDay.getPmStart()).append("-").append(workDay.getPmEnd());
            } else if (!TextUtils.isEmpty(workDay.getAmStart()) && !TextUtils.isEmpty(workDay.getPmEnd())) {
                time.append(workDay.getAmStart()).append("-").append(workDay.getPmEnd());
            }
            return time.toString();
        }

        static String getChineseDateFooter(int type) {
            if (type == TYPE_DAY_OF_WEEK) {
                return "";
            }
            return "日";
        }
    }

    public static final int WORKINGDAY_TYPE_VACCINE = 1;
    public static final int WORKINGDAY_TYPE_CHILD_CARE = 2;

    /**
     * Two weekday rows with the same hours give, for example, 每周一/三(上午08:00-11:30). Rows are
     * grouped by dateType and each group is sorted by dateValue. Days sharing one service-time
     * string are joined with slashes under a single header, and the time follows in parentheses.
     */
    public static String getWorkDateString(List<DBWorkDay> workDays, boolean needTagPhoneNumber) {
        if (workDays == null || workDays.size() == 0) {
            return "";
        }
        // SparseArray keeps its keys sorted, so weekday groups are written before day-of-month and
        // period groups.
        SparseArray<List<DBWorkDay>> daysMap = new SparseArray<>();
        for (DBWorkDay workDay : workDays) {
            int type = workDay.getDateType();
            List<DBWorkDay> days = daysMap.get(type);
            if (days == null) {
                days = new ArrayList<>();
                daysMap.put(type, days);
            }
            days.add(workDay);
        }
        StringBuilder date = new StringBuilder();

        for (int i = 0; i < daysMap.size(); i++) {
            int type = daysMap.keyAt(i);
            List<DBWorkDay> days = daysMap.valueAt(i);
            Collections.sort(days, WorkDayUtil.workDayComparable);
            // LinkedHashMap keeps time labels in the order first met after sorting, so the
            // earliest day's hours lead.
            LinkedHashMap<String, StringBuilder> timeMap = new LinkedHashMap<>();
            for (DBWorkDay day : days) {
                String time = WorkDayUtil.getServiceTime(day);
                if (time != null) {
                    StringBuilder timeDateStr = timeMap.get(time);
                    if (timeDateStr == null) {
                        timeDateStr = new StringBuilder();
                        timeMap.put(time, timeDateStr);
                        // The header is written once per time group; later days in that group add
                        // only a slash and their index.
                        timeDateStr.append(WorkDayUtil.getChineseDateHeader(day));
                    } else {
                        timeDateStr.append("/");
                    }
                    // For day-of-month rows the footer is repeated for each day, giving for
                    // example 每月5日/15日.
                    timeDateStr.append(WorkDayUtil.getChineseWeekIndex(day)).append(WorkDayUtil.getChineseDateFooter(type));
                }

            }
            int entryIndex = 0;
            int size = timeMap.entrySet().size();
            for (Map.Entry<String, StringBuilder> entry : timeMap.entrySet()) {
                date.append(entry.getValue());
                date.append("(").append(entry.getKey()).append(")");
                // Line breaks go only between time groups of the same date type and never after
                // the last one. When needTagPhoneNumber is false, and between date types, entries
                // are joined directly.
                if (needTagPhoneNumber && entryIndex != size - 1) {
                    date.append("\r\n");
                }

                entryIndex++;
            }
        }
        return date.toString();
    }

    @Override
    public int hashCode() {
        // A Hospital rebuilt from the same row hashes equally. Without an id, the inherited
        // behaviour applies.
        return id == null ? super.hashCode() : id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // With a non-null id, another Hospital matches only if its id is equal; every other case
        // defers to the superclass.
        if (o instanceof Hospital && id != null) {
            return id.equals(((Hospital) o).id);
        }
        return super.equals(o);
    }

    private void fill(DBHospital model) {
        id = model.getId();
        address = model.getAddress();
        name = model.getName();
        lng = model.getLng();
        lat = model.getLat();
        code = model.getCode();
        telephone = model.getTelephone();
        isAppointment = model.getIsAppointment();//是否支持预约
        isDigital = model.getIsDigital();//是否支持数字化门诊
        isPayment = model.getIsPayment();
        sourceType = model.getSourceType();
        isSwitch = model.getIsSwitch();
        regionId = model.getRegionId();
        isVccInventory = model.getIsVccInventory();
        jzrRemark = model.getJzrRemark();
        // Picture columns hold JSON text; each parses to null when it is empty or malformed.
        this.publicityPictureList = getFormatPublicityPicture(model.getPublicityPictures());
        this.homePagePictureList = getFormatHomePagePicture(model.getBannerPagePictures());

    }

    /**
     * 获得轮播图格式化对象
     */
    private String[] getFormatHomePagePicture(String pictureStr) {
        String[] list = null;
        if (!TextUtils.isEmpty(pictureStr)) {
            try {
                // Expects a JSON array of strings. On a parse failure the trace is printed and
                // null is returned.
                list = GsonUtils.fromJsonClass(pictureStr, String[].class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public String getHomePagePictureJsonString() {
        try {
            // Falls back to an empty string if serialisation throws.
            return GsonUtils.toJson2(homePagePictureList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获得宣传图片格式化对象
     */
    private List<HospitalPublicityPhoto> getFormatPublicityPicture(String pictureStr) {
        List<HospitalPublicityPhoto> list = null;
        if (!TextUtils.isEmpty(pictureStr)) {
            try {
                // The anonymous TypeToken subclass keeps the generic List<HospitalPublicityPhoto>
                // type so Gson can build the element objects.
                list = GsonUtils.fromJsonType(pictureStr, new TypeToken<List<HospitalPublicityPhoto>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public String getPublicityPictureJsonString() {
        try {
            return GsonUtils.toJson2(publicityPictureList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String[] getHomePagePictureList() {
        return homePagePictureList;
    }

    public List<HospitalPublicityPhoto> getPublicityPictureList() {
        return publicityPictureList;
    }
}
