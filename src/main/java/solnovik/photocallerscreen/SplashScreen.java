package solnovik.photocallerscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import solnovik.photocallerscreen.activity.Main2Activity;
import solnovik.photocallerscreen.util.TinyDB;
import solnovik.photocallerscreen.util.Utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Seeds the shared frame lists and shows an interstitial before opening Main2Activity.
 */
public class SplashScreen extends AppCompatActivity {
    /**
     * The splash waits this many milliseconds (4 s) before deciding whether to show the ad.
     */
    private static int SPLASH_TIME_OUT = 4000;
    public static TinyDB tinyDB;
    private InterstitialAd mInterstitialAdMob;
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spash_screen);
        tinyDB = new TinyDB(this);

         // The ad object must exist before loadAdmobAd, which calls loadAd on mInterstitialAdMob.
         mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // With fewer than 12 entries stored under "NewCalculation", the 13 bundled call_screen
        // resources are appended. Otherwise the stored list is appended. Both lists are cleared
        // first, so a splash created again in the same process doesn't repeat their entries.
        Utils.newarraList.clear();
        Utils.arrayList.clear();
        if (tinyDB.getListString("NewCalculation").size() < 12) {
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen1");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen2");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen3");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen4");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen5");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen6");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen7");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen8");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen9");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen10");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen11");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen12");
            Utils.newarraList.add("android.resource://solnovik.photocallerscreen/drawable/call_screen13");
            Log.e("size1", "" + Utils.newarraList.size());
        }else {
            Utils.newarraList.addAll(tinyDB.getListString("NewCalculation"));

        }
        // The same check on "Calculation", where adding and deleting keep Utils.arrayList: it fills
        // the list with the 12 ncall_screen resources, which FrameAdapter treats as the
        // non-removable first 12, or with the kept list.
        if (tinyDB.getListString("Calculation").size() < 12) {
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen1");
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen2");
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen3");
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen4");
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen5");
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen6");
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen7");
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen8");
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen9");
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen10");
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen11");
            Utils.arrayList.add("android.resource://solnovik.photocallerscreen/drawable/ncall_screen12");
            Log.e("size1", "" + Utils.arrayList.size());
        }else {
            Utils.arrayList.addAll(tinyDB.getListString("Calculation"));

        }
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// If the ad has loaded by the timeout, Main2Activity is opened from onAdClosed. If
				// not, it is opened straight away, so exactly one path starts it.
				if(mInterstitialAdMob.isLoaded()){
					showAdmobInterstitial();
				}
				else{
					Intent i = new Intent(SplashScreen.this, Main2Activity.class);
					startActivity(i);
					finish();
				}
			}
        },SPLASH_TIME_OUT);

    }

    @Override
    protected void onDestroy() {
        // A splash left before its timeout opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
	private InterstitialAd createAdmobFullAd() {
		InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
		interstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {}
			public void onAdOpened() {}
			// A new ad is requested before this activity finishes and Main2Activity starts.
			public void onAdClosed() {
				loadAdmobAd();

				Intent i = new Intent(SplashScreen.this, Main2Activity.class);
				startActivity(i);
				finish();
			}
		});
		return interstitialAd;
	}

	private void loadAdmobAd() {
		AdRequest adRequest;
		adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAdMob.loadAd(adRequest);
	}
	private void showAdmobInterstitial() {
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		}
	}

}
