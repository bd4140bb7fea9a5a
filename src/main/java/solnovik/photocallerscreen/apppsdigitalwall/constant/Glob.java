package solnovik.photocallerscreen.apppsdigitalwall.constant;

public class Glob {
    /**
     * The folder on external storage that frames picked from the gallery are saved under.
     */
    public static String app_name = "PhotoCallerScreen";
}
