package com.valnoro.android.authenticator.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types on the sign-in screens.
 */
public class InputValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-']{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public static boolean isEmailAddressValid(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }
}
