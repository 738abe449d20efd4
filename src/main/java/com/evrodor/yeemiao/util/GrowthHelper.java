/*
 * Holds reference height and weight bounds for a list of ages in months. getStandardStatureWight
 * finds the age row for a given month and, when the month falls between two rows, interpolates
 * linearly from the row before it. The month table and the four value tables line up row by row.
 * The method returns both height bounds, both weight bounds and the row index it chose.
 */
package com.evrodor.yeemiao.util;

public class GrowthHelper {

    /**
     * Only BOY is checked; any other sex value, not just GIRL, selects the girl tables.
     */
    public static final int GIRL = 0;
    public static final int BOY = 1;

    /**
     * Each row holds {month as Integer, short label, long label}, with months in ascending order.
     * Its 23 rows match the 23 rows of each table below by index, so a row added here needs a row
     * added in all four tables.
     */
    public static final Object[][] MONTH = {
            {0, "0", "刚出生"},
            {1, "1个月", "1月龄"},
            {2, "2个月", "2月龄"},
            {3, "3个月", "3月龄"},
            {4, "4个月", "4月龄"},
            {5, "5个月", "5月龄"},
            {6, "6个月", "6月龄"},
            {9, "9个月", "9月龄"},
            {12, "1岁", "1岁"},
            {15, "15个月", "1岁3个月"},
            {18, "1岁半", "1岁半"},
            {21, "21个月", "1岁9个月"},
            {24, "2岁", "2岁"},
            {30, "2岁半", "2岁半"},
            {36, "3岁", "3岁"},
            {42, "3岁半", "3岁半"},
            {48, "4岁", "4岁"},
            {54, "4岁半", "4岁半"},
            {60, "5岁", "5岁"},
            {66, "5岁半", "5岁半"},
            {72, "6岁", "6岁"},
            {78, "6岁半", "6岁半"},
            {84, "7岁", "7岁"},


    };
    /**
     * Each row holds two height values, copied to result slots 0 and 1. Row i belongs to MONTH[i].
     */
    public static final double[][] BOY_STATURE = {
            {45.2, 55.8},
            {48.7, 61.2},
            {52.2, 65.7},
            {55.3, 69.0},
            {57.9, 71.7},
            {59.9, 73.9},
            {61.4, 75.8},
            {65.2, 80.5},
            {68.6, 85.0},
            {71.2, 88.9},
            {73.6, 92.4},
            {76.0, 95.9},
            {78.3, 99.5},
            {82.4, 105.0},
            {86.3, 109.4},
            {89.3, 112.7},
            {92.5, 116.5},
            {95.6, 120.6},
            {98.7, 124.7},
            {101.6, 128.6},
            {104.1, 132.1},
            {106.5, 135.6},
            {112.6, 142.6}

    };

    public static final double[][] GIRL_STATURE = {
            {44.7, 55.0},
            {47.9, 59.9},
            {51.1, 64.1},
            {54.2, 67.5},
            {56.7, 70.0},
            {58.6, 72.1},
            {60.1, 74.0},
            {63.7, 78.9},
            {67.2, 83.4},
            {70.2, 87.4},
            {72.8, 91.0},
            {75.1, 94.5},
            {77.3, 98.0},
            {81.4, 103.8},
            {85.4, 108.1},
            {88.4, 111.3},
            {91.7, 115.3},
            {94.8, 119.5},
            {97.8, 123.4},
            {100.7, 127.2},
            {103.2, 130.8},
            {105.5, 134.2},
            {108.0, 138.0}
    };

    /**
     * Each row holds two weight values, copied to result slots 2 and 3. Row i belongs to MONTH[i],
     * as with the height tables.
     */
    public static final double[][] BOY_WIGHT = {
            {2.26, 4.66},
            {3.09, 6.33},
            {3.94, 7.79},
            {4.69, 9.37},
            {5.25, 10.39},
            {5.66, 11.15},
            {5.97, 11.72},
            {6.67, 12.99},
            {7.21, 14.00},
            {7.68, 14.88},
            {8.13, 15.75},
            {8.61, 16.66},
            {9.06, 17.54},
            {9.86, 19.13},
            {10.61, 20.64},
            {11.31, 22.13},
            {12.01, 23.73},
            {12.74, 25.61},
            {13.50, 27.85},
            {14.18, 30.22},
            {14.74, 32.57},
            {15.30, 35.41},
            {16.40, 42.00}
    };
    public static final double[][] GIRL_WIGHT = {
            {2.26, 4.65},
            {2.98, 6.05},
            {3.72, 7.46},
            {4.40, 8.71},
            {4.93, 9.66},
            {5.33, 10.38},
            {5.64, 10.93},
            {6.34, 12.18},
            {6.87, 13.15},
            {7.34, 14.02},
            {7.79, 14.90},
            {8.26, 15.85},
            {8.70, 16.77},
            {9.48, 18.47},
            {10.23, 20.10},
            {10.95, 21.69},
            {11.62, 23.30},
            {12.30, 25.04},
            {12.93, 26.87},
            {13.54, 28.89},
            {14.11, 30.94},
            {14.66, 33.14},
            {15.20, 35.80}
    };

    /**
     * Returns {height first, height second, weight first, weight second, index}. For example, a
     * boy at month 9 matches row 7 exactly and gets {65.2, 80.5, 6.67, 12.99, 7}.
     */
    public static double[] getStandardStatureWight(int sex, int month) {
        int index = 0;
        int len = MONTH.length;
        double[] standard = new double[5];
        int monthValue = 0;
        // The loop stops at the first row whose month is equal to or greater than the given month.
        // If the month is past every row, it stops at the last row. The month is never less than a
        // row's month until that stop, so the middle branch only matters on the last row.
        for (int i = 0; i < len; i++) {
            // monthValue keeps the month of the chosen row after the loop and is used in the
            // interpolation ratio. The (int) cast unboxes the Integer stored in the Object array.
            monthValue = (int) MONTH[i][0];
            if (month < monthValue) {
                index = i;
                break;
            } else if (month == monthValue) {
                index = i;
                break;
            } else if (month > monthValue) {
                if (i == len - 1) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0) {
            index = 0;
        } else if (index > len - 1) {
            index = len - 1;
        }
        double[][] stature;
        double[][] weight;
        if (sex == BOY) {
            stature = BOY_STATURE;
            weight = BOY_WIGHT;
        } else {
            stature = GIRL_STATURE;
            weight = GIRL_WIGHT;
        }
        // These are the chosen row's own values. They stay as the result for month 0 or below,
        // where index is 0, and for months past the last row, where the month is greater than
        // monthValue.
        standard[0] = stature[index][0];
        standard[1] = stature[index][1];
        standard[2] = weight[index][0];
        standard[3] = weight[index][1];

        // When month equals a row's month the ratio is 1 and the row's own values come out. Past
        // the last row its own values are kept.
        if (index > 0 && month <= monthValue) {
            int preM = (int) MONTH[index - 1][0];
            // Example: a boy at month 7 stops at row 7 (month 9) with preM 6, so rato = (7 − 6) /
            // (9 − 6) = 1/3. Height first = 61.4 + (65.2 − 61.4) / 3 ≈ 62.67. Since index is above
            // 0 here, preM is less than monthValue, so the divisor is never zero.
            double rato = ((double) month - preM) / (monthValue - preM);
            standard[0] = stature[index - 1][0] + (stature[index][0] - stature[index - 1][0]) * rato;
            standard[1] = stature[index - 1][1] + (stature[index][1] - stature[index - 1][1]) * rato;
            standard[2] = weight[index - 1][0] + (weight[index][0] - weight[index - 1][0]) * rato;
            standard[3] = weight[index - 1][1] + (weight[index][1] - weight[index - 1][1]) * rato;
        }
        // The row index is returned as a double in the last slot. For in-between months it is the
        // upper row, 7 in the example.
        standard[4] = (float) index;
        return standard;
    }

}
