/*
 * Converts between decimal strings and integers scaled by 10 or 1000. The parse methods multiply a
 * decimal string up to an integer. The format methods divide a stored number back down and pass it
 * to NumberFormatUtils.formatDecimal.
 */
package com.evrodor.module.base.camera;

import android.text.TextUtils;

import com.evrodor.common.util.NumberFormatUtils;

import java.math.BigDecimal;

public class DecimalFormats {

    /**
     * BigDecimal keeps the decimal exact before scaling, and intValue drops the fraction: "1.2345"
     * becomes 1234.5 and then 1234. Null, empty or non-numeric input returns null.
     */
    public static Integer parseThousands(String foolStr) {
        if (foolStr != null && foolStr.length() > 0) {
            try {
                return new BigDecimal(foolStr).multiply(new BigDecimal(1000)).intValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Integer parseTenths(String foolStr) {
        if (foolStr != null && foolStr.length() > 0) {
            try {
                // Example: "36.55" times 10 is 365.50, returned as 365.
                return new BigDecimal(foolStr).multiply(new BigDecimal(10)).intValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String formatTenths(String foolStr, String unit) {
        // An unparsable string is logged and formatted as 0. Only null or empty input returns the
        // unit, and a formatted result never includes it.
        if (!TextUtils.isEmpty(foolStr)) {
            double number = 0d;
            try {
                number = Double.parseDouble(foolStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return formatTenths(number, unit);
        }
        return unit;
    }

    public static String formatTenths(Integer foolNumber, String unit) {
        if (foolNumber != null) {
            // The cast yields a primitive double, which boxes to Double and so selects the Double
            // overload; for example, 365 becomes 36.5 before formatting.
            return formatTenths((double) foolNumber, unit);
        }
        return unit;
    }

    public static String formatTenths(Double foolNumber, String unit) {
        if (foolNumber != null) {
            return String.format("%1$s", NumberFormatUtils.formatDecimal(foolNumber / 10));
        }
        return unit;
    }

    public static String formatThousandths(String foolStr, String unit) {
        if (!TextUtils.isEmpty(foolStr)) {
            double number = 0d;
            try {
                number = Double.parseDouble(foolStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return formatThousandths(number, unit);
        }
        return unit;
    }

    public static String formatThousandths(Integer foolNumber, String unit) {
        if (foolNumber != null) {
            return formatThousandths((double) foolNumber, unit);
        }
        return unit;
    }

    public static String formatThousandths(Double foolNumber, String unit) {
        if (foolNumber != null) {
            // Example: 1234 divided by 1000 gives 1.234, which goes to formatDecimal; the %1$s
            // format returns that string unchanged.
            return String.format("%1$s", NumberFormatUtils.formatDecimal(foolNumber / 1000));
        }
        return unit;
    }
}
