/*
 * Robolectric tests of the pop-up ad dialog that appears after the launcher starts, each run
 * against a MarketServer serving stubs/data/market.json or a temporary copy with its popupAd
 * object edited. startAndWaitForAd starts the launcher and keeps draining the main looper until
 * the newest dialog is an AdDialog or the time runs out. adLayout then reaches the dialog's root
 * layout, whose children the tests read by position. Together they check the decoded main image,
 * the URL a button opens, the click report, the toast when no store app resolves, and the case
 * with no ad at all.
 */
package com.lorretra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorretra.launcher.ads.AdDialog;
import com.lorretra.stubs.MarketServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

/** The pop-up ad that the launcher loads after start (AdManager.loadLauncherAd, ads/AdDialog). */
@RunWith(RobolectricTestRunner.class)
public class PopupAdTest {

    /**
     * Read by every helper that edits the data and never written.
     */
    private static final File DATA = new File("stubs/data/market.json");
    /**
     * Null until a test starts the server, which is why stopMarket checks it.
     */
    private MarketServer market;

    @After
    public void stopMarket() {
        if (market != null) {
            market.stop();
        }
    }

    /** Starts the launcher and waits up to 10 s for the pop-up ad; null if none shows. */
    private static AdDialog startAndWaitForAd(long millis) throws InterruptedException {
        Start.startLauncher();
        long deadline = System.currentTimeMillis() + millis;
        // Running main-looper work alternates with 20 ms sleeps, so background loading can post
        // its results; the loop ends as soon as the newest dialog is an AdDialog.
        while (!(ShadowDialog.getLatestDialog() instanceof AdDialog) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The check is repeated after the loop, so a timeout returns null rather than failing a
        // cast.
        return ShadowDialog.getLatestDialog() instanceof AdDialog ? (AdDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** The market stand-in with the data file's pop-up ad changed as given. */
    private static MarketServer startMarketWithAd(Consumer<JsonObject> change) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // The consumer edits the popupAd object in place; if the data has no popupAd, it receives
        // null.
        change.accept(data.getAsJsonObject("popupAd"));
        // Each call writes its own temp file, which is deleted when the JVM exits.
        File f = File.createTempFile("market-ad", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return Start.startMarket(f);
    }

    private static ViewGroup adLayout(AdDialog dialog) {
        // The first child of android.R.id.content is the dialog's own layout; its children are
        // then addressed by index.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startShowsTheAdDialogWithTheMainImage() throws Exception {
        market = Start.startMarket(DATA);
        AdDialog dialog = startAndWaitForAd(10000);
        assertTrue(dialog.isShowing());
        // Child 0 must be an ImageView whose drawable is a BitmapDrawable.
        Bitmap main = ((BitmapDrawable) ((ImageView) adLayout(dialog).getChildAt(0)).getDrawable()).getBitmap();
        // ad_main.png of the data file: 240x320, #5E35B1
        assertEquals(240, main.getWidth());
        assertEquals(320, main.getHeight());
        assertEquals(0xFF5E35B1, main.getPixel(10, 10));
    }

    @Test
    public void buttonClickOpensItsUrlReportsAndDeletesTheArchive() throws Exception {
        market = Start.startMarket(DATA);
        AdDialog dialog = startAndWaitForAd(10000);
        // Once the dialog shows, the ad's archive sits in the public Downloads directory.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(new File(downloads, "launcherAd.7z").exists());

        // Child 1 is the button under test.
        adLayout(dialog).getChildAt(1).performClick();
        Intent opened = shadowOf(Launcher.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The expected URL names port 18765, so the server from Start.startMarket must be
        // listening there.
        assertEquals("http://127.0.0.1:18765/files/app_1.apk", opened.getDataString());
        assertFalse(dialog.isShowing());
        // The click also removes both the archive and the extracted directory.
        assertFalse(new File(downloads, "launcherAd.7z").exists());
        assertFalse(new File(downloads, "extracted").exists());

        // Polls for up to 5 s for a click report from module launcher-pop, draining the looper
        // between scans; the last match wins. If none arrives, click stays null and the parse
        // below throws.
        long deadline = System.currentTimeMillis() + 5000;
        String click = null;
        while (click == null && System.currentTimeMillis() < deadline) {
            for (String report : market.getReports()) {
                JsonObject r = JsonParser.parseString(report).getAsJsonObject();
                if ("launcher-pop".equals(r.get("module").getAsString()) && "click".equals(r.get("op").getAsString())) {
                    click = report;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        JsonObject r = JsonParser.parseString(click).getAsJsonObject();
        assertEquals("Galaxy Racer", r.get("appName").getAsString());
    }

    @Test
    public void buttonUrlKeepsItsQuery() throws Exception {
        // btn2url is given as a path with a query, and the opened URL must keep both.
        market = startMarketWithAd(ad -> ad.addProperty("btn2url", "/files/app_1.apk?src=pop&v=2"));
        adLayout(startAndWaitForAd(10000)).getChildAt(1).performClick();
        Intent opened = shadowOf(Launcher.getInstance()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18765/files/app_1.apk?src=pop&v=2", opened.getDataString());
    }

    @Test
    public void adWithOnlyAStoreDownloadButtonShowsItAndWithoutStoreAppToasts() throws Exception {
        // five images (main, the download button's three, one more) and no second button; no URL opens the store
        market = startMarketWithAd(ad -> {
            ad.getAsJsonArray("images").add("/files/icon_1.png");
            for (String key : new String[] {"btn2X", "btn2Y", "btn2url", "btn1url"}) {
                ad.remove(key);
            }
        });
        AdDialog dialog = startAndWaitForAd(10000);
        ViewGroup layout = adLayout(dialog);
        assertEquals(3, layout.getChildCount()); // main image, download button, close icon
        // Reads child 1's pixel at (5, 5) to tell which image the download button shows.
        assertEquals(0xFF00ACC1, ((BitmapDrawable) ((ImageView) layout.getChildAt(1)).getDrawable()).getBitmap().getPixel(5, 5));

        // With checkActivities(true), Robolectric makes startActivity throw when no activity
        // resolves the intent; that is what leads to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        layout.getChildAt(1).performClick();
        // The toast must carry the app's xyaz_ad_no_open string, and the dialog closes either way.
        assertEquals(Launcher.getInstance().getString(R.string.xyaz_ad_no_open), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withNoAdOnTheServerNoDialogShowsAndTheLauncherGoesOn() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // The popupAd key is removed entirely rather than emptied.
        data.remove("popupAd");
        File noAd = File.createTempFile("market-noad", ".json");
        noAd.deleteOnExit();
        Files.write(noAd.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        market = Start.startMarket(noAd);

        // The wait is shorter here because null is the expected outcome; the launcher must still
        // be running with workspace pages.
        assertNull(startAndWaitForAd(1500));
        Launcher launcher = Launcher.getInstance();
        assertFalse(launcher.isFinishing());
        assertTrue(launcher.getWorkspace().getChildCount() > 0);
    }
}
