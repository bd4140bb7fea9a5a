/*
 * Runs the incoming-call overlay. Start puts the number in the static numb and starts the service.
 * onStartCommand sets instance, drops any overlay left from an earlier start and builds the window
 * and views in InitialWindowAndObjects; it may then start mRunnable, which toggles the torch every
 * 300 ms on mHander. The decline button ends the call through a reflected ITelephony, the answer
 * button opens AcceptCallActivity, and both then call finish(), which CallReceiver also calls on a
 * missed call. finish() removes the overlay, clears instance, asks the service to stop and
 * switches the torch off.
 */
package solnovik.photocallerscreen.Services;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solnovik.photocallerscreen.FullFrame_Activity;
import solnovik.photocallerscreen.ITelephony;
import solnovik.photocallerscreen.R;
import solnovik.photocallerscreen.Utilities.ScreenUtility;
import solnovik.photocallerscreen.activity.AcceptCallActivity;
import solnovik.photocallerscreen.activity.Main2Activity;

import java.lang.reflect.Method;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Service that draws a full-screen caller overlay over other apps and blinks the torch; instance
 * holds the running service between onStartCommand and finish() or onDestroy().
 */
public class CallRecievedService extends Service {
    GifDrawable gifDrawable;
    /**
     * Written by Start before startService and read when the overlay is built. A second Start
     * before the first start command runs therefore replaces the number shown.
     */
    public static String numb;
    public static CallRecievedService instance;
    public LinearLayout mOverlay;
    boolean pulsing = false;
    TextView nameText;
    LinearLayout infoLayout;
    TextView numberText;
    RelativeLayout buttonBar;
    boolean buttonsShown = false;
    public ImageView on;
    public ImageView off;
    public ImageView profile;
    public GifImageView gif;

    public ImageView bg;
    RelativeLayout fadeLayout;
    Camera camera;

    boolean hasCameraFlash;
    SharedPreferences sharedPreferences;

    /**
     * Last torch state this service set. mRunnable toggles against it, so a failed switch is tried
     * in the same direction on the next tick.
     */
    private boolean flashLightStatus = false;
    /**
     * Set true in onStartCommand when a flash exists and "call" is on. While it is false,
     * mRunnable does nothing and stops rescheduling.
     */
    private boolean mActive = false;
    /**
     * Counts ticks of mRunnable. It rises by one per tick and holds at 8, after which each tick
     * also runs the camera release branch.
     */
    long count = 0;


    /**
     * Created with the service on the main thread, so mRunnable and the click handlers all run on
     * that one thread and need no locking.
     */
    private Handler mHander = new Handler();
    private final Runnable mRunnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            if (mActive) {

                // Ticks one to eight only increment count. From the ninth tick on, this branch
                // runs every tick, and any exception from the camera calls is ignored.
                if (count >= 8) {
                    try {
                        mHander.removeCallbacks(mRunnable);
                        camera.stopPreview();
                        camera.release();
                    } catch (Exception e) {
                    }

                } else {
                    count++;
                }
                // The torch flips on every tick, giving 300 ms on and 300 ms off. The first tick
                // comes straight from post in onStartCommand and, with the torch off, lights it.
                if (flashLightStatus) {
                    flashLightOff();
                } else {
                    flashLightOn();
                }
                try {
                    // The runnable reposts itself. Blinking ends only when mActive is false or
                    // when finish or a button handler calls removeCallbacksAndMessages(null).
                    mHander.postDelayed(mRunnable, 300);
                } catch (Exception e) {
                }
            }
        }
    };

    public CallRecievedService() {
        Log.e("default constructor", "default constructor called");
    }


    /**
     * The number travels in numb, not as an intent extra; onStartCommand never reads its intent.
     */
    public static void Start(final Context ctx, String number) {
        numb = number;
        Intent intent = new Intent(ctx, CallRecievedService.class);
        ctx.startService(intent);


    }

    /**
     * Returns true below API 23, where Settings.canDrawOverlays does not exist; otherwise returns
     * that method's result.
     */
    public static boolean checkDrawOverlayPermission(Context context) {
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

    /**
     * Returns the DISPLAY_NAME of the first PhoneLookup row for the number, or "Caller" when no
     * row matches. Any exception also returns "Caller", including the one a null cursor raises at
     * moveToFirst.
     */
    public static String getContactName(final String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.HAS_PHONE_NUMBER,};

        String contactName = "Caller";
        try {
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor.moveToFirst()) {

                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();

        } catch (Exception e) {

            return "Caller";
        }
        return contactName;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void flashLightOn() {
        // setTorchMode exists from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Uses the first camera id, the one flashLightOff also switches.
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, true);
            flashLightStatus = true;
        } catch (CameraAccessException | IllegalArgumentException e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void flashLightOff() {
        // setTorchMode exists from API 23 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, false);
            flashLightStatus = false;
        } catch (CameraAccessException | IllegalArgumentException e) {


        }
    }

    /**
     * Builds and attaches the overlay. The window covers the whole screen, is translucent and does
     * not take key focus. From API 26 (O) apps must use TYPE_APPLICATION_OVERLAY, so TYPE_PHONE
     * serves only older versions. Any exception while building is logged by the catch at the end,
     * and every step after the failing one is skipped.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void InitialWindowAndObjects() {

        final int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP;

        ScreenUtility.InitFromService(this);

        try {
            // instance must already be set, as onStartCommand does before calling this method.
            LayoutInflater inflater = (LayoutInflater) instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With no inflater, mOverlay keeps its earlier value, which is null on the first
            // start, and the lookups below then throw into the catch.
            if (inflater != null) {
                mOverlay = (LinearLayout) inflater.inflate(R.layout.theme_item_big, null);
            }

            numberText = mOverlay.findViewById(R.id.txt_number);
            nameText = mOverlay.findViewById(R.id.txt_name);



            // The empty-string prefix turns a null number into the text "null" rather than
            // throwing.
            numberText.setText("" + numb);
            Log.i("error", "ctx is null");
            // Shows "Caller" when the number has no contact.
            nameText.setText(getContactName(numb, this));

            on = mOverlay.findViewById(R.id.img_anscall);
            off = mOverlay.findViewById(R.id.img_endcall);
            profile = mOverlay.findViewById(R.id.img_profilepicture11);
            bg = mOverlay.findViewById(R.id.img_theme);
            gif = mOverlay.findViewById(R.id.gif_viewer);
            bg.setImageURI(Uri.parse(FullFrame_Activity.themeimage));

            // Needs profile, found above. It runs before addView so the picture is already set
            // when the overlay first appears.
            getContactPhoto(this, numb);
            WindowManager wm = (WindowManager) instance.getSystemService(Context.WINDOW_SERVICE);
            // Adding a window of these types needs the draw-over-other-apps permission. Without it
            // addView throws, and only the log in the catch records the failure.
            wm.addView(mOverlay, params);

            // Decline: the torch and every pending tick are stopped first, so no later tick
            // relights the torch. The call is ended and the ringer silenced through ITelephony,
            // returned by the non-public getITelephony method that reflection opens with
            // setAccessible. Any failure there is only logged, and finish() runs either way.
            off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flashLightOff();
                    mHander.removeCallbacksAndMessages(null);

                    try {


                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        Class c = Class.forName(tm.getClass().getName());
                        Method m = c.getDeclaredMethod("getITelephony");
                        m.setAccessible(true);
                        ITelephony telephonyService = (ITelephony) m.invoke(tm);
                        telephonyService.endCall();
                        telephonyService.silenceRinger();

                        Log.v("call shoud end", "BYE BYE BYE");
                    } catch (Exception ex) {
                        Log.v("call shoud end", "BYE BYE BYE" + ex.toString());
                        ex.printStackTrace();
                    }
                    finish();
                }
            });

            // Answer: stops the torch and ticks like the decline button, opens AcceptCallActivity
            // and closes the overlay. Starting an activity from the application context needs
            // FLAG_ACTIVITY_NEW_TASK. The later setFlags call replaces the flags added before it,
            // so NEW_TASK is the only flag sent; both branches of the version check build the same
            // intent.
            on.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View v) {
                    flashLightOff();
                    mHander.removeCallbacksAndMessages(null);
                    try {//start call Acivity
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Intent intent = new Intent(getApplicationContext(), AcceptCallActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        } else {
                            Intent i = new Intent(getApplicationContext(), AcceptCallActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(i);

                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    finish();
                }
            });


            // Plays the blink animation on the answer button once the overlay is attached.
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
            on.startAnimation(animation);


        } catch (Exception e) {
            Log.i("Probleem a3chiri", "=" + e.toString());
        }

    }


    /**
     * Sets profile from the PHOTO_URI of the first PhoneLookup row. It falls back to the
     * profilepicture drawable when the query returns no cursor, no row matches or the contact has
     * no photo. profile must already be found, as InitialWindowAndObjects does before calling
     * this.
     */
    public void getContactPhoto(Context context, String phoneNumber) {

        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));

        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null);
        if (cursor == null) {
            profile.setImageResource(R.drawable.profilepicture);
            return;
        }
        String photoUri = null;
        if (cursor.moveToFirst()) {
            photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
        }
        if (photoUri != null) {
            profile.setImageURI(Uri.parse(photoUri));
        } else {
            profile.setImageResource(R.drawable.profilepicture);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return;
    }


    /**
     * Makes this a foreground service with notification id 1337; tapping the notification opens
     * Main2Activity.
     */
    public void InitialForeground() {
        startForeground(1337,
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.arrounded_button)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, Main2Activity.class), 0))
                        .build());
    }


    /**
     * Runs once per service object, guarded by buttonsShown. buttonBar starts one bar-height lower
     * and rises back over 500 ms after a 500 ms delay. The text views slide in from above, and
     * fadeLayout fades from 0 to 1 over 200 ms after a 200 ms delay.
     */
    void animateIn() {
        if (!buttonsShown) {

            buttonsShown = true;
            double y = buttonBar.getY();
            Log.e(" show buttons y", "" + y);
            // With y = 1000 and a height of 200, the bar is placed at 1200 and yBy(-200) brings it
            // back to 1000.
            buttonBar.setY((float) (y + buttonBar.getHeight()));
            buttonBar.animate()
                    .yBy(-buttonBar.getHeight()).setDuration(500).setStartDelay(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });


            slideFromTopAnimation(numberText);
            slideFromTopAnimation(infoLayout);

            slideFromTopAnimation(nameText);


            fadeLayout.setAlpha(0);
            fadeLayout.animate().alpha(1f).setStartDelay(200).setDuration(200);


        }
    }

    /**
     * Repeats without end. Over 300 ms the answer button moves up by half its width and left by a
     * fifth while turning -50 degrees. The second animation undoes each step, and its
     * onAnimationEnd calls this method again. With a width of 120 the button goes 60 px up and 24
     * px left; integer division gives the same amounts both ways, so the button returns to its
     * start.
     */
    void pulseAnswerButton() {
        on.animate()
                .translationYBy(-on.getWidth() / 2).setDuration(300)
                .translationXBy(-on.getWidth() / 5).setDuration(300)
                .rotationBy(-50).setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        on.animate()
                                .rotationBy(50).setDuration(300)
                                .translationYBy(on.getWidth() / 2).setDuration(300)
                                .translationXBy(on.getWidth() / 5).setDuration(300)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        pulseAnswerButton();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void finish() {
        // instance is cleared inside, so calls after the first do nothing.
        if (instance != null) {
            if (gifDrawable != null) {
                gifDrawable.recycle();
                gifDrawable = null;
            }

            WindowManager wm = (WindowManager) instance.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.removeViewImmediate(mOverlay);
            }
            instance = null;
            stopSelf();
            // stopSelf only requests the stop and onDestroy runs later, so the torch and handler
            // cleanup after it still run.
            flashLightOff();
            mHander.removeCallbacksAndMessages(null);
            Log.e("finish: ", "should finish now");

        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported (null binder), but instance is still set here.
        instance = this;
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public void onDestroy() {

        // Clearing instance keeps the static field from holding a destroyed service.
        instance = null;
        super.onDestroy();
        // System.gc() is only a request; the runtime may ignore it.
        System.gc();

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // instance must be set before InitialWindowAndObjects, which uses it for the inflater and
        // window manager. A start while an earlier overlay is still shown removes that overlay first.
        instance = this;
        if (mOverlay != null && mOverlay.getParent() != null)
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(mOverlay);
        InitialWindowAndObjects();
        // The torch blinks, as SmsReceiver decides for SMS, only with a flash and while "call" is on.
        sharedPreferences = getSharedPreferences("hits", Context.MODE_PRIVATE);
        hasCameraFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (hasCameraFlash && sharedPreferences.getBoolean("call", true)) {
            mActive = true;
            // Removing before posting keeps a single tick chain when a second start arrives while
            // the torch is already blinking.
            mHander.removeCallbacks(mRunnable);
            mHander.post(mRunnable);
        }
        // Not sticky: a restart by the system after the call would have no number to show.
        return START_NOT_STICKY;
    }

    // Moves the view up by a third of the screen height, then animates it back down
    public void slideFromTopAnimation(View v) {

        double y = v.getY();
        Log.e("y", "" + y + ScreenUtility.height);
        // With a height of 1920, the view is moved 640 px up and then animated 640 px back down
        // over 300 ms after a 100 ms delay.
        v.setY((float) (y - ScreenUtility.height / 3));
        v.animate()
                .yBy(ScreenUtility.height / 3).setDuration(300).setStartDelay(100);
    }
}
