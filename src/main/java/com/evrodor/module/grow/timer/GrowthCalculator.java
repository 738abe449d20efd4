package com.evrodor.module.grow.timer;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.vo.Child;

import java.util.Calendar;
import java.util.Date;

/**
 * Corrected age of preterm children: a child born before 37 weeks of gestation is measured from
 * the day it would have reached 40 weeks, so its birthday moves forward by the missing weeks. A
 * gestational week of 0 means unknown and counts as term.
 */
public class GrowthCalculator {
    private static final String BIRTHDAY_PATTERN = "yyyy-MM-dd";
    private static final int PRETERM_WEEKS = 37;
    private static final int TERM_WEEKS = 40;

    private static final GrowthCalculator INSTANCE = new GrowthCalculator();

    public static GrowthCalculator getInstance() {
        return INSTANCE;
    }

    public boolean isPreterm(Child child) {
        int week = child.getGestationalWeek();
        return week > 0 && week < PRETERM_WEEKS;
    }

    /** The birthday the growth charts count from ("yyyy-MM-dd"): corrected for a preterm child. */
    public String getEffectiveBirthday(Child child) {
        if (!isPreterm(child)) {
            return child.getBirthday();
        }
        Date birthday = DateUtils2.parseDate(child.getBirthday(), BIRTHDAY_PATTERN);
        if (birthday == null) {
            return child.getBirthday();
        }
        return DateUtils2.formatDate(correct(birthday, child.getGestationalWeek()), BIRTHDAY_PATTERN);
    }

    /** Age today; for a preterm child the corrected age followed by label. */
    public String getAgeText(Child child, String label) {
        if (!isPreterm(child)) {
            return child.getAge();
        }
        Date birthday = DateUtils2.parseDate(child.getBirthday(), BIRTHDAY_PATTERN);
        if (birthday == null) {
            return child.getAge();
        }
        return DateUtils2.getAge(correct(birthday, child.getGestationalWeek()), new Date()) + label;
    }

    private Date correct(Date birthday, int gestationalWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        calendar.add(Calendar.DAY_OF_YEAR, (TERM_WEEKS - gestationalWeek) * 7);
        return calendar.getTime();
    }
}
