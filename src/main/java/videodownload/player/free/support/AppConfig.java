/*
 * Process-wide singleton holding the default locale's country and language, captured when the
 * instance is first made, plus long values kept in the config_pref preferences. The public context
 * must be set before setLong or getLong, which open the preferences from it.
 */
package videodownload.player.free.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class AppConfig {

    private static AppConfig instance;

    public Context context = null;
    private SharedPreferences prefs = null;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String country = null;

    public final String language = Locale.getDefault().getLanguage();

    private AppConfig() {
        this.country = Locale.getDefault().getCountry();
    }

    public void setLong(String key, long v) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        // Writes through PrefsUtil to the same file, so on API 21 and 22 a getLong made right
        // after may still read the old value.
        PrefsUtil.savePreference(context, "config_pref", key, v);
    }

    public long getLong(String key, long defvalue) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        return prefs.getLong(key, defvalue);
    }

}
