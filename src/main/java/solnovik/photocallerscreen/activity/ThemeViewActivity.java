/*
 * Shows one theme full-screen, downloads its background image and animated GIF when they are not
 * cached yet, and lets the user make it the selected theme. onCreate resolves the Theme from the
 * id extra, wires the buttons, and posts runnables that push the loading bar and apply button out
 * of view once their sizes are known. The post on the on button starts animateEntrance, and the
 * end of that animation calls loadOrDownloadTheme. That method either downloads the GIF with a
 * progress bar, saves it and reloads it from storage, or loads the saved copy; then it reveals the
 * apply button and starts an endless pulse on the on button. The selection is stored through
 * PrefLoader, and both exit paths return RESULT_OK.
 */
package solnovik.photocallerscreen.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import solnovik.photocallerscreen.Data.Theme;
import solnovik.photocallerscreen.R;
import solnovik.photocallerscreen.Utilities.ApplicationConstant;
import solnovik.photocallerscreen.Utilities.FileUtility;
import solnovik.photocallerscreen.Utilities.PrefLoader;
import solnovik.photocallerscreen.Utilities.ScreenUtility;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.BufferedInputStream;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ThemeViewActivity extends AppCompatActivity {
    /**
     * Theme being shown, resolved in onCreate from the id extra and cleared in onDestroy; download
     * state and the "downloaded"/"faild" events go through it.
     */
    public Theme tm;
    ImageView background;
    ImageView profilePic;
    public Button apply;
    boolean applyVisible = false;

    /**
     * Set when the user selects this theme during the visit; both exit paths reset it before
     * finishing.
     */
    private boolean applyFlag=false;
    ImageView backButton;
    boolean backVisible = false;

    RelativeLayout buttonsHolder;
    boolean animating = false;

    int state = 1;
    ImageView onButton;
    ImageView offButton;
    GifDrawable gifDrawable;
    GifImageView gifViewer;

    RelativeLayout loadingHolder;
    ProgressBar progressBar;
    boolean loadingHolderVisible = false;

    /**
     * Starts true because the buttons begin in their shown role; the background tap flips it once
     * the theme is downloaded.
     */
    boolean buttonsVisible = true;

    /**
     * Only the theme id goes into the intent, so onCreate must rebuild the Theme from that id; the
     * result arrives in the caller under request code 1025.
     */
    public static void openActivity(Theme theme, Context context, View bg, View profilePic, View onBtn, View offBtn) {
        Intent intent = new Intent(context, ThemeViewActivity.class);
        intent.putExtra("id", theme.id);
        ((Activity) context).startActivityForResult(intent,1025);
    }


    /**
     * Slides the holder up into view by its height, undoing the offset from onCreate, and sets the
     * flag. The flag guard keeps repeated calls from shifting it twice.
     */
    void showLoadingHolder() {
        if (!loadingHolderVisible) {
            loadingHolderVisible = true;
            loadingHolder.animate().yBy(-loadingHolder.getHeight()).setDuration(200);
        }
    }

    /**
     * Reverses showLoadingHolder, but only while the flag is set, so the holder never drifts below
     * its start.
     */
    void hideLoadingHolder() {
        if(loadingHolderVisible) {
            loadingHolderVisible = false;
            loadingHolder.animate().yBy(loadingHolder.getHeight()).setDuration(200);
        }
    }

    /**
     * Places the button one and a half of its heights above the background's bottom; with a
     * background of 800 and a button of 100 it settles at y 650.
     */
    void showApplyButton() {
        applyVisible = true;
        apply.animate().y((float) (background.getHeight() - (apply.getHeight() * 1.5))).setDuration(250);
    }

    /**
     * Moves the button to the background's height, which puts its top at the background's bottom
     * edge.
     */
    void hideApplyButton() {
        applyVisible = false;
        apply.animate().y(background.getHeight()).setDuration(250);
    }

    /**
     * Brings the button to half its own height below the top; hideBackButton parks it one full
     * height above.
     */
    void showBackButton() {
        backButton.animate().y(backButton.getHeight() / 2).setDuration(250);
    }

    void hideBackButton() {
        backVisible = false;
        backButton.animate().y(-backButton.getHeight()).setDuration(250);
    }

    /**
     * Decodes the GIF saved by the download path; on any failure the error is only logged and the
     * viewer keeps its previous drawable.
     */
    void loadGifFromStorage() {
        try {
            final BufferedInputStream inputStream = new BufferedInputStream(tm.getSavedGif(this));
            gifDrawable = new GifDrawable(inputStream);
            gifViewer.setImageDrawable(gifDrawable);
            Log.e("gif loaded", "from storage");
        } catch (Exception e) {
            Log.e("error", "something went wrong while loading gif from storage " + e.getMessage());
        }
    }

    /**
     * Runs once the entrance animation has ended, so the loading bar and apply button already sit
     * at their hidden offsets when they are animated back.
     */
    void loadOrDownloadTheme() {

        if (tm == null || tm.downloaded == false) {

            showLoadingHolder();
            this.tm.downloading = true;

            Ion.with(ThemeViewActivity.this).load(tm.gif).progress(new ProgressCallback() {

                @Override
                public void onProgress(long downloaded, long total) {

                    // Percentage for a bar whose max is 100; 512 of 2048 bytes gives 512*100/2048
                    // = 25.
                    int pr = (int) (downloaded * 100 / total);
                    progressBar.setProgress(pr);

                    try {
                        ThemeViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } catch (Exception ex) {

                    }


                    Log.e("progress", "" + pr);


                }
            }).asInputStream().setCallback(new FutureCallback<InputStream>() {

                @Override
                public void onCompleted(Exception e, InputStream inputStream) {

                    if (e == null) {

                        // The pulse and the apply button are shown before the stream is saved, so
                        // they appear even if saving or decoding then fails.
                        pulseOnButton();
                        hideLoadingHolder();
                        showApplyButton();
                        try {
                            // Saved as bg.gif in a folder named by the theme id, which is where
                            // loadGifFromStorage reads it back.
                            FileUtility.saveInputStreamToInternalStorage(inputStream, tm.id + "", "bg.gif", ThemeViewActivity.this);
                            loadGifFromStorage();
                        } catch (Exception ex) {
                            Log.e("error", "something went wrong " + ex.getMessage());
                        }
                        tm.downloading = false;
                        tm.downloaded = true;
                        // Tells the listener on the theme that the download finished, after the
                        // flags are updated so the listener sees the final state.
                        tm.event.myCallback(null, "downloaded");

                    } else {
                        // The loading bar slides away again and the user is told; the apply
                        // button stays hidden.
                        hideLoadingHolder();
                        Toast.makeText(ThemeViewActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                        tm.event.myCallback(null, "faild");

                        tm.downloading = false;
                    }
                }
            });
        } else {

            loadGifFromStorage();

            // The 400 ms delay lets the GIF start before the apply button rises.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showApplyButton();
                }
            }, 400);

            pulseOnButton();
        }
    }

    void animateEntrance() {
        // Drops the holder by its own height so the next line can slide it back to where the
        // layout put it.
        buttonsHolder.setY((float) (buttonsHolder.getHeight() + buttonsHolder.getY()));
        buttonsHolder.animate().yBy(-buttonsHolder.getHeight()).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Chaining here delays the download or GIF load until the bottom buttons have
                // finished sliding in.
                loadOrDownloadTheme();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        TextView name = findViewById(R.id.name);
        LinearLayout profile_container = findViewById(R.id.profileContainer);
        RelativeLayout bg = findViewById(R.id.theme_container);


        slideFromTopAnimation(profile_container);
        slideFromTopAnimation(name);


        // The theme container fades from invisible to full over 200 ms after a 200 ms delay,
        // overlapping the slides.
        bg.setAlpha(0);
        bg.animate().alpha(1).setStartDelay(200).setDuration(200);
    }


    /**
     * Tilts the on button up and left, then back, forever: each return animation ends by calling
     * this method again. A width of 120 moves it 60 up and 24 left with 50 degrees of rotation,
     * and the return undoes the same amounts. Each repeated setDuration uses the same 300 ms.
     */
    void pulseOnButton() {
        onButton.animate().translationYBy(-onButton.getWidth() / 2).setDuration(300).translationXBy(-onButton.getWidth() / 5).setDuration(300).rotationBy(-50f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onButton.animate().rotationBy(50).setDuration(300).translationYBy(onButton.getWidth() / 2).setDuration(300).translationXBy(onButton.getWidth() / 5).setDuration(300).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        pulseOnButton();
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

    @Override
    public void onBackPressed() {
        // Clears the selection flag before leaving; the result code is RESULT_OK whether or not a
        // theme was applied.
        if(applyFlag){
            applyFlag =false;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme_viewer);


        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle b = getIntent().getExtras();

        int id = b.getInt("id");

        // Known themes come from Theme.getTheme; a missing one is built below with the default
        // name "Theme <id>" and a false flag.
        tm = Theme.getTheme(id);


        // Ids above 2 take their files from the web site constant, and ids of 2 or less from the
        // assets constant.
        if (id > 2) {
            tm = tm == null ? new Theme(id, "Theme " + id, false, ThemeViewActivity.this, ApplicationConstant.WEB_SITE) : tm;
        } else {

            tm = tm == null ? new Theme(id, "Theme " + id, false, ThemeViewActivity.this, ApplicationConstant.ASSETS_URL) : tm;

        }


        background = findViewById(R.id.bg);

        profilePic = findViewById(R.id.profile_pic);
        apply = findViewById(R.id.apply);


        // When this theme is already the saved one, the button only shows a grey label and gets no
        // click listener.
        if (PrefLoader.LoadPref("Theme", this) == tm.id) {
            apply.setText("      CURRENT THEME      ");
            apply.setTextColor(Color.parseColor("#777777"));
        } else

        {
            apply.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View v) {

                    // Checked again inside the click so that repeated taps after a selection do
                    // nothing.
                    if (PrefLoader.LoadPref("Theme", ThemeViewActivity.this) != tm.id) {
                        // Selecting a theme also saves "enabled" as "1", so picking a theme turns
                        // the feature on as well.
                        PrefLoader.SavePref("enabled", "1", ThemeViewActivity.this);
                        PrefLoader.SavePref("Theme", "" + tm.id, ThemeViewActivity.this);
                        Toast.makeText(ThemeViewActivity.this, "Theme Selected", Toast.LENGTH_SHORT).show();
                        apply.setText("      CURRENT THEME      ");
                        apply.setTextColor(Color.parseColor("#ffffff"));
                        applyFlag =true;
                    }
                }
            });
        }







        loadingHolder = findViewById(R.id.loading_holder);
        progressBar = findViewById(R.id.progress);
        progressBar.setMax(100);

        onButton = findViewById(R.id.on);
        offButton = findViewById(R.id.off);

        gifViewer = findViewById(R.id.gif_viewer);

        buttonsHolder = findViewById(R.id.buttonsHolder);


        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps do nothing until the theme is downloaded; after that each tap hides both
                // buttons or shows both, depending on buttonsVisible.
                if (tm.downloaded) {
                    if (buttonsVisible) {
                        buttonsVisible = false;
                        hideApplyButton();
                        hideBackButton();

                    } else {

                        showBackButton();

                        buttonsVisible = true;
                        showApplyButton();
                    }

                    Log.e("back", "" + backButton.getY());
                    Log.e("apply", "" + apply.getY());
                    Log.e("boool", "" + buttonsVisible);
                }
            }
        });


        // Looked up after the background listener is set; that listener only reads backButton when
        // tapped, by which time it is assigned.
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(applyFlag){
                    applyFlag =false;
                }

                setResult(RESULT_OK);
                finish();
            }
        });

        if (tm.downloaded) {

            // Cached themes reuse the bg.jpg written by the download branch below.
            background.setImageBitmap(FileUtility.loadImageFromStorage(tm.id + "", "bg.jpg", ThemeViewActivity.this, 420, 800));
            Log.e("images loaded", "from storage");
        } else {

            // load images

            try {

                Ion.with(ThemeViewActivity.this).load(tm.bg).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {

                        background.setImageBitmap(result);
                        // The fetched bitmap is stored as bg.jpg so that later visits take the
                        // cached branch above; a failed fetch stores nothing.
                        if (e == null)
                            FileUtility.saveToInternalStorage(result, tm.id + "", "bg.jpg", ThemeViewActivity.this);
                    }
                });


            } catch (Exception e) {

            }
        }


        // Posting waits until the view is laid out, so the heights used by the entrance animation
        // are real and not zero.
        onButton.

                post(new Runnable() {

                    @Override
                    public void run() {
                        animateEntrance();

                    }

                });


        progressBar.

                post(new Runnable() {

                    @Override
                    public void run() {


                        // Pushes the loading bar below its laid-out position by its own height;
                        // showLoadingHolder lifts it back by the same amount.
                        loadingHolder.setY((float) (loadingHolder.getHeight() + loadingHolder.getY()));

                    }
                });


        apply.

                post(new Runnable() {

                    @Override
                    public void run() {

                        // Starts the apply button one and a half heights below its layout
                        // position, out of sight until showApplyButton moves it.
                        apply.setY((float) (apply.getY() + (apply.getHeight() * 1.5)));

                    }
                });

    }

    @Override
    protected void onDestroy() {

        // Nulling the theme and viewer here means nothing may use them after destruction.
        tm = null;
        Log.e("destroy", "destroy all");
        gifViewer.destroyDrawingCache();
        gifViewer = null;

        if (gifDrawable != null) {
            // Recycling frees the GIF's native frame memory at once, without waiting for garbage
            // collection.
            gifDrawable.recycle();
            gifDrawable = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen clears the in-progress mark on the theme, even if the download
        // callback has not yet run.
        tm.downloading = false;
        super.onPause();

    }

    /**
     * Lifts the view by a third of the screen height and animates it back down over 300 ms after a
     * 100 ms delay; with a height of 1920 it starts 640 pixels higher.
     */
    public void slideFromTopAnimation(View v) {
        v.setY((float) (v.getY() - (ScreenUtility.height / 3)));
        v.animate().yBy(ScreenUtility.height / 3).setDuration(300).setStartDelay(100);
    }

}
