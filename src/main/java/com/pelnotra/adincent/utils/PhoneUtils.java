package com.pelnotra.adincent.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Phone numbers.
 */
public class PhoneUtils {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String phone) {
        // Null or empty is false before the pattern runs. "13812345678" passes, and "12345678901"
        // does not.
        return !TextUtils.isEmpty(phone) && MOBILE.matcher(phone).matches();
    }
}
