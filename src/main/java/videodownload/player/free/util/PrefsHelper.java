/*
 * Gives static access to a private preferences file named "badgeNumber", opened once with the
 * application context by initPrefs. Until initPrefs has run, writes are silently dropped and reads
 * return the caller's default.
 */
package videodownload.player.free.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * Helper class for {@link SharedPreferences},
 * to make storing and getting the values easier.
 */

public class PrefsHelper {

    private static SharedPreferences prefs;

    /**
     * Init this helper.
     *
     * @param context Context used
     */
    public static synchronized void initPrefs(@NonNull final Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(
                    "badgeNumber", Context.MODE_PRIVATE);
        }
    }

    /**
     * Put a key-value to the {@link PrefsHelper}.
     *
     * @param key   Key
     * @param value Value
     */
  public static void putPreference(String key, Object value) {
    // Picks the typed setter from the value's runtime class. Any other non-null value is stored as
    // its toString() text, and a null value is ignored. apply() saves in the background, while
    // later reads through the same SharedPreferences object already see the new value.
    if (prefs == null) return;
    SharedPreferences.Editor prefsEditor = prefs.edit();
    if (value instanceof String) {
      prefsEditor.putString(key, (String) value);
    } else if (value instanceof Integer) {
      prefsEditor.putInt(key, (Integer) value);
    } else if (value instanceof Boolean) {
      prefsEditor.putBoolean(key, (Boolean) value);
    } else if (value instanceof Float) {
      prefsEditor.putFloat(key, (Float) value);
    } else if (value instanceof Long) {
      prefsEditor.putLong(key, (Long) value);
    } else {
      if (value == null) return;
      prefsEditor.putString(key, value.toString());
    }
    prefsEditor.apply();
  }

  public static int getIntPreference(final String key, final int defaultValue) {
    if (prefs == null) return defaultValue;
    return prefs.getInt(key, defaultValue);
  }

  public static boolean getBooleanPreference(final String key, final boolean defaultValue) {
    if (prefs == null) return defaultValue;
    return prefs.getBoolean(key, defaultValue);
  }



}
