/*
 * Formats strings in the app context's language locale, so numbers follow that language, and reads
 * string resources from the application context.
 */
package com.calvenia.core.utils;

import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Texts in the app's language.
 */
public final class I18nUtil {

    private I18nUtil() {
    }

    public static String format(String format, Object... args) {
        return String.format(LanguageUtils.getAppContextLanguage(), format, args);
    }

    public static String getString(int resId) {
        return Utils.getApp().getString(resId);
    }
}
