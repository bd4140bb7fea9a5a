/*
 * Robolectric tests of the call and SMS handling, driven by sending the same broadcasts the system
 * sends. Phone-state broadcasts go through phoneState, and ring builds the CallRecievedService
 * that the ringing broadcast started, so assertions can read its overlay views. The torch is read
 * from a shadow camera, and time moves only through later, which idles the main looper. Statics
 * kept between tests are reset in device() before each test.
 */
package solnovik.photocallerscreen;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.service.notification.NotificationListenerService;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import solnovik.photocallerscreen.Receivers.PhonecallReceiver;
import solnovik.photocallerscreen.Services.CallRecievedService;
import solnovik.photocallerscreen.Services.NotificationService;
import solnovik.photocallerscreen.Utilities.PrefLoader;
import solnovik.photocallerscreen.activity.AcceptCallActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * The only number the Contacts provider answers with a row.
     */
    private static final String NUMBER = "5550100";
    /**
     * A built-in frame's resource URI; the ringing test checks that the overlay background was
     * created from ncall_screen5.
     */
    private static final String FRAME = "android.resource://solnovik.photocallerscreen/drawable/ncall_screen5";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The contacts provider, with one contact that has a photo. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor uses the caller's projection, so each row's values must follow that
            // column order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only a lookup URI ending in NUMBER gets a row: a photo query gets the ic_done
            // resource URI, any other query gets name, number and 1.
            if (uri.getLastPathSegment().equals(NUMBER))
                cursor.addRow(projection[0].equals(ContactsContract.PhoneLookup.PHOTO_URI)
                        ? new Object[]{"android.resource://solnovik.photocallerscreen/drawable/ic_done"} : new Object[]{"Ann", NUMBER, 1});
            // An empty cursor for any other number.
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void device() {
        // lastState is static and outlives a test; if a test ended mid-call, the next RINGING
        // would be taken as a repeat and dropped.
        ReflectionHelpers.setStaticField(PhonecallReceiver.class, "lastState", TelephonyManager.CALL_STATE_IDLE);
        // Also static and kept from the previous test; aMissedCall checks it returns to null.
        CallRecievedService.instance = null;
        // Frames then run only as the test moves the clock, as the torch's 300 ms steps need.
        ShadowChoreographer.setPaused(true);
        // Sets the applied frame directly rather than through the preview screen.
        FullFrame_Activity.themeimage = FRAME;
        // Grants overlay permission and saves "enabled" as 1, the key the main screen's switch
        // writes.
        ShadowSettings.setCanDrawOverlays(true);
        PrefLoader.SavePref("enabled", "1", app);
        // A flash feature plus camera "0" give the torch something to toggle; torch() reads this
        // camera's mode.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    private boolean torch() {
        return shadowOf(app.getSystemService(CameraManager.class)).getTorchMode("0");
    }

    /**
     * Moves the main looper's clock forward and runs all work posted to be due by then.
     */
    private void later(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Every phone-state broadcast carries NUMBER, and 20 ms then pass so that work the receivers
     * post runs before the test checks.
     */
    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        later(20);
    }

    private CallRecievedService ring() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Robolectric only records a service start, so the service is built from the recorded
        // intent and given one start command, id 1.
        Intent started = shadowOf(app).getNextStartedService();
        CallRecievedService service = Robolectric.buildService(CallRecievedService.class, started).create().startCommand(0, 1).get();
        later(20);
        return service;
    }

    private boolean overlayShown(CallRecievedService service) {
        // True while the service's overlay view is attached to its window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews().contains(service.mOverlay);
    }

    @Test
    public void ringingShowsTheOverlayWithNumberContactPhotoAndTheAppliedFrame() {
        // Registers the fake provider under the contacts authority, so the lookup for NUMBER finds
        // Ann and a photo.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        CallRecievedService service = ring();
        assertTrue(overlayShown(service));
        assertEquals(NUMBER, ((TextView) service.mOverlay.findViewById(R.id.txt_number)).getText().toString());
        assertEquals("Ann", ((TextView) service.mOverlay.findViewById(R.id.txt_name)).getText().toString());
        // getCreatedFromResId shows which resource a drawable came from: the contact's photo URI
        // gave ic_done and the frame URI gave ncall_screen5.
        assertEquals(R.drawable.ic_done, shadowOf(service.profile.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ncall_screen5, shadowOf(service.bg.getDrawable()).getCreatedFromResId());
        // The answer button has an animation running.
        assertNotNull(service.on.getAnimation());
    }

    @Test
    public void anUnknownNumberShowsCallerAndThePlaceholderPhoto() {
        // No contacts provider is set up here, so the number matches no contact.
        CallRecievedService service = ring();
        assertEquals("Caller", ((TextView) service.mOverlay.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(R.drawable.profilepicture, shadowOf(service.profile.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void torchBlinksDuringTheCallOnlyWhileCallFlashIsOn() {
        // Ringing lights the torch at once, and it flips every 300 ms: on, off, on, then off when
        // the call goes idle.
        ring();
        assertTrue(torch());
        later(300);
        assertFalse(torch());
        later(300);
        assertTrue(torch());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(torch());

        // The settings screen keeps the call-flash switch as "call" in the "hits" file; with it
        // false, a new ring leaves the torch dark even after 700 ms.
        app.getSharedPreferences("hits", Context.MODE_PRIVATE).edit().putBoolean("call", false).commit();
        ring();
        later(700);
        assertFalse(torch());
    }

    @Test
    public void declineTurnsTheTorchOffAndClosesTheOverlay() {
        CallRecievedService service = ring();
        // The torch goes off at once and is still off 1 s later, so no blink is left running; the
        // overlay is gone and the service stopped itself.
        service.off.performClick();
        assertFalse(torch());
        later(1000);
        assertFalse(torch());
        assertFalse(overlayShown(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void answerStartsAcceptCallWhichSendsTheHeadsetHookAndFinishesOnTheNextPhoneState() {
        CallRecievedService service = ring();
        // Answering removes the overlay and starts AcceptCallActivity.
        service.on.performClick();
        assertFalse(overlayShown(service));
        Intent accept = shadowOf(app).getNextStartedActivity();
        assertEquals(AcceptCallActivity.class.getName(), accept.getComponent().getClassName());

        AcceptCallActivity answering = Robolectric.buildActivity(AcceptCallActivity.class, accept).setup().get();
        // AcceptCallActivity answers by dispatching a headset-hook media key through AudioManager.
        List<KeyEvent> keys = shadowOf(app.getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents();
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, keys.get(0).getKeyCode());
        assertFalse(answering.isFinishing());
        // It stays open until the next phone-state broadcast, here off-hook, finishes it.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(answering.isFinishing());
    }

    @Test
    public void aCallAfterOneAnsweredElsewhereReplacesTheOverlayAndBlinksOnce() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // The controller is kept so the second ring reaches the same service instance.
        ServiceController<CallRecievedService> running = Robolectric.buildService(CallRecievedService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        View first = running.get().mOverlay;
        // The first call is answered outside the overlay and then ends.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // A second start command, id 2, on the running service for the new call.
        running.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        later(20);
        CallRecievedService service = running.get();
        assertTrue(overlayShown(service));
        // The first call's overlay view is no longer attached.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews().contains(first));
        // Whatever state the torch is in now, it must be in the opposite one 300 ms later.
        boolean lit = torch();
        later(300);
        assertEquals(!lit, torch());
    }

    @Test
    public void aMissedCallClosesTheOverlay() {
        CallRecievedService service = ring();
        // Idle straight after ringing is a missed call; the overlay goes and the static instance
        // is cleared.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(overlayShown(service));
        assertNull(CallRecievedService.instance);
    }

    /** Records the call events; a new instance takes each broadcast, as the system does. */
    public static class Recorder extends PhonecallReceiver {
        /**
         * Static so the events from every new Recorder instance collect in one list.
         */
        static List<String> events = new ArrayList<String>();
        protected void onIncomingCallReceived(Context ctx, String number, Date start) { events.add("received " + number); }
        protected void onIncomingCallAnswered(Context ctx, String number, Date start) { events.add("answered " + number); }
        protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) { events.add("incoming ended " + number); }
        protected void onOutgoingCallStarted(Context ctx, String number, Date start) { events.add("outgoing " + number); }
        protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) { events.add("outgoing ended " + number); }
        protected void onMissedCall(Context ctx, String number, Date start) { events.add("missed " + number); }
    }

    @Test
    public void phoneStatesTurnIntoCallEvents() {
        // Expected trace: the second RINGING is dropped as a repeat, OFFHOOK after ringing
        // answers, IDLE ends it as incoming, RINGING then IDLE is missed, then the outgoing
        // broadcast stores 5550199 and OFFHOOK from idle starts an outgoing call that IDLE ends.
        String[] states = {"RINGING", "RINGING", "OFFHOOK", "IDLE", "RINGING", "IDLE", "NEW_OUTGOING_CALL", "OFFHOOK", "IDLE"};
        for (String state : states) {
            Intent intent = state.equals("NEW_OUTGOING_CALL")
                    ? new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550199")
                    : new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, state.equals("RINGING") ? NUMBER : null);
            // Called directly, without broadcast dispatch; a new instance each time shows that the
            // static fields carry the call state across broadcasts.
            new Recorder().onReceive(app, intent);
        }
        assertEquals(Arrays.asList("received " + NUMBER, "answered " + NUMBER, "incoming ended " + NUMBER,
                "received " + NUMBER, "missed " + NUMBER, "outgoing 5550199", "outgoing ended 5550199"), Recorder.events);
    }

    @Test
    public void smsBlinksTheTorchOnOnOffOnOffOverTwoSecondsWhileSmsFlashIsOn() {
        // An SMS-DELIVER through the centre +31624000000 from +15551234567 saying "Hi".
        byte[] pdu = new BigInteger("07911326040000F0" + "04" + "0B915155214365F7" + "0000" + "21302211000000" + "02C834", 16).toByteArray();
        // Carries the PDU in the "pdus" and "format" extras of the SMS-received action.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // Runs the work due now, so the first sample is taken at time zero.
        shadowOf(getMainLooper()).idle();
        List<Boolean> seen = new ArrayList<Boolean>(Arrays.asList(torch()));
        // Samples at 0, 500, 1000, 1500 and 2000 ms fix both the blink timing and that the torch
        // is off by 2 s.
        for (int i = 0; i < 4; i++) {
            later(500);
            seen.add(torch());
        }
        assertEquals(Arrays.asList(true, true, false, true, false), seen);

        // With SMS flash off under "hits", the same broadcast leaves the torch dark.
        app.getSharedPreferences("hits", Context.MODE_PRIVATE).edit().putBoolean("sms", false).commit();
        app.sendBroadcast(sms);
        shadowOf(getMainLooper()).idle();
        assertFalse(torch());
    }

    @Test
    public void theNotificationListenerIsOpenToTheSystemAndAnswersWithoutAccess() {
        // Resolves the notification-listener intent inside this package, as the system does when
        // binding the listener.
        ServiceInfo listener = app.getPackageManager().resolveService(new Intent(NotificationListenerService.SERVICE_INTERFACE)
                .setPackage(app.getPackageName()), 0).serviceInfo;
        assertEquals(NotificationService.class.getName(), listener.name);
        // The service must require the bind permission for notification listeners.
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, listener.permission);
        // With no notification access granted, the listener still answers, with an empty array.
        assertEquals(0, Robolectric.buildService(NotificationService.class).create().get().getActiveNotifications().length);
    }
}
