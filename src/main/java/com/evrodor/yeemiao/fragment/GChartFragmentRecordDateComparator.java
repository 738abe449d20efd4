/*
 * Orders growth records by ascending date, parsing each record's date string in year-month-day
 * form on every comparison.
 */
package com.evrodor.yeemiao.fragment;

import com.evrodor.module.base.model.db.DBGrowthData;
import com.evrodor.yeemiao.util.DateUtils;

import java.util.Comparator;
import java.util.Date;

class GChartFragmentRecordDateComparator implements Comparator<DBGrowthData> {
    final GChartFragment fragment;

    GChartFragmentRecordDateComparator(GChartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(DBGrowthData item1, DBGrowthData item2) {
        Date date1 = DateUtils.parseDate(item1.getDate(), "yyyy-MM-dd");
        Date date2 = DateUtils.parseDate(item2.getDate(), "yyyy-MM-dd");
        // Compares the millisecond values rather than subtracting them, so a long difference is
        // never narrowed to an int; equal dates give 0.
        if(date1.getTime() > date2.getTime()) {
            return 1;
        }

        if(date1.getTime() < date2.getTime()) {
            return -1;
        }

        return 0;
    }
}
