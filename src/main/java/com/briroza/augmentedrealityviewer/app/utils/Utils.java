package com.briroza.augmentedrealityviewer.app.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numeric helpers over data arrays. Min/max results are {min, max}; empty input gives the
 * sentinels {MAX_VALUE, -MAX_VALUE}.
 */
public class Utils {

    private Utils() {
    }

    public static double[] getMinMaxOfArray(double[] array) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (double value : array) {
            if (value < min)
                min = value;
            if (value > max)
                max = value;
        }
        return new double[] { min, max };
    }

    public static double[] getMinMaxOfArray(double[][] array) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (double[] row : array) {
            double[] minMax = getMinMaxOfArray(row);
            if (minMax[0] < min)
                min = minMax[0];
            if (minMax[1] > max)
                max = minMax[1];
        }
        return new double[] { min, max };
    }

    public static double getMinOfArray(double[][] array) {
        return getMinMaxOfArray(array)[0];
    }

    public static double getMaxOfArray(double[][] array) {
        return getMinMaxOfArray(array)[1];
    }

    /**
     * Rounds half-up to the given number of decimals, e.g. (0.12345, 4) gives 0.1235.
     */
    public static double roundValue(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
