/*
 * Wraps a stored appointment row with status, code-type and cancel-source constants, and with
 * derived time checks. fill copies server fields onto this object. Every time helper reads
 * getDate, which is cut to its yyyy-MM-dd part, joins it with an HH:mm start or end time, and
 * parses the result through DateUtils2. Existence needs a real id, a date and an hour slot, and
 * the effectiveness and overdue checks build on that test. The vaccine list is held apart from the
 * row fields.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.db.DBAppointment;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Appointment extends DBAppointment {

    /**
     * Status values stored in the status field; isEffective accepts only APPOINTED and
     * TAKE_A_NUMBER.
     */
    public static final int WAITING = 0;  // 预约状态：等待接种
    public static final int APPOINTED = 1;// 预约状态：已成功
    public static final int FAILED = 2;// 预约状态：预约接种失败
    public static final int TAKE_A_NUMBER = 3;//预约状态：已取号
    public static final int CANCELED = 4;//预约状态：已取消
    public static final int FINISHED = 5;//预约状态：已接种
    public static final int EXPIRED = 6;//预约状态：已过期
    /**
     * How the hospital code was entered; isAppointmentTimeOverdue gives BAR_CODE a shorter grace
     * period than any other value.
     */
    public static final int NO_CODE = -1;//手动输入医院码
    public static final int BAR_CODE = 0;//条形码扫描
    public static final int QR_CODE = 1;//二维码扫描

    public static final int CANCEL_TYPE_USER = 1;//取消来源：用户
    public static final int CANCEL_TYPE_DOCTORS = 2;//取消来源：医生

    public static class ExtraInfo implements Serializable {
        public String userMobile;

        public String childId;

        public String childName;

        public String immunityCard;

        public String birthday;

        public int childGender;

        public String childCode;

    }


    /**
     * Vaccines booked with this appointment; fill does not touch it, so it stays null until
     * setVaccList is called.
     */
    private List<DBAppointmentVaccine> vaccList;

    /**
     * 填充数据服务器下发数据
     *
     * @param db
     */
    public void fill(DBAppointment db) {
        // Copies the sixteen row fields one by one; vaccList is left as it is, so a caller that
        // needs it must set it separately.
        setAppointmentId(db.getAppointmentId());
        setDate(db.getDate());
        setHh(db.getHh());
        setQrstr(db.getQrstr());
        setCodeType(db.getCodeType());
        setStatus(db.getStatus());
        setChildId(db.getChildId());
        setHospitalId(db.getHospitalId());
        setRefDate(db.getRefDate());
        setHospitalName(db.getHospitalName());
        setAppointmentCode(db.getAppointmentCode());
        setIsShowVacc(db.getIsShowVacc());
        setCanAppointmentNext(db.getCanAppointmentNext());
        setCancelType(db.getCancelType());
        setCancelDesc(db.getCancelDesc());
        setTakeNum(db.getTakeNum());

    }

    /**
     * The server flags are ints, and only the value 1 reads as true; 0 or any other value reads as
     * false.
     */
    public boolean isShowVaccine() {
        return getIsShowVacc() == 1;
    }

    public boolean isTodayCanAppointmentNext() {
        return getCanAppointmentNext() == 1;
    }

    /**
     * True once the current clock reaches the parsed start time; with no usable date the start is
     * null and the result is false.
     */
    public boolean isTimeUp() {
        Date startDate = getAppointmentStartTime();
        if (startDate != null) {
            return System.currentTimeMillis() >= getAppointmentStartTime().getTime();
        }
        return false;
    }

    /**
     * Joins the trimmed date with the superclass display time as "yyyy-MM-dd <displayTime>"; a
     * missing or short date yields an empty string rather than null.
     */
    public String getAppointmentDisplayDateTime() {
        String dateTime = getDate();
        if (dateTime != null && dateTime.length() >= 10) {
            dateTime = String.format("%1$s %2$s", dateTime.substring(0, 10), this.getDisplayTime());
        } else {
            dateTime = "";
        }
        return dateTime;
    }


    /**
     * With a start time the string is parsed as yyyy-MM-dd HH:mm, and without one the date alone
     * is parsed with the yyyy-MM-dd pattern; the result is null when the date is missing or
     * shorter than ten characters.
     */
    public Date getAppointmentStartTime() {
        String datatime = getDate();
        if (datatime == null || datatime.length() < 10) {
            return null;
        }
        if (getStartTime() != null) {
            datatime = String.format("%1$s %2$s", datatime.substring(0, 10), getStartTime());

            return DateUtils2.parseDate(datatime, "yyyy-MM-dd HH:mm");
        } else {
            datatime = datatime.substring(0, 10);
            return DateUtils2.parseDate(datatime, "yyyy-MM-dd");
        }
    }

    /**
     * Mirror of getAppointmentStartTime using the end time; isAppointmentTimeOverdue measures its
     * grace period from this value.
     */
    public Date getAppointmentEndTime() {
        String datatime = getDate();
        if (datatime == null || datatime.length() < 10) {
            return null;
        }
        if (getEndTime() != null) {
            datatime = String.format("%1$s %2$s", datatime.substring(0, 10), getEndTime());

            return DateUtils2.parseDate(datatime, "yyyy-MM-dd HH:mm");
        } else {
            datatime = datatime.substring(0, 10);
            return DateUtils2.parseDate(datatime, "yyyy-MM-dd");
        }

    }

    /**
     * Trims any stored date longer than ten characters to its first ten, so a value carrying a
     * time suffix reads as plain yyyy-MM-dd; null passes through unchanged. Every date helper in
     * this class relies on this trimming.
     */
    @Override
    public String getDate() {
        String date = super.getDate();
        if (date == null) {
            return date;
        }

        if (date.length() >= 10) {
            date = date.substring(0, 10);
        }
        return date;
    }

    public String getFormatAppointmentCode() {
        return formatCode(getAppointmentCode());
    }

    public String getFormatTakeNumCode() {
        return formatCode(getTakeNum());
    }

    /**
     * Inserts a space after every four characters. For a 12-character code: i=3 inserts at index
     * 4; then i=8 inserts at index 9, which is already shifted by the first space; then i=13 ends
     * the loop. The result is three groups of four. Null becomes an empty string.
     */
    public static String formatCode(String code) {
        if (code == null) {
            return "";
        }
        int length = code.length();
        StringBuilder sb = new StringBuilder(code);
        // 每4位插入一个空格，插入后的下标顺延一位
        for (int i = 3; i < length; i += 4) {
            sb.insert(++i, " ");
        }
        return sb.toString();
    }

    /**
     * 返回是否是未过期预约
     *
     * @return
     */
    public boolean isEffective() {
        // Only appointments that exist and are confirmed or already numbered count. Their date
        // must also not fall before a Calendar for now that has gone through
        // DateUtils2.clearTimeOfDay.
        if (isExist() && (getStatus() == APPOINTED || getStatus() == TAKE_A_NUMBER)) {
            Date ds = DateUtils2.parseDate(date, "yyyy-MM-dd");
            if (ds == null) {
                return false;
            }
            Calendar c = Calendar.getInstance();
            DateUtils2.clearTimeOfDay(c);
            return ds.getTime() >= c.getTime().getTime();
        }
        return false;
    }

    /**
     * 判断预约是否存在
     *
     * @return
     */
    public boolean isExist() {
        return getAppointmentId() != -1L && this.getDate() != null && this.getHh() != -1;
    }

    /**
     * 是否过期
     *
     * @return
     */
    public boolean isAppointmentTimeOverdue() {
        // Same existence test as isExist, so a missing appointment is never reported as overdue.
        long id = this.getAppointmentId();
        if (id == -1L || this.getDate() == null || this.getHh() == -1) {
            return false;
        }
        Date endDate = getAppointmentEndTime();
        if (endDate == null) {
            return false;
        }
        long neid = endDate.getTime();
        long curt = System.currentTimeMillis();
        // Grace period after the end time: a bar-code appointment is overdue after more than 60
        // 000 ms, and any other only after 16 minutes (960 000 ms). For example, 90 seconds past
        // the end makes a bar-code appointment overdue but not a QR one.
        if (getCodeType() == BAR_CODE) {
            return curt - neid > 60 * 1000;
        } else {
            return curt - neid > 16 * 60 * 1000;
        }
    }


    public List<DBAppointmentVaccine> getVaccList() {
        return vaccList;
    }

    public void setVaccList(List<DBAppointmentVaccine> vaccList) {
        this.vaccList = vaccList;
    }
}
