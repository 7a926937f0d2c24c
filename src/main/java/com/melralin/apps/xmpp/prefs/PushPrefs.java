/*
 * Keeps the push client's settings in the app's default SharedPreferences. init must run first,
 * because every getter and saveValue uses the static prefs it sets. It also records the
 * application's icon and label as fallbacks for the notification icon and title. Host, account and
 * port read as an empty string when unset.
 */
package com.melralin.apps.xmpp.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

/**
 * The push client's settings, kept in the default SharedPreferences so the settings screen sees
 * the same keys. Icon and title fall back to the application's own.
 */
public class PushPrefs {
    public static SharedPreferences prefs;
    private static int appIcon;
    private static String appLabel = "";

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ApplicationInfo info = context.getApplicationInfo();
        appIcon = info.icon;
        appLabel = info.loadLabel(context.getPackageManager()).toString();
    }

    public static void saveValue(String key, String value) {
        // commit writes synchronously, blocking the calling thread until the value is stored.
        prefs.edit().putString(key, value).commit();
    }

    public static void saveValue(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static String getHost() {
        return prefs.getString("pref_push_host", "");
    }

    public static String getAccount() {
        return prefs.getString("pref_push_account", "");
    }

    public static String getPort() {
        return prefs.getString("pref_push_port", "");
    }

    /**
     * A value saved under pref_notify_icon wins over the application icon.
     */
    public static int getNotifyIcon() {
        return prefs.getInt("pref_notify_icon", appIcon);
    }

    public static String getNotifyTitle() {
        return prefs.getString("pref_notify_title", appLabel);
    }
}
