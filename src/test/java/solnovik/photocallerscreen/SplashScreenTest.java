/*
 * Checks the splash activity under Robolectric. Creating it fills the static frame list in Utils,
 * and the main looper's clock, moved by hand, decides when it opens the main screen. The second
 * test creates it twice and leaves both before the delay ends.
 */
package solnovik.photocallerscreen;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import solnovik.photocallerscreen.activity.Main2Activity;
import solnovik.photocallerscreen.util.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void seedsTheBuiltInFramesAndOpensTheMainScreenAfterFourSeconds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        assertEquals(12, Utils.arrayList.size());
        assertEquals("android.resource://solnovik.photocallerscreen/drawable/ncall_screen12", Utils.arrayList.get(11));

        // At 3999 ms nothing has started; one more millisecond, reaching 4000 ms, starts
        // Main2Activity and finishes the splash, pinning the delay at four seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashCreatedAgainKeepsOneCopyOfEachFrameAndOneLeftEarlyOpensNothing() {
        ActivityController<SplashScreen> first = Robolectric.buildActivity(SplashScreen.class).create();
        ActivityController<SplashScreen> again = Robolectric.buildActivity(SplashScreen.class).create();
        // A second create still leaves twelve frames, not 24, while the other list holds 13, so
        // only the frame list is kept free of duplicates.
        assertEquals(12, Utils.arrayList.size());
        assertEquals(13, Utils.newarraList.size());

        first.get().onBackPressed();
        first.pause().stop().destroy();
        again.get().onBackPressed();
        again.pause().stop().destroy();
        // Both splashes were left by back press before the delay ran out; after the full four
        // seconds the application has still started nothing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
