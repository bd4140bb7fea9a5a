package solnovik.photocallerscreen.Utilities;

import android.app.Activity;
import android.app.Service;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, read from an activity's display or from a service's resources.
 */
public class ScreenUtility {
    public static int width;
    public static int height;

    public static void Init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public static void InitFromService(Service service) {
        DisplayMetrics metrics = service.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }
}
