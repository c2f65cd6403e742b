/*
 * Keeps a separate "don't show again" flag for each action in a private SharedPreferences file
 * named KillerManager.
 */
package com.fentalia.appkillermanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentalia.appkillermanager.managers.KillerManager;

public class KillerManagerUtils {

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("KillerManager", Context.MODE_PRIVATE);
    }

    public static void setDontShowAgain(Context context, KillerManager.Actions actions, boolean dontShow) {
        SharedPreferences pref = getSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // The key is the prefix plus actions.toString(), so each action has its own flag.
        String key = "DONT_SHOW_AGAIN" + actions.toString();
        editor.putBoolean(key, dontShow);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

}
