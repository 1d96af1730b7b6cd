package com.calvenia.vpn.util;

import com.calvenia.core.utils.I18nUtil;

/** Text forms of app values. */
public class StringUtil {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** A byte count in B, KB, MB or GB (1024 steps) with two decimals, e.g. "1.50 MB". */
    public static String formatTraffic(long bytes) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return I18nUtil.format("%.2f %s", value, UNITS[unit]);
    }
}
