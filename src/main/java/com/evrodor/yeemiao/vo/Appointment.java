/*
 * Models one vaccination appointment held in memory and mirrored into a per-child SP store under
 * the KEY_ constants. initAppointment loads it from that store, update copies another appointment
 * in and writes every field back, cancel writes only the new status, and clear wipes fields and
 * keys. An appointment counts as present only when appointmentId, date and the hh slot index are
 * all set, and the time helpers build on the slot string from Constants.timeRange.
 */
package com.evrodor.yeemiao.vo;

import com.evrodor.yeemiao.Constants;
import com.evrodor.yeemiao.SP;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.VaccineUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Appointment implements Serializable {

    /**
     *  提供区分是二维码还是条形码
     */
    public static final int BAR_CODE = 0;
    public static final int QR_CODE = 1;
    /**
     * NO_CODE is the default for codeType; isAppointmentTimeOverdue tests codeType only against 0,
     * the BAR_CODE value, and gives every other value, QR_CODE and NO_CODE included, the longer
     * grace period.
     */
    public static final int NO_CODE = -1;

    /**
     * initAppointment, update and clear must keep using this same set of keys, or saved fields
     * would be lost or left behind.
     */
    public static final String KEY_ID = "appointment_id";
    public static final String KEY_DATE = "appointment_date";
    public static final String KEY_VACCINE_DATE = "appointment_vaccine_date";
    public static final String KEY_STATUS = "appointment_status";
    public static final String KEY_HH = "appointment_hh";
    public static final String KEY_QR_STR = "appointment_qr_str";
    public static final String KEY_CODE_TYPE = "appointment_code_type";
    public static final String KEY_CHILD_ID = "appointment_child_id";
    public static final String KEY_HOSPITAL_ID = "appointment_hospital_id";
    public static final String KEY_HOSPITAL_NAME = "appointment_hospital_name";

    public long appointmentId = -1;
    public String date;
    public int status = -1;
    public int hh = -1;
    public String qrstr;
    public int codeType = NO_CODE;
    public long childId = -1;
    public long hospitalId = -1;
    public String refDate;
    public String hospitalName;
    public String createTime;


    public String getRangeTime() {
        return Constants.timeRange.get(hh);
    }

    public String getDayRangeTime() {
        return String.format("%1$s %2$s", TimeUtils.format(date, "yyyy-MM-dd", "MM月dd日"), Constants.timeRange.get(hh));
    }

    public Date getAppointmentStartTime() {
        if (hh == -1 || date == null) {
            return null;
        }
        // Takes the yyyy-MM-dd part of date and the first five characters of the slot, so the slot
        // must start with an HH:mm time; for a slot 08:00-09:00 this yields the date at 08:00.
        return TimeUtils.parse(date.substring(0, 10) + " " + getRangeTime().substring(0, 5), "yyyy-MM-dd HH:mm");
    }

    public Date getAppointmentEndTime() {
        if (hh == -1 || date == null) {
            return null;
        }
        // Characters 6 to 10 of the slot are taken as the end time, so for 08:00-09:00 this yields
        // 09:00.
        return TimeUtils.parse(date.substring(0, 10) + " " + getRangeTime().substring(6, 11), "yyyy-MM-dd HH:mm");
    }

    public String getDate() {
        if (date == null) {
            return date;
        }
        // Keeps only the first ten characters, the yyyy-MM-dd part, so a stored value with a time
        // appended still reads as a plain date.
        if (date.length() >= 10) {
            return date.substring(0, 10);
        }
        return date;
    }

    public boolean isEffective() {
        if (!isExist() || status != 1) {
            return false;
        }
        // The date is parsed with the day-only pattern and compared with the calendar after
        // TimeUtils.resetDay; the appointment stays effective when its instant is not earlier than
        // that calendar's.
        Date appointment = TimeUtils.parse(date, "yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        TimeUtils.resetDay(calendar);
        if (appointment.getTime() < calendar.getTime().getTime()) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isMathInoculateDate(String inoculateDate) {
        // Only statuses 1, 2 and 5 can match. A refDate longer than ten characters is cut to its
        // date part before it is compared with inoculateDate, which must not be null here.
        if (isExist() && (status == 1 || status == 2 || status == 5) && refDate != null) {
            if (refDate.length() > 10) {
                return inoculateDate.equals(refDate.substring(0, 10));
            } else {
                return inoculateDate.equals(refDate);
            }
        } else {
            return false;
        }


    }

    public boolean isExist() {
        return appointmentId != -1 && date != null && hh != -1;
    }

    public boolean equal(String inoculateDate) {
        if (inoculateDate != null && date != null && date.length() >= 10 && inoculateDate.equals(date.substring(0, 10)) && appointmentId != -1 && hh != -1) {
            return true;
        } else {
            return false;
        }
    }

    public int getLeftDays() {
        return VaccineUtils.calLeftDays(date);
    }

    public boolean isAppointmentTimeOverdue() {
        // 存在预约,预约时间信息
        if (appointmentId != -1 && date != null && hh != -1) {
            long endAppointmentTimeLong = getAppointmentEndTime().getTime();
            long timeNow = System.currentTimeMillis();
            // 条形码
            if (codeType == 0) {
                // Code type 0 gets a one-minute grace after the slot ends, and every other type
                // gets sixteen minutes. With an end of 09:00, a barcode appointment is overdue
                // from just after 09:01 and the rest from just after 09:16.
                if (timeNow - endAppointmentTimeLong > 60 * 1000) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (timeNow - endAppointmentTimeLong > 16 * 60 * 1000) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public void cancel(SP childSP) {
        // Only the status is changed and stored; the other saved fields stay, so isExist still
        // holds after cancelling.
        status = 4;
        childSP.putInt(Appointment.KEY_STATUS, status);
    }

    public void initAppointment(SP childSP) {
        long appointmentId = childSP.getLong(Appointment.KEY_ID, -1);
        String date = childSP.getString(Appointment.KEY_DATE, null);
        int hh = childSP.getInt(Appointment.KEY_HH, -1);
        // When any of the three identifying values is missing, only appointmentId is reset, which
        // is enough for isExist to report false; other fields keep whatever they held.
        if (appointmentId == -1 || date == null || hh == -1) {
            this.appointmentId = -1;
        } else {
            this.appointmentId = appointmentId;
            this.date = date;
            this.hh = hh;
            this.status = childSP.getInt(Appointment.KEY_STATUS, -1);
            this.qrstr = childSP.getString(Appointment.KEY_QR_STR, null);
            this.codeType = childSP.getInt(Appointment.KEY_CODE_TYPE, -1);
            this.childId = childSP.getLong(Appointment.KEY_CHILD_ID, -1);
            this.hospitalId = childSP.getLong(Appointment.KEY_HOSPITAL_ID, -1);
            this.refDate = childSP.getString(Appointment.KEY_VACCINE_DATE, null);
            this.hospitalName = childSP.getString(Appointment.KEY_HOSPITAL_NAME, null);
        }
    }

    public void update(Appointment appointment, SP childSP) {
        this.appointmentId = appointment.appointmentId;
        this.date = appointment.date;
        this.hh = appointment.hh;
        this.qrstr = appointment.qrstr;
        this.codeType = appointment.codeType;
        this.status = appointment.status;
        this.childId = appointment.childId;
        this.hospitalId = appointment.hospitalId;
        this.refDate = appointment.refDate;
        this.hospitalName = appointment.hospitalName;
        if (childSP != null) {
            childSP.putString(Appointment.KEY_DATE, appointment.date);
            childSP.putLong(Appointment.KEY_ID, appointment.appointmentId);
            childSP.putInt(Appointment.KEY_STATUS, appointment.status);
            childSP.putInt(Appointment.KEY_HH, appointment.hh);
            childSP.putString(Appointment.KEY_QR_STR, appointment.qrstr);
            childSP.putInt(Appointment.KEY_CODE_TYPE, appointment.codeType);
            childSP.putLong(Appointment.KEY_CHILD_ID, appointment.childId);
            childSP.putLong(Appointment.KEY_HOSPITAL_ID, appointment.hospitalId);
            childSP.putString(Appointment.KEY_VACCINE_DATE, appointment.refDate);
            childSP.putString(Appointment.KEY_HOSPITAL_NAME, appointment.hospitalName);
        }
    }

    public void clear(SP childSP) {
        // status, qrstr and codeType keep their in-memory values while their stored keys are
        // removed; isExist still turns false because the id, date and hh are reset.
        this.appointmentId = -1;
        this.hh = -1;
        this.date = null;
        this.childId = -1;
        this.hospitalId = -1;
        this.refDate = null;
        this.hospitalName = null;
        if (childSP != null) {
            childSP.remove(Appointment.KEY_DATE);
            childSP.remove(Appointment.KEY_ID);
            childSP.remove(Appointment.KEY_STATUS);
            childSP.remove(Appointment.KEY_HH);
            childSP.remove(Appointment.KEY_QR_STR);
            childSP.remove(Appointment.KEY_CODE_TYPE);
            childSP.remove(Appointment.KEY_CHILD_ID);
            childSP.remove(Appointment.KEY_HOSPITAL_ID);
            childSP.remove(Appointment.KEY_VACCINE_DATE);
            childSP.remove(Appointment.KEY_HOSPITAL_NAME);
        }
    }

    public static class ExtraInfo implements Serializable {
        public String childId;
        public String childName;
        public int childGender;
        public String childCode;
        public String birthday;
        public String userMobile;
        public String immunityCard;
    }
}
