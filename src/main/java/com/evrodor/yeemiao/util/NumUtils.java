/*
 * Formats a double with at most one decimal place, so 3.0 becomes "3" and 3.5 stays "3.5".
 */
package com.evrodor.yeemiao.util;

import java.text.DecimalFormat;

public class NumUtils {

    public static String formatOnePointNotZero(double d){
        DecimalFormat df = new DecimalFormat("0.#");

        return df.format(d);
    }
}
