/*
 * Turns phone-call events into the caller overlay. An incoming call starts CallRecievedService
 * with the number. If PrefLoader loads "enabled" as 0 it starts directly; otherwise it starts only
 * when checkDrawOverlayPermission passes. A missed call closes that overlay through the static
 * CallRecievedService.instance. Answered and outgoing calls are only logged, and ended calls are
 * ignored.
 */
package solnovik.photocallerscreen.Receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.util.Log;

import solnovik.photocallerscreen.Services.CallRecievedService;
import solnovik.photocallerscreen.Utilities.PrefLoader;

import java.util.Date;

public class CallReceiver extends PhonecallReceiver {
    private Context context;

    @Override
    protected void onIncomingCallReceived(Context ctx, String number, Date start) {


            // A load of 0 skips the permission check. Any other value starts the service only when
            // drawing over other apps is allowed; otherwise the call gets no overlay.
            if (PrefLoader.LoadPref("enabled", ctx) == 0) {
                CallRecievedService.Start(ctx, number);
            } else {
                Log.e("call Receiver", "onIncomingCallReceived" + number);
                if (checkDrawOverlayPermission(ctx)) {
                    CallRecievedService.Start(ctx, number);
                }

            }


    }

    @Override
    protected void onIncomingCallAnswered(Context ctx, String number, Date start) {
        Log.e("call Receiver", "onIncomingCallAnswered");

    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {

    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        Log.e("call Receiver", "onOutgoingCallStarted");

    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {

    }

    /**
     * A missed call closes the overlay if one is open; finish() does nothing once instance has
     * been cleared, and its exceptions are ignored.
     */
    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        Log.e("call Receiver", "onMissedCall" + number);
        if (CallRecievedService.instance != null) {
            try {
                CallRecievedService.instance.finish();
            } catch (Exception e) {
            }
        }

    }


    /**
     * Settings.canDrawOverlays exists from API 23 (M). Below that no runtime check is made and the
     * method returns true.
     */
    public boolean checkDrawOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (!Settings.canDrawOverlays(context)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        this.context = context;


    }
}
