package com.evrodor.yeemiao.util;

/**
 * Number text of the growth records.
 */
public class NumberUtils {

    /**
     * Drops a decimal part of zeros: "12.0" -> "12", "12.50" -> "12.5".
     */
    public static String trimDecimal(String number) {
        // Without the dot test, "100" would lose its zeros and become "1".
        if (number == null || number.indexOf('.') < 0) {
            return number;
        }
        String trimmed = number.replaceAll("0+$", "");
        // "12.0" becomes "12." after the strip, so a trailing dot is cut as well; "0.0" ends as
        // "0".
        return trimmed.endsWith(".") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
    }

    /**
     * The text's number; 0 when it is not one.
     */
    public static double toDouble(String number) {
        try {
            return Double.parseDouble(number);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
