package com.cyrovel.facebook_video_downloader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the language chosen in the language sheet, in the "language" preferences file.
 */
public class AppLangSessionManager {
    private final SharedPreferences preferences;

    public AppLangSessionManager(Context context) {
        preferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
    }

    public void setLanguage(String language) {
        // apply writes to disk in the background, but a read in this process right after already
        // sees the new value.
        preferences.edit().putString("language", language).apply();
    }
}
