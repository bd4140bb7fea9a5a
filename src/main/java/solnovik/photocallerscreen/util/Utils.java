package solnovik.photocallerscreen.util;

import java.util.ArrayList;

/**
 * The frame lists SplashScreen seeds and the main screen shows.
 */
public class Utils {
    public static ArrayList<String> arrayList = new ArrayList<String>();
    public static ArrayList<String> newarraList = new ArrayList<String>();
}
