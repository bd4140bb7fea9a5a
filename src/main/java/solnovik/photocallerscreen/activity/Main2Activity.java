/*
 * Runs the app's main screen: a two-column grid of images kept in Utils.arrayList, plus a paged
 * view that lays out four themes at a time from Theme.themes in the slots r1 to r4. onCreate loads
 * an interstitial ad, fills and initialises the theme list, asks for overlay, notification-access
 * and phone permissions, and wires the enable switch, the paging buttons, and the settings and
 * gallery buttons. Paging goes through showCurrentPage, which lays out slots with fillItem and
 * sets atLastPage and the Next button, while updateAllItems only refreshes the icons on the
 * current page. Picking a gallery image saves it to external storage and appends its path to the
 * grid list, which is persisted through TinyDB.
 */
package solnovik.photocallerscreen.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import solnovik.photocallerscreen.Data.Theme;
import solnovik.photocallerscreen.FrameAdapter;
import solnovik.photocallerscreen.R;
import solnovik.photocallerscreen.Utilities.ApplicationConstant;
import solnovik.photocallerscreen.Utilities.PrefLoader;
import solnovik.photocallerscreen.Utilities.ScreenUtility;
import solnovik.photocallerscreen.Utilities.SharedPreference;
import solnovik.photocallerscreen.apppsdigitalwall.constant.Glob;
import solnovik.photocallerscreen.events.Event;
import solnovik.photocallerscreen.events.EventHandler;
import solnovik.photocallerscreen.util.TinyDB;
import solnovik.photocallerscreen.util.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Main2Activity extends AppCompatActivity {

    /**
     * Static so showAdmobInterstitial works without an instance; each onCreate replaces it with a
     * newly built ad.
     */
    private static InterstitialAd mInterstitialAdMob;
    /**
     * Size of Theme.themes after Theme.init; every paging index is checked against it before
     * Theme.themes.get is called.
     */
    int themeCount=0;
    public static RecyclerView mRecyclerView_Screens;
   public RelativeLayout r1,r2,r3,r4;
   public static FrameAdapter frameAdapter;
    /**
     * Zero-based page of four themes; page p covers indices p*4 to p*4+3.
     */
    public int currentPage=0;
    public static boolean settingfb;
    /**
     * Set only by disableNextButton and enableNextButton; nextPage advances only while it is
     * false.
     */
    boolean atLastPage = false;
    private LinearLayout ll_lock;
    private SharedPreference sharedPreference;
    Button backButton, nextButton;
private Theme objTheme;
Switch enabled;
TinyDB tinydb;
    ImageView btn_gallery, setting_btn;
/**
 * Request code for the gallery chooser, matched in onActivityResult.
 */
int PICK_IMAGE = 51;
/**
 * Path of the last saved picked image, or null when saving failed.
 */
String path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activity_main2);

        // The ad that createAdmobFullAd builds must be in the static field before loadAdmobAd runs,
        // since loadAdmobAd loads into that field.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();


        tinydb = new TinyDB(getApplicationContext());

        // The list is filled before Theme.init runs over it, and themeCount is read after both, so
        // the paging bounds match the final list.
        fill_list();
        Theme.init(this);
        sharedPreference = new SharedPreference();

        themeCount = Theme.themes.size();
        Log.e("size", "d="+themeCount);
        // Shows the overlay dialog only on Android M and later, and only when the permission is
        // missing.
        checkDrawOverlayPermission();

        mRecyclerView_Screens = findViewById(R.id.mRecyclerView_Screens);
        btn_gallery = findViewById(R.id.btn_gallery);
        setting_btn = findViewById(R.id.setting_btn);


        // Two columns over Utils.arrayList; onActivityResult later replaces this adapter with one
        // over the same list after adding a path.
        frameAdapter = new FrameAdapter(getApplicationContext(),Utils.arrayList,Main2Activity.this);
        mRecyclerView_Screens.setLayoutManager(new GridLayoutManager(Main2Activity.this,2));
        mRecyclerView_Screens.setAdapter(frameAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Notification-listener access is checked only from KitKat on; without it, the dialog
            // leads to the settings screen.
            if (!checkNotificationAccessSettings(this))
                showNotificationAccessDialog();
        }
        ScreenUtility.Init(this);
        // On the first launch, when LoadPref gives 0 for firstTime, both firstTime and assistance
        // are stored as 1, so this block runs only once.
        if (PrefLoader.LoadPref("firstTime", Main2Activity.this) == 0) {
            PrefLoader.SavePref("firstTime", "1", Main2Activity.this);
            PrefLoader.SavePref("assistance", "1", Main2Activity.this);
        }

        enabled = findViewById(R.id.enabled);
        // Set before the listener is attached, so this call saves nothing.
        enabled.setChecked(true);
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Without overlay permission the switch is forced back off; if that changes its
                // state, the listener runs again with b false, finds the permission still missing,
                // and stops.
                if (!hasDrawOverlayPermission()) {

                    enabled.setChecked(false);
                } else if (PrefLoader.LoadPref("Theme", Main2Activity.this) == 0 && b) // There is no theme
                {
                    // Only switching on is refused when no theme is saved; the final else stores
                    // enabled as 1 or 0, so nothing is saved while overlay permission is missing.
                    Toast.makeText(Main2Activity.this, "Select a Theme first!", Toast.LENGTH_LONG).show();
                    enabled.setChecked(false);


                } else
                    PrefLoader.SavePref("enabled", b ? "1" : "0", Main2Activity.this);

            }
        });
        // Because the switch was left checked above, only the off branch changes its state and
        // runs the listener, which saves enabled as 0 when overlay permission is held.
        if (PrefLoader.LoadPref("enabled", Main2Activity.this) == 1) {
            enabled.setChecked(true);
        } else
            enabled.setChecked(false);





        backButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.Next);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });

        // Asks for call, contacts and phone-state permissions in one request.
        Dexter.withActivity(this).withPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

            }
        }).check();


        r1 = findViewById(R.id.r1);
        r2 = findViewById(R.id.r2);
        r3 = findViewById(R.id.r3);
        r4 = findViewById(R.id.r4);
        // The slots must be found before the first layout, since showCurrentPage and fillItem
        // write into r1 to r4.
        showCurrentPage();

        // Each creation clears the selected theme and sets both the id and the saved Theme
        // preference to 3; the switch listener checks that preference before allowing the switch
        // on.
        Theme.selected = null;
        Theme.selectedId = 3;
        PrefLoader.SavePref("Theme", "3", getApplicationContext());

        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Main2Activity.this, Setting_activity.class));
            }
        });

        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Source : gallery
                Intent intent = new Intent();
                // The chooser result comes back in onActivityResult under PICK_IMAGE.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,
                        "Select Picture"), PICK_IMAGE);
            }
        });


    }

    /**
     * Below Android M there is no runtime check, so this returns true; from M on, the answer is
     * Settings.canDrawOverlays.
     */
    public boolean hasDrawOverlayPermission() {
        // Check if we already  have permission to draw over other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!Settings.canDrawOverlays(this))
                return false;
        return true;
    }

    /**
     * Does the same check as hasDrawOverlayPermission but shows the dialog instead of returning a
     * result; below M it does nothing.
     */
    public void checkDrawOverlayPermission() {
        // Check if we already  have permission to draw over other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                showDrawOverlayPermissionDialog();
            }
        }

    }

    /**
     * Allow opens the system overlay settings for this package with request code 1, which
     * onActivityResult uses to turn the switch on once the permission is granted; Cancel only
     * closes the dialog.
     */
    public void showDrawOverlayPermissionDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.draw_overlay_permission_dialog_title)
                .content(R.string.draw_overlay_permission_dialog_content)
                .positiveText(R.string.allow)
                .positiveColorRes(R.color.colorAccent)
                .negativeColorRes(R.color.colorAccent)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = null;
                        
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));

                        startActivityForResult(intent, 1);
                    }
                }).show();


    }


    /**
     * The secure setting holds the enabled listeners as flattened component names joined by
     * colons, e.g. pkg/.Service:other/.Service. This returns true when any entry parses to a
     * component in this app's package. A missing or empty setting gives false, and entries that
     * fail to parse are skipped.
     */
    public boolean checkNotificationAccessSettings(Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(flat)) {
            return false;
        }

        String[] names = flat.split(":");
        for (String name : names) {
            ComponentName cn = ComponentName.unflattenFromString(name);
            if (cn != null) {
                if (TextUtils.equals(context.getPackageName(), cn.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Request code 1 is the return from the overlay settings: if the permission is now held, the
     * switch is turned on, which runs its listener and may save enabled.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if (Settings.canDrawOverlays(this)) {
                    enabled.setChecked(true);
                }
        // Saves the picked image as a PNG, named by the current millisecond time, under
        // Glob.app_name on external storage. It then appends the path to Utils.arrayList, persists
        // the list under "Calculation", and rebuilds the adapter scrolled to the new last item. A
        // picture that can't be read or saved adds nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            //data.getData return the content URI for the selected Image
            Uri selectedImage = data.getData();
            // Reset so that a failed save leaves null and reaches the toast below instead of
            // reusing an earlier path.
            path = null;

            try {
                Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                String fileName;
                // The directory is created on demand; if it still can't be written, opening the
                // stream throws, the inner catch swallows the exception, and path stays null.
                File dir = new File(Environment.getExternalStorageDirectory(), "/" + Glob.app_name);
                if (!dir.exists())
                    dir.mkdirs();


                fileName = System.currentTimeMillis() + ".png";
                try {
                    FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + Glob.app_name + "/" + fileName);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // path is set after compress, so a failure opening the stream leaves it null,
                    // while a failure in flush or close comes later and keeps it set.
                    path = Environment.getExternalStorageDirectory() + "/" + Glob.app_name + "/" + fileName;
                    out.flush();
                    out.close();


                } catch (Exception e) {
                }

            } catch (IOException e) {
                // A getBitmap failure lands here and skips the save entirely.
                e.printStackTrace();
            }

            if (path == null) {
                Toast.makeText(this, "The picture could not be saved", Toast.LENGTH_LONG).show();
                return;
            }
            Log.e("data1", ""+path);
            // The adapter shares this list; the whole list, not just the new path, is written
            // under Calculation each time.
            Utils.arrayList.add(path);
            tinydb.putListString("Calculation", Utils.arrayList);

            Log.e("size1", ""+tinydb.getListString("Calculation").size());

            frameAdapter = new FrameAdapter(getApplicationContext(), Utils.arrayList, Main2Activity.this);
            mRecyclerView_Screens.setAdapter(frameAdapter);
            // Index size-1 is the path just added.
            mRecyclerView_Screens.smoothScrollToPosition(Utils.arrayList.size()-1);
            frameAdapter.notifyDataSetChanged();



        }
    }


    /**
     * From JELLY_BEAN_MR2 the positive button opens the notification listener settings; older
     * versions get the accessibility settings instead.
     */
    public void showNotificationAccessDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.acb_phone_grant_notification_access_title)
                .content(R.string.acb_phone_enable_notification_access_description)


                .positiveText(R.string.acb_phone_enable_notification)
                .positiveColorRes(R.color.colorAccent)
                .negativeColorRes(R.color.colorAccent)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        } else {
                            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        }

                        startActivityForResult(intent, 3);
                    }
                }).show();


    }

    /**
     * Adds the themes 3 to 26 once a process; Theme.init then finds the ones already downloaded.
     */
    public void fill_list() {
        if (Theme.themes.isEmpty())
            for (int id = 3; id <= 26; id++)
                Theme.themes.add(new Theme(id, false, this, ApplicationConstant.WEB_SITE));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the icons on the current page without rebuilding the slots.
        updateAllItems();

        // Only re-checks the switch; a stored value other than 1 does not uncheck it here.
        if (PrefLoader.LoadPref("enabled", Main2Activity.this) == 1) {
            enabled.setChecked(true);
        }

    }


    /**
     * Stops at page 0 without a relayout; reaching 0 disables Back. showCurrentPage then
     * recomputes Next, which is enabled again on any full page that has a theme after it.
     */
    void previousPage() {
        Log.e("goBack: ", currentPage+"");
        if (currentPage > 0)
            currentPage--;
        else
            return;

        if (currentPage <= 0)
            disableBackButton();
        showCurrentPage();
    }

    /**
     * Advances only while atLastPage is false, and showCurrentPage sets it again for the new page.
     * With 24 themes, page 5 shows indices 20 to 23; 23+1 reaches 24, so Next is disabled. Back is
     * enabled whenever the page is above 0.
     */
    void nextPage() {

        Log.e("goNext: ", currentPage + "/"+atLastPage);

        if (!atLastPage) {
            currentPage++;
            showCurrentPage();
        }

        if (currentPage>0)
            enableBackButton();
    }

    void disableBackButton() {
        Log.e("reachedMin: ", "" + currentPage);
        // Half alpha marks the disabled state; enableBackButton restores full alpha.
        backButton.setEnabled(false);
        backButton.setAlpha(0.5f);
    }

    void enableBackButton() {
        Log.e("Notmin: ", "" + currentPage);
        backButton.setEnabled(true);
        backButton.setAlpha(1f);
    }

    /**
     * Lays out one page of four slots, r1 to r4, showing themes currentPage*4 to currentPage*4+3.
     * All four slots are first hidden and collapsed, then filled in turn until an index reaches
     * themeCount. That disables Next and leaves the remaining slots collapsed. With 10 themes,
     * page 2 shows indices 8 and 9, and index 10 stops it with r3 and r4 still hidden.
     * A page whose r4 shows the last theme disables Next as well.
     */
    void showCurrentPage() {

        r1.setVisibility(View.INVISIBLE);
        r2.setVisibility(View.INVISIBLE);
        r3.setVisibility(View.INVISIBLE);
        r4.setVisibility(View.INVISIBLE);

        // Height 0 collapses a slot; fillItem gives a filled slot its height back, so unfilled
        // slots take no space.
        r1.getLayoutParams().height = 0;
        r2.getLayoutParams().height = 0;
        r3.getLayoutParams().height = 0;
        r4.getLayoutParams().height = 0;

        Log.e("current page", currentPage+"");
        int index = currentPage * 4;
        if (index >= themeCount) {
            disableNextButton();return;
        }
        Theme item = Theme.themes.get(index);
        fillItem(r1, item);


        index = currentPage * 4 + 1;
        if (index >= themeCount) {
            disableNextButton();return;
        }
        item = Theme.themes.get(index);

        fillItem(r2, item);

        index = currentPage * 4 + 2;

        if (index >= themeCount) {
            disableNextButton();return;
        }
        item = Theme.themes.get(index);
        fillItem(r3, item);

        index = currentPage * 4 + 3;
        Log.e("last one ",index +"/"+themeCount);

        if (index >= themeCount) {
            disableNextButton();return;
        }
        item = Theme.themes.get(index);
        fillItem(r4, item);

        // Next is enabled only when another theme follows the one in r4.
        if (index + 1 >= themeCount) {
            disableNextButton();return;
        }
        else
            enableNextButton();
    }

    void disableNextButton() {
        Log.e("reachedMax: ", "" + currentPage);
        // atLastPage stops nextPage from advancing.
        atLastPage = true;

        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);
    }

    void enableNextButton() {
        Log.e("Notmax: ", "" + currentPage);
        atLastPage = false;
        nextButton.setEnabled(true);
        nextButton.setAlpha(1f);
    }

    public  void fillItem(RelativeLayout itemLayout, final Theme item) {

        // A null item leaves the slot as showCurrentPage left it, hidden and collapsed.
        if (item != null) {
            itemLayout.setVisibility(View.VISIBLE);
            final TextView title =  itemLayout.findViewById(R.id.title);
            final ProgressBar progressBar = itemLayout.findViewById(R.id.progressBar);
            final ImageView bg = itemLayout.findViewById(R.id.bg);
            final ImageView action = itemLayout.findViewById(R.id.action);
            final ImageView profile_pic = itemLayout.findViewById(R.id.profile_pic);
            final ImageView on = itemLayout.findViewById(R.id.on);
            final ImageView off = itemLayout.findViewById(R.id.off);
            final LinearLayout  linearLayout =  itemLayout.findViewById(R.id.ll_lock);
            RelativeLayout theme_container = itemLayout.findViewById(R.id.theme_container);


            ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
            // Slot height is a fixed ratio of the screen width; a width of 1080 gives
            // 1080/2.2*1.85 = 908 after truncation.
            params.height = (int)((ScreenUtility.width/2.2) * 1.85);

            Log.e("showing item", item.id + "/" + item.name);
            title.setText(item.name);

            progressBar.setVisibility(View.INVISIBLE);


            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stores the tapped lock layout and theme in fields, then opens the theme view
                    // with no shared views.
                    ll_lock = linearLayout;
                    objTheme = item;

                    ThemeViewActivity.openActivity(objTheme, Main2Activity.this,null,null,null,null);




                }
            });

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping a theme that is neither downloaded nor downloading starts its
                    // download; tapping one that is still downloading does nothing.
                    if (!item.downloaded && !item.downloading) {

                        item.startDownload(v.getContext());

                    } else if (item.downloaded) {
                        // The previous selection is told through its selectedLoose event, so the
                        // slot showing it resets its icon. This item then becomes selected, its id
                        // is saved under Theme, and the page icons are refreshed.
                        Theme selected = Theme.selected;
                        if (selected != null) {
                            selected.event.myCallback(null, "selectedLoose");
                            Log.e("selected", "selectedLoose fired " + selected.id);
                        }

                        Theme.selected = item;
                        Theme.selectedId = Theme.selected.id;
                        action.setImageResource(R.drawable.ic_done2);
                        PrefLoader.SavePref("Theme", "" + Theme.selected.id, v.getContext());

                        // Update all items state

                        updateAllItems();



                    }

                }
            });
            // These handlers are added to item.event every time the item is laid out; they update
            // this slot's views when the theme fires the matching event. The ones an earlier fill of
            // this slot added, on whichever theme it showed, are removed first.
            for (Theme theme : Theme.themes)
                theme.event.removeEventListners(itemLayout.getId());
            // selectedLoose resets this slot's icon to ic_done and refreshes the page, so
            // whichever theme is now selected shows ic_done2.
            item.event.addEventListner("selectedLoose", new EventHandler() {
                @Override
                public void callback(Event event) {
                    Log.e("selected", "loose catched");
                    action.setImageResource(R.drawable.ic_done);
                    updateAllItems();
                }
            }, itemLayout.getId());

            // On a finished download, the spinner is hidden and the button shows the downloaded
            // icon.
            item.event.addEventListner("downloaded", new EventHandler() {
                @Override
                public void callback(Event event) {

                    progressBar.setVisibility(View.INVISIBLE);
                    action.setVisibility(View.VISIBLE);
                    action.setImageResource(R.drawable.ic_done);

                }
            }, itemLayout.getId());


            // On a failed download, the download icon returns so the user can tap again.
            item.event.addEventListner("faild", new EventHandler() {
                @Override
                public void callback(Event event) {

                    progressBar.setVisibility(View.INVISIBLE);
                    action.setVisibility(View.VISIBLE);
                    action.setImageResource(R.drawable.ic_download);
                }
            }, itemLayout.getId());

            // While a download runs, the spinner takes the place of the action button.
            item.event.addEventListner("startDownload", new EventHandler() {
                @Override
                public void callback(Event event) {

                    progressBar.setVisibility(View.VISIBLE);
                    action.setVisibility(View.INVISIBLE);
                }
            }, itemLayout.getId());

            // Sets the starting icon: ic_done2 for the selected theme, ic_done for a downloaded
            // one, ic_download otherwise. equals is called on item, so a null selection falls
            // through to the other branches.
            if (item.equals( Theme.selected)) {
                action.setImageResource(R.drawable.ic_done2);
                progressBar.setVisibility(View.GONE);
            } else if (item.downloaded) {
                progressBar.setVisibility(View.GONE);
                action.setImageResource(R.drawable.ic_done);
            } else {
                progressBar.setVisibility(View.GONE);
                action.setImageResource(R.drawable.ic_download);
            }

            // Ion loads the theme background into bg asynchronously; the callback only logs
            // success or failure.
            Ion.with(bg.getContext()).load(item.bg).intoImageView(bg).setCallback(new FutureCallback<ImageView>() {

                @Override
                public void onCompleted(Exception e, ImageView result) {

                    if (e != null) {

                        Log.e("onCompleted: ", "error " + e.getMessage());
                        return;
                    }
                    Log.e("onCompleted: ", "loaded");
                }
            });

            bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ThemeViewActivity.openActivity(item, Main2Activity.this,bg,profile_pic,on,off);
                    long timeSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

                    // Saves the click time only when more than 60 seconds have passed since the
                    // stored one; with 1000 stored, a click at 1030 saves nothing and a click at
                    // 1061 saves 1061.
                    if ((timeSeconds - sharedPreference.getClickTime(Main2Activity.this)) > 60) {
                        sharedPreference.saveClickTime(Main2Activity.this,timeSeconds);
                    }
                }
            });

            // Outline clipping exists from Lollipop on; any exception is ignored so the layout
            // still completes.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    theme_container.setClipToOutline(true);
            } catch (Exception e)
            {}
        }
    }

    /**
     * Walks the same four indices as showCurrentPage but only refreshes icons. Running out at r1
     * or r2 disables Next, while running out at r3 or r4 just returns.
     */
    public void updateAllItems() {
        int index = currentPage * 4;
        if (index >= themeCount) {
            disableNextButton();return;
        }
        Theme item = Theme.themes.get(index);
        updateItemLayout(r1, item);


        index = currentPage * 4 + 1;
        if (index >= themeCount) {
            disableNextButton();return;
        }
        item = Theme.themes.get(index);

        updateItemLayout(r2, item);

        index = currentPage * 4 + 2;

        if (index >= themeCount) {
            return;
        }
        item = Theme.themes.get(index);
        updateItemLayout(r3, item);

        index = currentPage * 4 + 3;
        Log.e("last one ",index +"/"+themeCount);

        if (index >= themeCount) {
            return;
        }
        item = Theme.themes.get(index);
        updateItemLayout(r4, item);
    }

    /**
     * Hides the spinner, then marks the selected theme with ic_done2 and a downloaded one with
     * ic_done; any other item keeps its current icon.
     */
    public void updateItemLayout (RelativeLayout itemLayout, Theme item) {
        final ImageView action = itemLayout.findViewById(R.id.action);
        final ProgressBar progressBar = itemLayout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        if (item.equals(Theme.selected))
            action.setImageResource(R.drawable.ic_done2);
        else if (item.downloaded)
            action.setImageResource(R.drawable.ic_done);
    }

    private InterstitialAd createAdmobFullAd(){
        InterstitialAd mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.admob_interstitial));

        // On close, loadAdmobAd starts loading a fresh ad for the next showAdmobInterstitial call.
        mInterstitialAdMob.setAdListener(new AdListener() {
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });



        return mInterstitialAdMob;
    }

    private  void loadAdmobAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    public static void showAdmobInterstitial() {
        // Shows only an ad that has finished loading; otherwise the call does nothing.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

}
