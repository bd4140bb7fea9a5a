/*
 * Activity that tries to answer the ringing call once it is shown and closes itself on the next
 * phone state broadcast. Each onResume registers a phone state receiver, sets or clears
 * lock-screen window flags depending on the keyguard, and then simulates a headset hook button
 * press; onPause unregisters the receiver. The press goes through AudioManager or a shell input
 * command when notification access is missing or the platform is older than Lollipop. It is then
 * sent to the active media sessions, which works only while this app is an enabled notification
 * listener.
 */
package solnovik.photocallerscreen.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import solnovik.photocallerscreen.Services.NotificationService;

import java.io.IOException;
import java.util.logging.Logger;

public class AcceptCallActivity extends Activity {
    private static final String MANUFACTURER_HTC = "HTC";
    private static Logger logger = Logger.getLogger(String.valueOf(AcceptCallActivity.class));
    private AudioManager audioManager;
    private KeyguardManager keyguardManager;
    private CallStateReceiver callStateReceiver;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void acceptCall() {
        boolean headsetConnected = false;

        if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER) && !audioManager.isWiredHeadsetOn()) {
            headsetConnected = true;
        }

        if (headsetConnected) {
            broadcastHeadsetConnected(false);
        }

        try {


            // Key events are sent directly only when media sessions cannot be reached: below
            // Lollipop, or when this package is not an enabled notification listener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                    !checkNotificationAccessSettings(AcceptCallActivity.this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    long eventTime = SystemClock.uptimeMillis();

                    // A down event followed by an up event makes one full headset hook press.
                    KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                    KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_HEADSETHOOK);
                    audioManager.dispatchMediaKeyEvent(downEvent);
                    audioManager.dispatchMediaKeyEvent(upEvent);
                    System.err.println(" Accept call [AudioManager] for version 4.4 or larger, Success");
                } else {
                    String command = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
                    // Runtime.exec throws IOException when the command cannot start, which moves
                    // control to the broadcast fallback below.
                    Runtime.getRuntime().exec(command);
                    System.err.println("Accept call [Runtime exec keyevent] for version 4.4 or larger, Success");
                }

                if (headsetConnected) {
                    broadcastHeadsetConnected(false);
                }
            }

            // getActiveSessions throws SecurityException unless NotificationService is an enabled
            // notification listener; the Throwable catch absorbs it.
            for (MediaController controller : ((MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE)).getActiveSessions(new ComponentName(
                    getApplication(), NotificationService.class))) {
                KeyEvent key = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                controller.dispatchMediaButtonEvent(key);
            }
            if (headsetConnected) {
                broadcastHeadsetConnected(false);
            }


        } catch (IOException e) {

            // Fallback when the shell command fails: an ordered down/up media button broadcast
            // that reaches only receivers holding CALL_PRIVILEGED.
            Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
            sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
            sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
            Log.e("hello", "in catch=" + e.toString());

        } catch (Throwable e) {

            if (headsetConnected) {
                broadcastHeadsetConnected(false);
            }
        }
    }

    /**
     * Sends an ordered headset-plug broadcast with state 1 or 0 to dynamically registered
     * receivers only; send errors are swallowed.
     */
    private void broadcastHeadsetConnected(boolean connected) {
        Intent i = new Intent(Intent.ACTION_HEADSET_PLUG);
        i.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        i.putExtra("state", connected ? 1 : 0);
        i.putExtra("name", "mysms");
        try {
            sendOrderedBroadcast(i, null);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    /**
     * Registered on each resume and removed on each pause, so one receiver is active while the
     * screen is in front.
     */
    private void registerCallStateReceiver() {
        callStateReceiver = new CallStateReceiver(AcceptCallActivity.this);
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(callStateReceiver, phoneFilter);
    }

    private void updateWindowFlags() {
        // Flags are added only while the keyguard restricts input and are cleared otherwise, so a
        // resume on an unlocked device removes flags set earlier.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /**
     * Reads the secure setting that lists enabled notification listeners as colon-separated
     * flattened component names and returns true when any entry belongs to this package. For
     * example, "p/p.Svc:q/q.L" matches when getPackageName() is "q". An empty or missing setting
     * gives false, and unparsable entries are skipped.
     */
    public boolean checkNotificationAccessSettings(Context context) {
        //check if notification access has been enabled
        String notificationListenerString = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(notificationListenerString))
            return false;

        String[] notificationListeners = notificationListenerString.split(":");
        for (String notificationListener : notificationListeners) {
            ComponentName componentName = ComponentName.unflattenFromString(notificationListener);
            if (componentName != null && (TextUtils.equals(context.getPackageName(), componentName.getPackageName()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nulling the field lets the next onResume register a fresh receiver and keeps a second
        // pause from unregistering again.
        if (callStateReceiver != null) {
            unregisterReceiver(callStateReceiver);
            callStateReceiver = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen repeats the attempt to answer.
        registerCallStateReceiver();
        updateWindowFlags();
        acceptCall();
    }

    private class CallStateReceiver extends BroadcastReceiver {
        AcceptCallActivity activity;

        private CallStateReceiver(AcceptCallActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    }
}
