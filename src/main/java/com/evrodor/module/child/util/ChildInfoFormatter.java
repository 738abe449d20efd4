/*
 * Static, stateless helpers that turn stored child values into display strings and check one input
 * field; only areaPath reads data, walking region records from RegionDataLoader.
 */
package com.evrodor.module.child.util;

import android.text.TextUtils;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.LunarDate;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.region.RegionDataLoader;

import java.util.Calendar;

/**
 * description：宝宝信息格式化
 *
 */
public class ChildInfoFormatter {

    /**
     * 将顺产剖腹产 转换为文本
     *
     * @param delivery 顺产剖腹产标识
     * @return 字符串
     */
    public static String deliveryModeText(Integer delivery) {
        if (delivery == null) {
            return null;
        }
        // Only 1 and 2 have text; null and any other value give null.
        if (delivery == 1) {
            return "顺产";
        } else if (delivery == 2) {
            return "剖腹产";
        }
        return null;
    }


    /**
     * ageDays 转换为 x周x天
     *
     * @param ageDays 天数
     * @return 字符串
     */
    public static String ageInWeeksAndDays(Integer ageDays) {
        if (ageDays == null || ageDays <= 0) {
            return null;
        } else {
            // Example: 17 days gives 2 weeks and 3 days, formatted as 2周3天; null, 0 and negatives
            // give null.
            int weeks = ageDays / 7;
            int days = ageDays % 7;
            return String.format("%1$s周%2$s天", weeks, days);
        }
    }

    /**
     * 计算某个地区的路径
     *
     * @param areaId 地区ID
     * @return 从省到当前地区的路径 路径之间用/隔开
     */
    public static String areaPath(long areaId) {

        // -1 means no area and returns null; an id with no stored record also returns null.
        if (areaId == -1) {
            return null;
        }
        String name;
        DBArea current = RegionDataLoader.getInstance().getArea(areaId);
        if (current == null) {
            name = null;
        } else {
            name = current.getName();
            // Walks up through parents, putting each parent's name and a slash in front; e.g.
            // district D under city C under province P gives P/C/D.
            while ((current = RegionDataLoader.getInstance().getArea(current.getParentId())) != null) {
                // Stops early when the text built so far already contains the parent's name, so a
                // parent name already present is not added again.
                if (name.contains(current.getName())) {
                    break;
                }
                name = current.getName() + "/" + name;
            }

        }
        return name;
    }


    /**
     * 将一个日期格式化为日历，日历的顺序是：yyy-MM-dd(农历:八月十四)
     *
     * @param calendar 需要格式化的时间
     * @return 格式化的日历日期
     */
    public static String formatLunarBirthday(Calendar calendar) {
        LunarDate lunarDate = new LunarDate(calendar);
        // The date part is yyyy-MM-dd; the lunar part is LunarDate.toString with its first five
        // characters removed, so that string must be at least five characters long.
        return String.format("%1$s(农历:%2$s)", DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd"), lunarDate.toString().substring(5));
    }

    /**
     * 身份证号长度是否在有效范围内，为空时视为有效
     *
     * @return true 标识有效
     */
    public static boolean isIdLengthValid(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return true;
        }
        int length = idCard.length();
        // Lengths 10 through 18 inclusive pass, while e.g. 9 or 19 characters fail; only the
        // length is checked, not the characters.
        return !(length < 10 || length > 18);
    }
}
