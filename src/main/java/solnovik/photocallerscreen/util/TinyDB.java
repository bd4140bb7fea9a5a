/*
 * Stores each list as one JSON array string under its key in the default preferences and parses it
 * back element by element.
 */
package solnovik.photocallerscreen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Lists of strings kept in the app's default preferences, one JSON array a key.
 */
public class TinyDB {
    private SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * An empty list for a key never saved.
     */
    public ArrayList<String> getListString(String key) {
        // Returned empty if the stored string is not a JSON array.
        ArrayList<String> list = new ArrayList<String>();
        try {
            // The "[]" default is why a key never saved gives an empty list.
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++)
                list.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putListString(String key, ArrayList<String> list) {
        // commit writes before returning, so a new TinyDB, e.g. after a relaunch, reads the list
        // at once.
        preferences.edit().putString(key, new JSONArray(list).toString()).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
