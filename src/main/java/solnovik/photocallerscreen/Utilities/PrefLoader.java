package solnovik.photocallerscreen.Utilities;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps small int settings ("enabled", "Theme", "firstTime") in the app's default preferences.
 * Values are saved as strings and read back as ints; a key never saved reads as 0.
 */
public class PrefLoader {

    public static int LoadPref(String key, Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(key, "0"));
    }

    public static void SavePref(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
