/*
 * Drives the main screen's theme pages and the theme viewer against ThemeServer, which answers
 * every image request through Ion's proxy and can make chosen URLs break off. Downloads run off
 * the main thread, so waitFor alternates real sleeps with main-looper time until a condition
 * holds. The tests read results from the static Theme list, each theme's flags and events, the
 * slot views r1 to r4, saved preferences and toasts.
 */
package solnovik.photocallerscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import pl.droidsonroids.gif.GifDrawable;
import solnovik.photocallerscreen.Data.Theme;
import solnovik.photocallerscreen.Utilities.PrefLoader;
import solnovik.photocallerscreen.activity.Main2Activity;
import solnovik.photocallerscreen.activity.ThemeViewActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private ThemeServer server;

    @Before
    public void serveThemes() throws Exception {
        // Theme.themes is static and outlives a test, so it is emptied first; a new server per
        // test also starts with empty failing and requested sets and repoints Ion's proxy.
        Theme.themes.clear();
        server = new ThemeServer(RuntimeEnvironment.getApplication());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds. Each round sleeps 20 ms for the server and download threads, then
        // advances the main looper 100 ms so their posted callbacks run. The last assert fails a
        // condition that never held, after about 4 s of real time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private static int icon(View slot) {
        // Returns the resource id that Robolectric recorded for the slot's action icon, so the
        // state icon can be compared with R.drawable ids.
        return shadowOf(((ImageView) slot.findViewById(R.id.action)).getDrawable()).getCreatedFromResId();
    }

    private static File themeFile(Context context, int id) {
        // A downloaded theme's gif lives at id/bg.gif under the private themes directory.
        return new File(context.getDir("themes", Context.MODE_PRIVATE), id + "/bg.gif");
    }

    @Test
    public void pagesShowFourThemesWithTheirPreviewsUpToTheLastPage() throws Exception {
        Main2Activity main = Launch.mainScreen();
        View next = main.findViewById(R.id.Next), back = main.findViewById(R.id.back);
        assertEquals(View.VISIBLE, main.r4.getVisibility());
        View screen = main.getWindow().getDecorView();
        // Drawing the whole window makes the slots load their previews. Page 0 holds themes 3 to 6
        // in r1 to r4, so theme 6's background is fetched and theme 7's, on the next page, is not.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        waitFor(() -> server.requested.contains(Theme.getTheme(6).bg));
        assertFalse(server.requested.contains(Theme.getTheme(7).bg));

        next.performClick();
        back.performClick();
        assertFalse(back.isEnabled());
        // 24 themes at four per page give pages 0 to 5; five clicks reach the last one.
        for (int page = 1; page < 6; page++)
            next.performClick();
        assertEquals(5, main.currentPage);
        assertEquals(View.VISIBLE, main.r4.getVisibility());
        assertFalse(next.isEnabled());
    }

    @Test
    public void downloadShowsProgressThenDoneOrFailedAndSelectingHandsOver() throws Exception {
        // This is theme 4's gif, in slot r2: its download breaks off while theme 3's in r1
        // completes.
        server.failing.add("http://themes.example/frame/images/27691531732061.gif");
        Main2Activity main = Launch.mainScreen();

        main.r1.findViewById(R.id.action).performClick();
        assertEquals(View.VISIBLE, main.r1.findViewById(R.id.progressBar).getVisibility());
        main.r2.findViewById(R.id.action).performClick();
        waitFor(() -> !Theme.getTheme(3).downloading && !Theme.getTheme(4).downloading);
        assertEquals(R.drawable.ic_done, icon(main.r1));
        assertTrue(themeFile(main, 3).exists());
        assertEquals(R.drawable.ic_download, icon(main.r2));
        assertFalse(themeFile(main, 4).exists());

        // Once the URL is served again, a retry works; clicking a downloaded theme selects it,
        // shown as ic_done2.
        server.failing.clear();
        main.r2.findViewById(R.id.action).performClick();
        waitFor(() -> Theme.getTheme(4).downloaded);
        main.r2.findViewById(R.id.action).performClick();
        assertEquals(R.drawable.ic_done2, icon(main.r2));
        boolean[] loose = {false};
        Theme.getTheme(4).event.addEventListner("selectedLoose", event -> loose[0] = true);
        // Selecting theme 3 fires selectedLoose on theme 4, swaps the two icons and stores 3 under
        // Theme.
        main.r1.findViewById(R.id.action).performClick();
        assertTrue(loose[0]);
        assertEquals(R.drawable.ic_done2, icon(main.r1));
        assertEquals(R.drawable.ic_done, icon(main.r2));
        assertEquals(3, PrefLoader.LoadPref("Theme", main));
    }

    @Test
    public void aThemeOfAnEarlierPageLeavesTheSlotsOfThisPageAndKeepsAFailedBackgroundUnsaved() throws Exception {
        server.failing.add("http://themes.example/frame/images/66861531732160.png");
        Main2Activity main = Launch.mainScreen();
        // Two pages on, r1 shows theme 11, so the download of theme 7 started directly must leave
        // r1's progress bar and icon alone.
        main.findViewById(R.id.Next).performClick();
        main.findViewById(R.id.Next).performClick();
        Theme seven = Theme.getTheme(7);
        seven.startDownload(main);
        assertEquals(View.GONE, main.r1.findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> seven.downloaded && server.requested.contains(seven.bg));
        // The background's failed callback may come after the gif's.
        for (int i = 0; i < 10; i++)
            waitFor(() -> true);
        assertEquals(R.drawable.ic_download, icon(main.r1));
        assertFalse(new File(themeFile(main, 7).getParentFile(), "bg.jpg").exists());
    }

    @Test
    public void aThemeDownloadedBeforeIsFoundAgainWhenTheMainScreenIsCreatedAgain() throws Exception {
        Context context = Launch.mainScreen();
        // An empty bg.gif written for theme 5 between two launches is enough for it to count as
        // downloaded.
        themeFile(context, 5).getParentFile().mkdirs();
        new FileOutputStream(themeFile(context, 5)).close();
        Main2Activity main = Launch.mainScreen();
        // The list was not cleared between launches yet still holds 24, so creating the screen
        // again adds no duplicates.
        assertEquals(24, Theme.themes.size());
        assertEquals(R.drawable.ic_done, icon(main.r3));
        assertEquals(R.drawable.ic_download, icon(main.r4));
    }

    private static ActivityController<ThemeViewActivity> openSecondTheme() {
        Main2Activity main = Launch.mainScreen();
        main.r2.findViewById(R.id.bg).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        // With the choreographer paused, frame callbacks, and with them animations, run only as
        // the main looper's time advances.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(ThemeViewActivity.class, open).setup();
    }

    @Test
    public void viewerDownloadsTheGifShowsItAndAppliesTheTheme() throws Exception {
        ThemeViewActivity viewer = openSecondTheme().get();
        assertEquals(4, viewer.tm.id);

        waitFor(() -> viewer.tm.downloaded);
        // The gif stub decodes just the first frame, enough for the drawable type check.
        assertTrue(((ImageView) viewer.findViewById(R.id.gif_viewer)).getDrawable() instanceof GifDrawable);
        assertEquals(100, ((ProgressBar) viewer.findViewById(R.id.progress)).getProgress());

        viewer.apply.performClick();
        assertEquals("Theme Selected", ShadowToast.getTextOfLatestToast());
        assertEquals(4, PrefLoader.LoadPref("Theme", viewer));
        assertEquals(1, PrefLoader.LoadPref("enabled", viewer));
        viewer.findViewById(R.id.back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aFailedGifDownloadInTheViewerTakesTheLoadingBarAwayAndSaysSo() throws Exception {
        server.failing.add("http://themes.example/frame/images/27691531732061.gif");
        ThemeViewActivity viewer = openSecondTheme().get();
        waitFor(() -> server.requested.contains(viewer.tm.gif) && !viewer.tm.downloading);
        // 300 ms of looper time lets the loading bar's animation end, leaving its holder moved
        // down by its full height.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        View holder = viewer.findViewById(R.id.loading_holder);
        assertTrue(holder.getHeight() > 0);
        assertEquals(holder.getHeight(), holder.getTranslationY(), 0);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }
}
