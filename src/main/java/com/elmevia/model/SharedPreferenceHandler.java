/*
 * Static helpers that read and write a session token, a user id and a dormitory selection time in
 * one private preferences file named xps. Every call looks the file up again through the given
 * context, and writes use apply, so they return before the data reaches disk.
 */
package com.elmevia.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHandler {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xps", Context.MODE_PRIVATE);
    }

    public static void saveXPSSession(Context context, String token, String userId) {
        prefs(context).edit().putString("token", token).putString("userId", userId).apply();
    }

    public static String getXPSToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static String getXPSUserId(Context context) {
        return prefs(context).getString("userId", "");
    }

    public static void saveDormSelectedTimeStamp(Context context, long millis) {
        prefs(context).edit().putLong("dormSelectedTime", millis).apply();
    }

    public static long getDormSelectedTimeStamp(Context context) {
        // Returns 0 when no selection time has been saved yet.
        return prefs(context).getLong("dormSelectedTime", 0);
    }
}
