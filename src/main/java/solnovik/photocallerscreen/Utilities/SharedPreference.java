/*
 * Persists a long click time and a boolean rate flag in the private preferences file named by
 * MyPREFERENCES. Each call fetches the preferences from the given context, and commit writes
 * synchronously, so a read after a save sees the new value.
 */
package solnovik.photocallerscreen.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {


    private static final String CLICK_TIME = "CLICK_TIME";
    private static final String RATE_FLAG = "RATE_FLAG";
    private String MyPREFERENCES = "MyPREFERENCES";

    /**
     * Returns 0 when nothing was saved, which is the same result as a saved 0.
     */
    public long getClickTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(CLICK_TIME)) {

            return sharedPreferences.getLong(CLICK_TIME, 0);
        }
        return 0;
    }

    /**
     * Returns false when nothing was saved, the same as a saved false.
     */
    public boolean getRateFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(RATE_FLAG)) {

            return sharedPreferences.getBoolean(RATE_FLAG, false);
        }
        return false;
    }

    public void saveClickTime(Context context, long timeFlag) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);


        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong(CLICK_TIME, timeFlag);
        // commit blocks until the value is written; its boolean result is ignored.
        editor.commit();
    }

    public void saveRateFlag(Context context, boolean rateFlag) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);


        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(RATE_FLAG, rateFlag);
        editor.commit();
    }

}
