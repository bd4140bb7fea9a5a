/*
 * Blinks the camera torch when an SMS arrives. onReceive accepts only the SMS_RECEIVED action and
 * rebuilds the message from its PDUs. When the device has a flash and the "sms" flag in the "hits"
 * preferences is true (the default), it turns the torch on and starts a chain of four Handler
 * callbacks, 500 ms apart, that switch it on and off. flashLightStatus carries the torch state
 * between onReceive and those callbacks, which run on the thread that posted them.
 */
package solnovik.photocallerscreen.Receivers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    SharedPreferences sharedPreferences;
    boolean hasCameraFlash;
    Context context;
    /**
     * True after a successful flashLightOn and false after flashLightOff. An SMS that arrives
     * while it is true only turns the torch off.
     */
    private boolean flashLightStatus = false;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("hits", Context.MODE_PRIVATE);

        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(SMS_RECEIVED)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                /* a long text arrives as several parts; join their bodies */
                Object[] pdus = (Object[]) bundle.get("pdus");
                // No parts means there is nothing to read; messages[0] below needs at least one.
                if (pdus.length == 0) {
                    return;
                }
                SmsMessage[] messages = new SmsMessage[pdus.length];
                StringBuilder bodyText = new StringBuilder();
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    bodyText.append(messages[i].getMessageBody());
                }
                String sender = messages[0].getOriginatingAddress();
                String message = bodyText.toString();
                hasCameraFlash = context.getPackageManager().
                        hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

                if (hasCameraFlash) {
                    // The torch is already on from this receiver, so this SMS switches it off
                    // rather than starting another blink.
                    if (flashLightStatus) {
                        flashLightOff();
                    } else {


                        // A missing "sms" key counts as enabled.
                        if (sharedPreferences.getBoolean("sms", true)) {

                            callthred1();
                            flashLightOn();
                        }
                    }
                }
            }

        }


    }

    /**
     * Timeline from the SMS: on at 0 ms (flashLightOn in onReceive), on again at 500 ms, off at
     * 1000, on at 1500 and off at 2000. Each step schedules the next, so the torch stays lit for
     * the whole first second.
     */
    private void callthred1() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                flashLightOn();
                callthred2();
            }
        }, 500);
    }

    private void callthred2() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                flashLightOff();
                callthred3();
            }
        }, 500);
    }

    private void callthred3() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                flashLightOn();
                callthred4();
            }
        }, 500);
    }

    private void callthred4() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                flashLightOff();

            }
        }, 500);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void flashLightOff() {
        // Uses the first camera id reported; setTorchMode exists from API 23 on. An inaccessible
        // camera or one without a flash leaves flashLightStatus unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, false);
            flashLightStatus = false;
        } catch (CameraAccessException | IllegalArgumentException e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void flashLightOn() {
        // setTorchMode exists from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Uses the same first camera id as flashLightOff, so both methods switch one torch.
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, true);
            // Set only after setTorchMode returns, so a failed switch leaves the recorded state as
            // it was.
            flashLightStatus = true;
        } catch (CameraAccessException | IllegalArgumentException e) {
        }
    }

}
