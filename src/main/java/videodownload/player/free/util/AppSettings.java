/*
 * Wraps one boolean, ssl_warning, stored in the app's default SharedPreferences, and is reached
 * through a single shared instance. The preferences are fetched on every call through
 * MyApp.getInstance() rather than cached. The flag reads true until it is saved as false.
 */
package videodownload.player.free.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import videodownload.player.free.MyApp;

/**
 * App-wide switches kept in the default preferences: whether an SSL error is asked about.
 */
public class AppSettings {
    private static final AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance());
    }

    public boolean isSslWarningEnabled() {
        return prefs().getBoolean("ssl_warning", true);
    }

    public void setSslWarningEnabled(boolean enabled) {
        // apply writes in the background, and a read right after the call already sees the new
        // value.
        prefs().edit().putBoolean("ssl_warning", enabled).apply();
    }
}
