package com.calvenia.vpn.util;

import com.airrift.alpha.tool.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in flags.
 */
public class FlagUtil {
    /** country code → flag drawable; other codes show app_flag_xx */
    public static final Map<String, Integer> FLAGS = new HashMap<>();

    static {
        FLAGS.put("us", R.drawable.app_flag_us);
        FLAGS.put("jp", R.drawable.app_flag_jp);
        FLAGS.put("sg", R.drawable.app_flag_sg);
        FLAGS.put("hk", R.drawable.app_flag_hk);
    }
}
