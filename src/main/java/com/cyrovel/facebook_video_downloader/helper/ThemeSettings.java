/*
 * Keeps one process-wide night-mode flag, read from the "settings" preferences when getInstance is
 * first called. Callers change nightMode, then save persists it and refreshTheme applies it to
 * AppCompat.
 */
package com.cyrovel.facebook_video_downloader.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeSettings {
    /**
     * Created lazily without synchronization; only the first caller's context is used to load the
     * flag.
     */
    private static ThemeSettings instance;
    public boolean nightMode = false;

    public static ThemeSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeSettings(context);
        }
        return instance;
    }

    private ThemeSettings(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        nightMode = preferences.getBoolean(Key.NIGHT_MODE, false);
    }

    public void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("settings",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(Key.NIGHT_MODE, nightMode);
        // apply writes asynchronously, while the in-memory flag is already current.
        editor.apply();
    }

    public void refreshTheme() {
        // Maps the flag only to YES or NO, never to following the system setting.
        AppCompatDelegate.setDefaultNightMode(
                nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    private static class Key {
        private final static String NIGHT_MODE = "nightMode";
    }

}
