/*
 * Shared constants: a remote service address and the base URL of bundled theme assets.
 */
package solnovik.photocallerscreen.Utilities;

public class ApplicationConstant {
    public static String WEB_SITE = "http://appserver.example/frame/service/frame/call_flash_gif";

    public static String ASSETS_URL = "file:///android_asset/app_themes";


}
