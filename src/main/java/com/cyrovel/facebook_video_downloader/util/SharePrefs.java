/*
 * Stores on/off flags in the private "app_prefs" preferences file under the key names declared
 * here. Every instance reads and writes the same file, so a flag set through one instance is seen
 * through any other.
 */
package com.cyrovel.facebook_video_downloader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags, kept in the "app_prefs" preferences file.
 */
public class SharePrefs {
    public static final String ISSHOWBROWSE = "isShowBrowse";
    public static final String ISSHOWHOWTOFB = "isShowHowToFb";
    private final SharedPreferences preferences;

    private SharePrefs(Context context) {
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static SharePrefs getInstance(Context context) {
        return new SharePrefs(context);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // A flag that was never written reads as false.
        return preferences.getBoolean(key, false);
    }
}
