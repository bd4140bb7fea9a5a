package solnovik.photocallerscreen;

import android.content.Intent;

import com.karumi.dexter.Dexter;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import solnovik.photocallerscreen.activity.Main2Activity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, in a fresh process: SplashScreen, its 4 s, then the screen
 * it opens.
 */
public class Launch {

    public static Main2Activity mainScreen() {
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent started = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(Main2Activity.class, started).setup().get();
    }
}
