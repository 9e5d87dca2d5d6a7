/*
 * Reads and writes a registration code string under one key in the default preferences;
 * getRegisterCode returns "" when no code has been stored.
 */
package com.fenvifen.util;

import android.content.Context;

import com.fenvifen.util.preference.DefaultPreferenceUtil;

public class RegisterHelper {

    private static final String REGISTER_CODE = "register_code";

    public static String getRegisterCode(Context context) {
        return DefaultPreferenceUtil.getString(context, REGISTER_CODE, "");
    }

    public static void setRegisterCode(Context context, String value) {
        DefaultPreferenceUtil.setString(context, REGISTER_CODE, value);
    }
}
