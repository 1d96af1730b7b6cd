package com.calvenia.vpn.util;

import java.util.regex.Pattern;

/**
 * The account and password rules of the account screens.
 */
public final class ValidUtil {

    /** An account name: 4 to 20 letters or digits. */
    public static final Pattern ACCOUNT_PATTERN = Pattern.compile("^[A-Za-z0-9]{4,20}$");

    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d).{6,20}$");

    private ValidUtil() {
    }

    /** 6 to 20 characters with at least one letter and one digit. */
    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }
}
