/*
 * Holds one logged care event of a child, identified by id and ordered by sortTime, plus nested
 * payload types for each kind of log such as feeding, pumping, sleep or play, diapers, medicine,
 * measurements and expenses. Three payloads offer fill to copy every field from another instance,
 * and WeightAndHeightAndHead turns a stored head value into display text.
 */
package com.evrodor.module.base.model.vo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evrodor.common.util.NumberFormatUtils;

import java.io.Serializable;

public class GrowStatisticRecord implements Serializable, Comparable<GrowStatisticRecord> {

    private static final long serialVersionUID = 7948699765195130292L;

    public long id;

    public String typeDesc;

    public String imgUrl;

    public long logId;//记录id

    public String sortTime; //排序时间
    public int typeCode;//事件类型
    public String extra;//文言

    @Override
    public int hashCode() {
        // Only the low 32 bits of id feed the hash; equals below still compares all 64 bits, so
        // the pair stays consistent.
        return (int) id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GrowStatisticRecord) {
            return id == ((GrowStatisticRecord) o).id;
        }

        return super.equals(o);
    }

    /**
     * Sorts by sortTime string comparison, with a null sortTime last. Two null sortTimes compare
     * as equal.
     */
    @Override
    public int compareTo(@NonNull GrowStatisticRecord t) {
        if (sortTime == null) {
            return t.sortTime == null ? 0 : 1;
        }
        if (t.sortTime == null) {
            return -1;
        }
        // Lexicographic comparison; fixed-width times sort chronologically, otherwise "9:00" sorts
        // after "10:00" because '9' is greater than '1'.
        return sortTime.compareTo(t.sortTime);
    }

    public static class BottleMilk implements Serializable {
        private static final long serialVersionUID = -8885043017512669440L;
        public String beginTime;
        public int total;
        public String remark;
    }

    public static class Milking implements Serializable {
        private static final long serialVersionUID = -4876642010416577500L;
        public String beginTime;
        /**
         * The three durations start at -1 instead of 0, so a freshly built Milking can be told
         * apart from one whose durations were set to 0.
         */
        public long leftTimeLen = -1;
        public long rightTimeLen = -1;
        public long totalTime = -1;

        public int leftSum;
        public int rightSum;
        public int total;

        public int model;
        public String remark;

        /**
         * Copies all nine fields from milking into this instance; a null argument throws
         * NullPointerException, and the String references are shared, not cloned.
         */
        public void fill(Milking milking) {
            this.beginTime = milking.beginTime;
            this.leftTimeLen = milking.leftTimeLen;
            this.rightTimeLen = milking.rightTimeLen;
            this.totalTime = milking.totalTime;
            this.leftSum = milking.leftSum;
            this.rightSum = milking.rightSum;
            this.total = milking.total;
            this.model = milking.model;
            this.remark = milking.remark;
        }
    }

    public static class RecipeFeeding implements Serializable {
        private static final long serialVersionUID = -1496355798677396268L;
        public String beginTime;
        public int total;
        public String assistedFood;
        public String remark;
    }

    public static class SleepAndPlay implements Serializable {
        private static final long serialVersionUID = -4222115375141502862L;
        public String beginTime;
        public String endTime;
        /**
         * total starts at -1, not 0, until it is set or copied in.
         */
        public long total = -1;

        public int model;
        public String remark;

        /**
         * Overwrites all five fields with the values from playing; passing null throws
         * NullPointerException.
         */
        public void fill(SleepAndPlay playing) {
            this.model = playing.model;
            this.beginTime = playing.beginTime;
            this.endTime = playing.endTime;
            this.total = playing.total;
            this.remark = playing.remark;
        }
    }

    public static class BreastMilk implements Serializable {
        private static final long serialVersionUID = 3967397398563033261L;
        public String beginTime;
        /**
         * The left, right and total durations default to -1 rather than 0 until assigned.
         */
        public long leftTimeLen = -1;
        public long rightTimeLen = -1;
        public long total = -1;

        public int beginSide;
        public int endSide;

        public int model;
        public String remark;

        /**
         * Copies all eight fields from feeding one by one, so later changes to feeding do not
         * affect this object.
         */
        public void fill(BreastMilk feeding) {
            this.leftTimeLen = feeding.leftTimeLen;
            this.rightTimeLen = feeding.rightTimeLen;
            this.total = feeding.total;
            this.beginSide = feeding.beginSide;
            this.endSide = feeding.endSide;
            this.beginTime = feeding.beginTime;
            this.model = feeding.model;
            this.remark = feeding.remark;
        }
    }

    public static class Diaper implements Serializable {
        private static final long serialVersionUID = -8964414483795290476L;
        public String beginTime;
        public String remark;
    }

    public static class Medicine implements Serializable {
        private static final long serialVersionUID = 9123894687748924120L;
        public String dosage;
        public String drugName;
        public String recordsTime;
        public String remark;
    }

    public static class WeightAndHeight implements Serializable {
        private static final long serialVersionUID = 3753722630156431731L;
        public String recordsTime;
        public int total;
        public String remark;
    }

    public static class WeightAndHeightAndHead implements Serializable {
        /**
         * Returned in place of a number when the head value is missing.
         */
        public static final String DEFAULT_LABEL = "—";
        private static final long serialVersionUID = -8807842585690520130L;
        public String recordsTime;
        public String weight;
        public String height;
        public String headCircumference;
        public String remark;

        /**
         * Turns a stored head value into display text by dividing by ten: "452" parses to 452.0,
         * becomes 45.2, and goes to NumberFormatUtils.formatDecimal.
         */
        public static String getHeadCircumferenceString(String headCircumference) {
            String extra;
            // TextUtils.isEmpty is true for both null and "", so either case yields DEFAULT_LABEL.
            if (!TextUtils.isEmpty(headCircumference)) {
                double head = 0;
                try {
                    head = Double.parseDouble(headCircumference);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                extra = String.format("%1$s", NumberFormatUtils.formatDecimal(head / 10d));
            } else {
                extra = DEFAULT_LABEL;
            }
            return extra;
        }
    }

    public static class Expense implements Serializable {
        private static final long serialVersionUID = 1176837245133089169L;
        public String recordsTime;
        public double amount;
        public String remark;
    }
}
