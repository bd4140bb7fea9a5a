/*
 * Robolectric tests of the main screen, each opened through Launch.mainScreen as a fresh launch.
 * The frame list lives both in the static Utils.arrayList that the screen fills and in the
 * "Calculation" list kept by TinyDB. The tests check both lists and relaunch to see what persists.
 * Dialogs, started activities and their results are driven through Robolectric shadows, and NATIVE
 * graphics mode lets real bitmaps be encoded as PNG.
 */
package solnovik.photocallerscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solnovik.photocallerscreen.Utilities.PrefLoader;
import solnovik.photocallerscreen.activity.Main2Activity;
import solnovik.photocallerscreen.activity.Setting_activity;
import solnovik.photocallerscreen.apppsdigitalwall.constant.Glob;
import solnovik.photocallerscreen.util.TinyDB;
import solnovik.photocallerscreen.util.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Main2ActivityTest {
    /**
     * Only the path's place in the kept list matters to these tests.
     */
    private static final String USER_FRAME = "/sdcard/frame.png";

    private TinyDB keptFrames() {
        return new TinyDB(RuntimeEnvironment.getApplication());
    }

    /**
     * Launches once so Utils.arrayList holds the 12 built-in frames, then keeps them plus
     * USER_FRAME under "Calculation" for the next launch to read.
     */
    private void keepOneUserFrame() {
        Launch.mainScreen();
        ArrayList<String> frames = new ArrayList<String>(Utils.arrayList);
        frames.add(USER_FRAME);
        keptFrames().putListString("Calculation", frames);
    }

    /**
     * Binds a fresh holder instead of reading laid-out children, so any position can be checked
     * whether or not it is on screen.
     */
    private View frameView(Main2Activity main, int position, int id) {
        RecyclerView grid = main.findViewById(R.id.mRecyclerView_Screens);
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, position);
        return holder.itemView.findViewById(id);
    }

    /**
     * Picks a dialog by its title, because the main screen shows more than one at launch.
     */
    private MaterialDialog dialogTitled(int title) {
        String text = RuntimeEnvironment.getApplication().getString(title);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getTitleView().getText().toString().equals(text))
                return (MaterialDialog) dialog;
        throw new AssertionError("no dialog " + text);
    }

    @Test
    public void frameGridShowsBuiltInFramesThenTheKeptUserFrameWithARemoveButton() {
        keepOneUserFrame();
        Main2Activity main = Launch.mainScreen();
        RecyclerView grid = main.findViewById(R.id.mRecyclerView_Screens);
        // Two columns; 12 built-in frames plus the one kept frame make 13 items.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(13, grid.getAdapter().getItemCount());
        // Position 11, the last built-in frame, has no remove button; position 12, the user frame,
        // has one.
        assertEquals(View.GONE, frameView(main, 11, R.id.img_remove).getVisibility());
        assertEquals(View.VISIBLE, frameView(main, 12, R.id.img_remove).getVisibility());
    }

    @Test
    public void aPickedImageIsSavedAsPngAppendedAndKeptAcrossLaunches() throws Exception {
        Main2Activity main = Launch.mainScreen();
        main.findViewById(R.id.btn_gallery).performClick();
        // The gallery button starts a chooser, and the pick intent wrapped inside it asks for
        // content.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A real 4×4 PNG, so the picked image can be decoded and saved again.
        File picked = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The saved copy comes after the 12 built-in frames, as a non-empty .png under the
        // Glob.app_name folder on external storage.
        String saved = Utils.arrayList.get(12);
        assertTrue(saved.startsWith(new File(Environment.getExternalStorageDirectory(), Glob.app_name).getPath() + "/"));
        assertTrue(saved.endsWith(".png") && new File(saved).length() > 0);
        assertEquals(13, ((RecyclerView) main.findViewById(R.id.mRecyclerView_Screens)).getAdapter().getItemCount());

        // A relaunch rebuilds the list and still has the copy at index 12, so it was kept.
        Launch.mainScreen();
        assertEquals(saved, Utils.arrayList.get(12));
    }

    @Test
    public void aPickedImageThatCannotBeSavedAddsNothing() throws Exception {
        Main2Activity main = Launch.mainScreen();
        main.findViewById(R.id.btn_gallery).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        File picked = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A plain file where the folder belongs, so the folder can't be created and saving the
        // picture fails.
        File folder = new File(Environment.getExternalStorageDirectory(), Glob.app_name);
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Nothing is appended; a toast reports the failure instead.
        assertEquals(12, Utils.arrayList.size());
        assertEquals("The picture could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAUserFrameAsksFirstAndTheKeptListFollows() {
        keepOneUserFrame();
        Main2Activity main = Launch.mainScreen();

        frameView(main, 12, R.id.img_remove).performClick();
        // Cancelling the confirmation leaves all 13 frames in both lists.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work that the button click posts before the lists are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(13, Utils.arrayList.size());
        assertEquals(13, keptFrames().getListString("Calculation").size());

        frameView(main, 12, R.id.img_remove).performClick();
        // Confirming removes the frame from the shown list and from the kept list, and a relaunch
        // still shows 12.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(12, Utils.arrayList.size());
        assertFalse(keptFrames().getListString("Calculation").contains(USER_FRAME));

        Launch.mainScreen();
        assertEquals(12, Utils.arrayList.size());
    }

    @Test
    public void tappingAFrameOpensItsPreviewAndApplySetsTheCallBackground() {
        Main2Activity main = Launch.mainScreen();
        // Position 2 is the third built-in frame, ncall_screen3.
        frameView(main, 2, R.id.img_item).performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullFrame_Activity.class.getName(), preview.getComponent().getClassName());

        FullFrame_Activity frame = Robolectric.buildActivity(FullFrame_Activity.class, preview).setup().get();
        // Apply stores the frame's URI in FullFrame_Activity.themeimage, the field CallsTest sets
        // to choose the overlay background, and closes the preview.
        frame.findViewById(R.id.btn_applytheme).performClick();
        assertEquals("android.resource://solnovik.photocallerscreen/drawable/ncall_screen3", FullFrame_Activity.themeimage);
        assertTrue(frame.isFinishing());
    }

    @Test
    public void callerScreenSwitchIsRefusedWithoutOverlayPermissionAndSavedWithIt() {
        Main2Activity main = Launch.mainScreen();
        Switch enabled = main.findViewById(R.id.enabled);
        // Without overlay permission, checking the switch is undone at once.
        enabled.setChecked(true);
        assertFalse(enabled.isChecked());

        ShadowSettings.setCanDrawOverlays(true);
        enabled.setChecked(true);
        assertTrue(enabled.isChecked());
        // With the permission, the switch stays on and "enabled" reads back as 1.
        assertEquals(1, PrefLoader.LoadPref("enabled", main));
    }

    @Test
    public void overlayDialogOpensItsSettingsAndComingBackWithPermissionTurnsTheSwitchOn() {
        Main2Activity main = Launch.mainScreen();
        // The overlay dialog's positive button opens the overlay-permission settings with request
        // code 1.
        dialogTitled(R.string.draw_overlay_permission_dialog_title).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(1, settings.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // The switch turns on even though the result is RESULT_CANCELED, so it is the permission,
        // not the result code, that decides.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(((Switch) main.findViewById(R.id.enabled)).isChecked());
    }

    @Test
    public void notificationAccessDialogOpensTheListenerSettings() {
        Main2Activity main = Launch.mainScreen();
        dialogTitled(R.string.acb_phone_grant_notification_access_title).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void settingsButtonOpensTheFlashSwitchesKeptUnderHits() {
        Main2Activity main = Launch.mainScreen();
        main.findViewById(R.id.setting_btn).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SharedPreferences hits = main.getSharedPreferences("hits", Context.MODE_PRIVATE);
        // "call" is set false after the settings screen's intent is taken but before that screen
        // is built.
        hits.edit().putBoolean("call", false).commit();

        Setting_activity settings = Robolectric.buildActivity(Setting_activity.class, open).setup().get();
        Switch call = settings.findViewById(R.id.callenabled), sms = settings.findViewById(R.id.smsenabled);
        // Before "enabled" is saved as 1, both switches show off.
        assertFalse(call.isChecked());
        assertFalse(sms.isChecked());
        PrefLoader.SavePref("enabled", "1", main);
        settings = Robolectric.buildActivity(Setting_activity.class, open).setup().get();
        call = settings.findViewById(R.id.callenabled);
        sms = settings.findViewById(R.id.smsenabled);
        // Once "enabled" is 1, call still shows its stored false, while sms, never stored, shows
        // on.
        assertFalse(call.isChecked());
        assertTrue(sms.isChecked());

        // Each click flips its switch and saves the new value under "hits": call becomes true and
        // sms false.
        call.performClick();
        sms.performClick();
        assertTrue(hits.getBoolean("call", false));
        assertFalse(hits.getBoolean("sms", true));
    }

    @Test
    public void asksForCallContactsAndPhonePermissions() {
        // Launching starts Dexter's permission activity; its last request must include calling,
        // contacts and phone state.
        Intent dexter = shadowOf(Launch.mainScreen()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        Activity asking = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        List<String> asked = Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)));
    }
}
