/*
 * Shows the chosen frame URI full screen behind a blinking answer icon. The apply button copies
 * the URI into the static themeimage, where it outlives this activity, and then finishes.
 */
package solnovik.photocallerscreen;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import pl.droidsonroids.gif.GifImageView;

public class FullFrame_Activity extends AppCompatActivity {
	ImageView img_anscall;
	ImageView img_theme;
	public static String themeimage;
	public static String gif_theme;
	GifImageView gif_viewer;
	Button btn_applytheme;
	String image;
	int gif_image;
	boolean thirdfb1 = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_frame_);

		img_anscall = findViewById(R.id.img_anscall);
		btn_applytheme = findViewById(R.id.btn_applytheme);
		img_theme = findViewById(R.id.img_theme);
		gif_viewer = findViewById(R.id.gif_viewer);
		image = getIntent().getStringExtra("bg_frame");
		// Falls back to the call_screen1 drawable when the extra is absent.
		gif_image = getIntent().getIntExtra("bg_frame1",R.drawable.call_screen1);

		img_theme.setImageURI(Uri.parse(image));

		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
		img_anscall.startAnimation(anim);

		btn_applytheme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept only in a static field; nothing is written to storage here.
				themeimage = image;
				Toast.makeText(getApplicationContext(),"Set Theme Successfully",Toast.LENGTH_LONG).show();
				finish();
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the gif view reference when the activity is destroyed.
		gif_viewer.destroyDrawingCache();
		gif_viewer = null;

	}
}
