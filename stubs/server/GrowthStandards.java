package server;

/**
 * The backend stand-in's small reference table for the growth charts (GrowEndpoints): the WHO Child
 * Growth Standards (2006, birth to 5 years) by sex, their -2SD, -1SD, median, +1SD and +2SD lines at
 * a handful of ages, for weight (kg), length/height (cm; length to 24 months) and head
 * circumference (cm), read linearly between those ages and held beyond the last.
 */
final class GrowthStandards {

    /** The ages of the table, in months. */
    static final int[] AGES = {0, 3, 6, 12, 24, 36, 60};
    /** The lines of the table, lowest first. */
    static final String[] NAMES = {"-2SD", "-1SD", "中位数", "+1SD", "+2SD"};

    /** [Graph2.typeCode: 0 weight, 1 height, 2 head][0 boy, 1 girl][age of AGES][line of NAMES]. */
    private static final double[][][][] TABLE = {
            {
                    {{2.5, 2.9, 3.3, 3.9, 4.4}, {5.0, 5.7, 6.4, 7.2, 8.0}, {6.4, 7.1, 7.9, 8.8, 9.8}, {7.7, 8.6, 9.6, 10.8, 12.0},
                            {9.7, 10.8, 12.2, 13.6, 15.3}, {11.3, 12.7, 14.3, 16.2, 18.3}, {14.1, 16.0, 18.3, 21.0, 24.2}},
                    {{2.4, 2.8, 3.2, 3.7, 4.2}, {4.5, 5.2, 5.8, 6.6, 7.5}, {5.7, 6.5, 7.3, 8.2, 9.3}, {7.0, 7.9, 8.9, 10.1, 11.5},
                            {9.0, 10.2, 11.5, 13.0, 14.8}, {10.8, 12.2, 13.9, 15.8, 18.1}, {13.7, 15.8, 18.2, 21.2, 24.9}},
            },
            {
                    {{46.1, 48.0, 49.9, 51.8, 53.7}, {57.3, 59.4, 61.4, 63.5, 65.5}, {63.3, 65.5, 67.6, 69.8, 71.9}, {71.0, 73.4, 75.7, 78.1, 80.5},
                            {81.7, 84.8, 87.8, 90.9, 93.9}, {88.7, 92.4, 96.1, 99.8, 103.5}, {100.7, 105.3, 110.0, 114.6, 119.2}},
                    {{45.4, 47.3, 49.1, 51.0, 52.9}, {55.6, 57.7, 59.8, 61.9, 64.0}, {61.2, 63.5, 65.7, 68.0, 70.3}, {68.9, 71.4, 74.0, 76.6, 79.2},
                            {80.0, 83.2, 86.4, 89.6, 92.9}, {87.4, 91.2, 95.1, 98.9, 102.7}, {99.9, 104.7, 109.4, 114.2, 118.9}},
            },
            {
                    {{31.9, 33.2, 34.5, 35.7, 37.0}, {38.1, 39.3, 40.5, 41.7, 42.9}, {40.9, 42.1, 43.3, 44.6, 45.8}, {43.5, 44.8, 46.1, 47.4, 48.6},
                            {45.5, 46.9, 48.3, 49.6, 51.0}, {46.7, 48.1, 49.5, 50.9, 52.3}, {47.8, 49.3, 50.7, 52.2, 53.6}},
                    {{31.5, 32.7, 33.9, 35.1, 36.2}, {37.0, 38.3, 39.5, 40.8, 42.0}, {39.6, 40.9, 42.2, 43.5, 44.8}, {42.2, 43.5, 44.9, 46.3, 47.6},
                            {44.4, 45.8, 47.2, 48.6, 50.0}, {45.7, 47.1, 48.5, 49.9, 51.4}, {47.0, 48.5, 49.9, 51.4, 52.8}},
            },
    };

    private GrowthStandards() {
    }

    /** Line "line" of measure "typeCode" (Graph2.typeCode) at "months" of age. */
    static double value(int typeCode, boolean girl, double months, int line) {
        double[][] rows = TABLE[typeCode][girl ? 1 : 0];
        for (int i = 1; i < AGES.length; i++) {
            if (months <= AGES[i]) {
                double part = Math.max(0, months - AGES[i - 1]) / (AGES[i] - AGES[i - 1]);
                return Math.round((rows[i - 1][line] + (rows[i][line] - rows[i - 1][line]) * part) * 10) / 10d;
            }
        }
        return rows[AGES.length - 1][line];
    }
}
