/*
 * Notification listener that logs its creation, connection and destruction to standard error and
 * ignores posted and removed notifications. getActiveNotifications never returns null and lets no
 * Exception escape. A SecurityException, any other exception (after its stack trace is printed) or
 * a null result all give an empty array.
 */
package solnovik.photocallerscreen.Services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * NotificationListenerService exists from API 18 (JELLY_BEAN_MR2).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {


    public static final String TAG = "NotificationService";


    @Override
    public void onCreate() {
        super.onCreate();
        System.err.println("NotificationListenerService created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.err.println("NotificationListenerService destroyed");
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        StatusBarNotification[] sbs = null;
        try {
            sbs = super.getActiveNotifications();
        } catch (SecurityException se) {
            sbs = null;
        } catch (Exception e) {
            e.printStackTrace();
            sbs = null;
        }
        // Callers can loop over the result without a null check. An empty array also stands for a
        // failed query.
        if (sbs == null) {
            //return empty list
            return new StatusBarNotification[0];
        }
        return sbs;
    }

    @Override
    public void onListenerConnected() {
        System.err.println("NotificationListenerService onListenerConnected");

    }


    @SuppressLint("NewApi")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

}
