/*
 * Stores and reads the chosen language string under the "language" key of the default shared
 * preferences. getLanguage returns an empty string until setLanguage has saved one, and commit
 * writes synchronously.
 */
package videodownload.player.free.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LanguagePrefs {
    public static void setLanguage(Context context, String lang) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("language", lang);
        editor.commit();
    }

    public static String getLanguage(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getString("language", "");
    }
}
