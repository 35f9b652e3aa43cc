/*
 * Drives the launcher's floating ball end to end under Robolectric. setUp fakes a device with 4096
 * MB of memory and 1024 MB free, then starts the local market server and the launcher. startBall
 * turns the launcher's queued service request into a running FloatWindowService. The tests then
 * touch the ball, open its panel and click its icons, checking the memory ring, the clean-up,
 * speed-up ads, wallpaper and export through HostBridge, and the broadcasts. FloatingWindowManager
 * keeps much of its state in static fields, so tearDown puts back every static the tests touch and
 * restores the real SDK level.
 */
package com.lorretra.launcher;

import static com.lorretra.launcher.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.appnext.appnextsdk.API.AppnextAd;
import com.lorretra.launcher.ads.AdConfig;
import com.lorretra.launcher.ads.AdManager;
import com.lorretra.launcher.ads.AdModels;
import com.lorretra.launcher.ads.SpeedUpAdManager;
import com.lorretra.launcher.ads.TodayChoiceAdManager;
import com.lorretra.launcher.bean.AdLocationBean;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.floating.AdDialog;
import com.lorretra.launcher.floating.FloatWindowService;
import com.lorretra.launcher.floating.FloatingAnimView;
import com.lorretra.launcher.floating.FloatingBallView;
import com.lorretra.launcher.floating.FloatingWindowManager;
import com.lorretra.launcher.floating.rollviewpager.hint.PointHintView;
import com.lorretra.stubs.HostBridge;
import com.lorretra.stubs.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {

    /**
     * The ActivityManager got from this application is shadowed in setUp and in the clean test,
     * and the code under test reads its memory and process data.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The real SDK level, kept so that tearDown and exportSendsPickedFileToHost can put it back
     * after setUp lowers it.
     */
    private int sdk;
    /**
     * Started for each test and stopped in tearDown; the tests see the ball's reports only through
     * this server's recorded reports.
     */
    private MarketServer market;
    private Launcher launcher;
    /**
     * Set only once startBall has run, so a null value means there is no service for tearDown to
     * destroy.
     */
    private ServiceController<FloatWindowService> service;

    @Before
    public void setUp() throws Exception {
        sdk = Build.VERSION.SDK_INT;
        // The ball is shown only below API 23.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // (4096 - 1024) / 4096 = 0.75 of memory in use, the ring value the tests expect.
        mi.totalMem = 4096L << 20;
        mi.availMem = 1024L << 20;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        market = Start.startMarket(new File("stubs/data/market.json"));
        // Starting the launcher at SDK 22 queues the FloatWindowService start intent that
        // startBall later reads.
        launcher = Start.startLauncher();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        // These statics hold the window manager and the two views' layout params; nulling them
        // makes the next test's service build new ones rather than meet this test's.
        for (String f : new String[]{"windowManager", "ballLayoutParams", "animLayoutParams"}) {
            ReflectionHelpers.setStaticField(FloatingWindowManager.class, f, null);
        }
        // -1 and the left side put the start position back, so the next ball again starts at x 0,
        // as serviceShowsBallWithMemoryRing expects, even after a drag test moved it right.
        ReflectionHelpers.setStaticField(FloatingWindowManager.class, "savedBallY", -1);
        ReflectionHelpers.setStaticField(FloatingWindowManager.class, "ballLeftSide", true);
        ReflectionHelpers.setStaticField(FloatingBallView.class, "leftSide", true);
        // Turns the ball back on in case a quick-setting broadcast switched it off, and clears the
        // flag that a clean leaves set while its ring animation runs.
        FloatingWindowManager.floatingOpen = true;
        FloatingWindowManager.progressPaused = false;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        if (market != null) {
            market.stop();
        }
    }

    /**
     * Null until the service has added the ball, and null again after a broadcast hides it;
     * startBall and the quick-setting test both depend on this.
     */
    private static FloatingBallView ball() {
        return ReflectionHelpers.getStaticField(FloatingWindowManager.class, "ballView");
    }

    /**
     * Reads the private percent field of the progress ring, the share of memory in use: 0.75 for
     * setUp's numbers and close to 1 at the peak of a clean.
     */
    private static float ring(FloatingBallView ball) {
        return ReflectionHelpers.getField(ball.findViewById(R.id.xyf_progress), "percent");
    }

    private static WindowManager.LayoutParams ballParams() {
        return ReflectionHelpers.getStaticField(FloatingWindowManager.class, "ballLayoutParams");
    }

    private FloatingBallView startBall() throws Exception {
        // The launcher's start asked for the ball service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // getNextStartedService takes the intent off the queue, so only the first startBall call
        // in a test finds it; the call fails if a different service was queued first.
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        // Running create and then startCommand (flags 0, start id 1) goes through the service's
        // real start path, and the ball appears only afterwards, hence the wait.
        service = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
        waitFor(() -> ball() != null);
        return ball();
    }

    private static void touch(View v, int action, float rawX, float rawY, WindowManager.LayoutParams lp) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, rawX, rawY, 0);
        // MotionEvent.obtain takes screen coordinates; offsetting by the window position makes
        // getX/getY local to the ball while getRawX/getRawY keep the screen values. For example,
        // raw x 10 with lp.x 0 stays 10 locally, and raw x 250 with lp.x 240 becomes 10.
        e.offsetLocation(-lp.x, -lp.y);
        v.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void serviceShowsBallWithMemoryRing() throws Exception {
        FloatingBallView ball = startBall();
        // x 0 means the ball starts at the left edge.
        assertEquals(0.75f, ring(ball), 0.001f);
        assertEquals(0, ballParams().x);
    }

    @Test
    public void dragMovesBallAndSnapsToNearerSideTapOpensPanel() throws Exception {
        FloatingBallView ball = startBall();
        WindowManager.LayoutParams lp = ballParams();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // A down at x 10 is near the left edge, and the move to three quarters of the width (240
        // on a 320 px screen) crosses the middle, so on release the ball snaps to the right edge
        // at width minus ball width.
        touch(ball, MotionEvent.ACTION_DOWN, 10, lp.y + 10, lp);
        touch(ball, MotionEvent.ACTION_MOVE, width * 3 / 4, lp.y + 30, lp);
        touch(ball, MotionEvent.ACTION_UP, width * 3 / 4, lp.y + 30, lp);
        // The snap takes time, so the test waits for the final x instead of reading it right after
        // ACTION_UP.
        waitFor(() -> lp.x == width - FloatingBallView.ballWidth);
        assertFalse(FloatingBallView.isLeftSide());

        // A down and an up at the same point with no move count as a tap, and the panel must exist
        // right after it, as the next assertion checks.
        touch(ball, MotionEvent.ACTION_DOWN, lp.x + 10, lp.y + 10, lp);
        touch(ball, MotionEvent.ACTION_UP, lp.x + 10, lp.y + 10, lp);
        assertNotNull(FloatingWindowManager.animView);
        // Opening the panel sends the market server a report that names the launcher-floatingball
        // location.
        waitFor(() -> market.getReports().stream().anyMatch(r -> r.contains("\"launcher-floatingball\"")));

        FloatingAnimView panel = FloatingWindowManager.animView;
        View first = panel.findViewById(R.id.firstImageView);
        long t = SystemClock.uptimeMillis();
        // onHover is called directly with a hover-enter event whose coordinates are 0,0.
        panel.onHover(first, MotionEvent.obtain(t, t, MotionEvent.ACTION_HOVER_ENTER, 0, 0, 0));
        // The label beside the first icon (right side: wallpaper).
        assertEquals(View.VISIBLE, panel.findViewById(R.id.secondTextView).getVisibility());
    }

    @Test
    public void cleanKillsBackgroundProcessesButMarketAndRingShowsNewUse() throws Exception {
        FloatingBallView ball = startBall();
        // Both processes are cached, so both could be killed; only the market's own package must
        // be kept.
        ActivityManager.RunningAppProcessInfo browser = new ActivityManager.RunningAppProcessInfo("org.mozilla.browser", 1, new String[]{"org.mozilla.browser"});
        browser.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningAppProcessInfo market = new ActivityManager.RunningAppProcessInfo("com.lorretra.market", 2, new String[]{"com.lorretra.market"});
        market.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The order browser, then market matters for the check below: getBackgroundPackage gives
        // the last package passed to killBackgroundProcesses, so if the market had been killed
        // after the browser it would read com.lorretra.market.
        shadowOf(am).setProcesses(Arrays.asList(browser, market));
        FloatingWindowManager.showAnimView(context);
        // The speed-up ad's dialog animates: its frames wait for the clock the loop moves, not move it on.
        ShadowChoreographer.setPaused(true);
        // The first icon starts the clean; progressPaused turns true at once and stays true until
        // the ring animation ends.
        FloatingWindowManager.animView.findViewById(R.id.firstImageView).performClick();
        assertTrue(FloatingWindowManager.progressPaused);
        float max = 0;
        // Each pass moves the main looper's clock on by 10 ms and sleeps 1 ms of real time so that
        // work on other threads can post back, recording the highest ring value seen; the loop
        // ends when progressPaused clears, or fails after 10 s.
        for (long deadline = System.currentTimeMillis() + 10000; FloatingWindowManager.progressPaused; Thread.sleep(1)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            max = Math.max(max, ring(ball));
        }
        assertEquals("org.mozilla.browser", shadowOf(am).getBackgroundPackage());
        // The ring must first sweep to full and then settle; the memory info never changes, so the
        // ring comes back to 0.75, allowed to be off by 0.02.
        assertTrue(max > 0.99f);
        assertEquals(0.75f, ring(ball), 0.02f);
    }

    @Test
    public void cleanShowsSpeedUpAdFromNetworkAndLearnMoreReportsClick() throws Exception {
        // Speed-up ads load only on "cd5e" channels.
        Start.settings().setProperty("channel", "cd5e1");
        try {
            // earlier tests' failed loads may have used up loadAppList's attempts
            ReflectionHelpers.setField(AdManager.getInstance(), "retryCount", 0);
            // The handler is made on the test thread, which is the main looper thread here, so
            // anything posted to it runs when that looper is idled.
            AdManager.getInstance().loadAppList(new Handler());
            waitFor(() -> !AdConfig.speedUpAds.isEmpty());
            FloatingBallView ball = startBall();
            FloatingWindowManager.showAnimView(context);
            FloatingWindowManager.animView.findViewById(R.id.firstImageView).performClick();
            // The launcher's pop-up ad may show after it, so the speed-up dialog is looked for among all shown.
            waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AdDialog && d.isShowing()));
            // get() cannot fail here, because the wait above has shown that an AdDialog exists.
            Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AdDialog).findFirst().get();
            TextView name = dialog.findViewById(R.id.appNameTextView);
            // Which of the three catalogue ads is picked is not fixed, so any of them passes.
            assertTrue(Arrays.asList("Star Tiles", "Coin Flood", "Fit Steps").contains(name.getText().toString()));
            dialog.findViewById(R.id.learnMoreTextView).performClick();
            // The name is read after the click, and the click report must carry that same name
            // together with the speed-up location.
            String shown = name.getText().toString();
            waitFor(() -> market.getReports().stream().anyMatch(r -> r.contains("\"op\":\"click\"")
                    && r.contains("launcher-floatingball_speedup\"") && r.contains(shown)));
            // Learn more also closes the dialog.
            assertFalse(dialog.isShowing());
        } finally {
            // Restored in finally so that a failure here does not leave later tests on the cd5e
            // channel.
            Start.restoreSettings();
        }
    }

    /**
     * Used with waitFor: true once an ad with this name is in the shared speed-up list; equals is
     * called on name, so ads whose name is null are simply passed over.
     */
    private static boolean speedUpAdsHold(String name) {
        return AdConfig.speedUpAds.stream().anyMatch(ad -> name.equals(ad.getName()));
    }

    @Test
    public void platformAppsWaitForTheMergeRunningAndShowWithoutDescription() throws Exception {
        // An app with an empty icon URL and no description set.
        AppBean.AppInfo app = new AppBean.AppInfo();
        app.setName("Clean Booster");
        app.setPackageName("com.example.cleanbooster");
        app.setIconUrl("");
        AdModels.AdItem old = new AdModels.AdItem();
        old.setName("File Manager");
        // While the test thread holds SpeedUpAdManager's class lock, code that synchronizes on it
        // must wait, so the update from buildApkAds cannot reach lorretraAdList yet.
        synchronized (SpeedUpAdManager.class) {
            SpeedUpAdManager.lorretraAdList.clear();
            SpeedUpAdManager.lorretraAdList.add(old);
            ReflectionHelpers.callInstanceMethod(SpeedUpAdManager.getInstance(), "buildApkAds",
                    ClassParameter.from(List.class, Arrays.asList(app)));
            // One real second gives the merge time to have run, had it not been waiting for the
            // lock.
            Thread.sleep(1000);
            // Another source's merge holds the lock: the platform list stays as it was.
            assertEquals(Arrays.asList(old), SpeedUpAdManager.lorretraAdList);
        }
        // Once the lock is released the merge goes ahead, and the new app reaches
        // AdConfig.speedUpAds.
        waitFor(() -> speedUpAdsHold("Clean Booster"));
    }

    @Test
    public void appnextAdWithoutStoreRatingIsMerged() throws Exception {
        // Built from JSON through a constructor that is not public, with an empty rating string
        // and 0 as the int argument.
        AppnextAd ad = ReflectionHelpers.callConstructor(AppnextAd.class, ClassParameter.from(JSONObject.class,
                new JSONObject().put("name", "Fit Steps Lite").put("description", "Count your steps.").put("rating", "")),
                ClassParameter.from(int.class, 0));
        ReflectionHelpers.callInstanceMethod(SpeedUpAdManager.getInstance(), "cacheAppnextAds",
                ClassParameter.from(ArrayList.class, new ArrayList<>(Arrays.asList(ad))));
        // The empty rating must not keep the ad out: it shows up in the merged speed-up list.
        waitFor(() -> speedUpAdsHold("Fit Steps Lite"));
    }

    @Test
    public void adConfigWithoutAdvertisersLoadsNoNetworkAds() {
        AdLocationBean config = AdConfig.adLocation;
        // A bare AdLocationBean has no advertisers; the test passes if neither request throws, and
        // the real config comes back even if one does.
        AdConfig.adLocation = new AdLocationBean();
        try {
            SpeedUpAdManager.getInstance().requestAds();
            TodayChoiceAdManager.getInstance().loadAdsFromConfig();
        } finally {
            AdConfig.adLocation = config;
        }
    }

    @Test
    public void wallpaperWithoutHostShowsFailToast() throws Exception {
        startBall();
        FloatingWindowManager.showAnimView(context);
        // The third icon asks the host for a wallpaper; with no HostBridge running, it ends in the
        // fail toast.
        FloatingWindowManager.animView.findViewById(R.id.thirdImageView).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(context.getString(R.string.xyf_set_fail), ShadowToast.getTextOfLatestToast());
    }

    private static HostBridge startHost() throws Exception {
        return Start.onFixedPort(() -> HostBridge.start(21505));
    }

    @Test
    public void wallpaperFromHostIsScaledCroppedAndSet() throws Exception {
        HostBridge host = startHost();
        try {
            File picture = new File(context.getCacheDir(), "sea.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A 1000 x 500 landscape PNG in the cache directory, which the host hands back for
                // the wallpaper request.
                Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            host.setWallpaperDir(new File(pictures, "XYFWallpaper"));
            host.setWallpaperImage(picture);
            startBall();
            FloatingWindowManager.showAnimView(context);
            FloatingWindowManager.animView.findViewById(R.id.thirdImageView).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(context.getString(R.string.xyf_set_success), ShadowToast.getTextOfLatestToast());
            // There is exactly one command, so the wallpaper path asked the host once and sent
            // nothing else.
            assertEquals(Arrays.asList("setWallpaper"), host.getCommands());
            // Landscape picture on a portrait screen: cropped to the screen turned sideways.
            Bitmap set = shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM);
            int w = context.getResources().getDisplayMetrics().widthPixels;
            int h = context.getResources().getDisplayMetrics().heightPixels;
            // On a 320 x 470 screen, for example, the wallpaper comes out 470 x 320: the 2:1
            // picture is scaled and cropped to that size.
            assertEquals(Math.max(w, h), set.getWidth());
            assertEquals(Math.min(w, h), set.getHeight());
        } finally {
            host.stop();
        }
    }

    @Test
    public void wallpaperCancelledOnHostShowsCancelToast() throws Exception {
        HostBridge host = startHost();
        try {
            // The folder is set but no image is given, and the app reports this as cancelled.
            host.setWallpaperDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "XYFWallpaper"));
            startBall();
            FloatingWindowManager.showAnimView(context);
            FloatingWindowManager.animView.findViewById(R.id.thirdImageView).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(context.getString(R.string.xyf_set_cancel), ShadowToast.getTextOfLatestToast());
        } finally {
            host.stop();
        }
    }

    @Test
    public void exportSendsPickedFileToHost() throws Exception {
        HostBridge host = startHost();
        try {
            startBall();
            // Robolectric's own activity results needs its real level back.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            FloatingWindowManager.showAnimView(context);
            // The second icon makes the launcher start a chooser for a result.
            FloatingWindowManager.animView.findViewById(R.id.secondImageView).performClick();
            ShadowActivity.IntentForResult chooser = shadowOf(launcher).getNextStartedActivityForResult();
            assertEquals(7851, chooser.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            // Delivering RESULT_OK with a file URI as the chooser's result triggers the export,
            // and the host gets the path prefixed with exportfile-.
            shadowOf(launcher).receiveResult(chooser.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File("/sdcard/Download/notes.txt"))));
            waitFor(() -> !host.getCommands().isEmpty());
            assertEquals("exportfile-/sdcard/Download/notes.txt", host.getCommands().get(0));
        } finally {
            host.stop();
        }
    }

    @Test
    public void bannerDotsSetUpAgainWithFewerPagesFocusTheFirstDot() {
        // The dots are built with a focus drawable and a normal drawable; the checks below compare
        // backgrounds by identity.
        PointHintView dots = new PointHintView(context, R.drawable.point_focus, R.drawable.point_normal, 12);
        dots.setupDots(3, 1);
        dots.setCurrent(2);
        // The banner list shrank to two pages while the third was shown.
        dots.setupDots(2, 1);
        // Dot 1 is not current, so its background is the normal drawable; dot 0 differs, meaning
        // the rebuild moved focus to the first dot instead of keeping index 2, which no longer
        // exists.
        Drawable normal = dots.getChildAt(1).getBackground();
        assertNotSame(normal, dots.getChildAt(0).getBackground());
        // Moving to dot 1 gives dot 0 the very same normal drawable instance.
        dots.setCurrent(1);
        assertSame(normal, dots.getChildAt(0).getBackground());
    }

    @Test
    public void quickSettingHidesAndShowsBallAndDateChangeRearmsFeatures() throws Exception {
        startBall();
        // sendBroadcast only queues delivery, and idling the main looper runs the receiver before
        // each check.
        context.sendBroadcast(new Intent("floating_ball_intent_action").putExtra("isFloatingOpen", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ball());
        context.sendBroadcast(new Intent("floating_ball_intent_action").putExtra("isFloatingOpen", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ball());

        // func_export is switched off, and the date-change broadcast must turn it back on.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("func_export", false).apply();
        context.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("func_export", false));
    }
}
