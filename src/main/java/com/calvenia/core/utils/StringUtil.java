package com.calvenia.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting for amounts and ratios.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** The value with exactly {@code scale} decimals, rounded half up: (2, 12.5) gives "12.50". */
    public static String formatDecimal(int scale, double value) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** The value with at most two decimals and no trailing zeros: 15.0 gives "15", 12.50 "12.5". */
    public static String formatNumber(float value) {
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
