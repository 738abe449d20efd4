/*
 * Stateless formatters that turn numbers into display strings: one-decimal values, m or km
 * distances, counts in units of 万, fixed decimals and capped counts. formatDistance and formatWan
 * rely on the "#.#" pattern, and formatWan uses isInteger to detect when that pattern dropped the
 * fraction.
 */
package com.evrodor.common.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Pattern;

public class NumberFormatUtils {

    /**
     * 保留一位小数
     *
     * @param value
     * @return
     */
    public static String formatDecimal(double value) {
        // The pattern keeps at most one decimal and drops a zero fraction, so 3.14 gives "3.1" and
        // 3.0 gives "3".
        return new DecimalFormat("#.#").format(value);
    }

    /**
     * 格式化距离，小于1000显示米，否则显示公里，保留一位小数
     *
     * @param distance
     * @return
     */
    public static String formatDistance(double distance) {
        if (distance < 1000) {
            return formatDecimal(distance) + "m";
        } else {
            // For example, 1500 becomes "1.5km".
            return formatDecimal(distance / 1000) + "km";
        }
    }

    /**
     * 达到一万时以万为单位显示
     */
    public static String formatWan(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        DecimalFormat df = new DecimalFormat("#.#");
        String result = df.format((double) count / (double) 10000);

        // This forces one decimal: 20000 formats as "2" and becomes "2.0万", while 15000 stays
        // "1.5万".
        if (isInteger(result)) {
            result += ".0";
        }
        return result + "万";
    }

    /**
     * 保留指定位数的小数，位数不足时补0
     *
     * @param value
     * @param scale 需要保留的小数位数
     * @return
     */
    public static String formatFixed(double value, int scale) {
        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        numberInstance.setMaximumFractionDigits(scale);
        numberInstance.setMinimumFractionDigits(scale);
        // With fraction digits pinned to scale, formatFixed(3, 2) gives "3.00". Grouping is off,
        // so 12345.6 gives "12345.60", and separators follow the default locale.
        numberInstance.setRoundingMode(RoundingMode.HALF_DOWN);
        numberInstance.setGroupingUsed(false);
        return numberInstance.format(value);
    }

    /**
     * 当数量大于最大值时显示为"最大值+"。
     *
     * @param count 要格式化的数量
     * @param limit 最大值
     */
    public static String formatCountLimit(long count, long limit) {
        if (count > limit) {
            return String.format("%d+", limit);
        } else {
            return "" + count;
        }
    }

    /**
     * 判定输入的是否是整数
     *
     * @param value
     * @return
     */
    public static boolean isInteger(String value) {
        return Pattern.compile("^[-\\+]?[\\d]*$").matcher(value).matches();
    }
}
