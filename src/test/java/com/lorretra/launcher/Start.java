package com.lorretra.launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbelix.sdk.base.EndpointMap;
import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.RequestFutureTarget;
import com.lorretra.launcher.ads.AdConfig;
import com.lorretra.launcher.ads.TodayChoiceAdManager;
import com.lorretra.launcher.api.ApiFactory;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.drawer.TopSlidingDrawer;
import com.lorretra.launcher.floating.FloatWindowService;
import com.lorretra.launcher.floating.FloatingWindowManager;
import com.lorretra.launcher.floating.SystemUtils;
import com.lorretra.stubs.AdServer;
import com.lorretra.stubs.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the launcher in Robolectric as a device would. It installs the device's apps,
 * starts the market and ad server stand-ins, launches Launcher as the home activity, prints what the
 * home screen shows and writes a screenshot to target/home.png. Run it with `mvn -q test -Dtest=Start`.
 * It also holds the helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The apps of the device: package, activity, label. */
    static final String[][] DEVICE_APPS = {
            {"com.android.calculator2", "Calculator", "Calculator"},
            {"com.android.camera2", "CameraActivity", "Camera"},
            {"com.android.contacts", "PeopleActivity", "Contacts"},
            {"com.android.settings", "Settings", "Settings"},
            {"com.lorretra.market", "MainActivity", "Market"},
            {"org.mozilla.browser", "BrowserActivity", "Browser"},
    };

    /**
     * Each row becomes an activity named package plus "." plus class, e.g.
     * com.android.camera2.CameraActivity, with a MAIN/LAUNCHER filter so the launcher's app query
     * finds it. The package's non-localized label supplies the name shown under its icon.
     */
    static void installDeviceApps() {
        for (String[] app : DEVICE_APPS) {
            ComponentName cn = new ComponentName(app[0], app[0] + "." + app[1]);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app[0])
                    .applicationInfo.nonLocalizedLabel = app[2];
        }
    }

    /**
     * Order matters here. Earlier tests' threads are stopped before the apps are installed and the
     * activity is built. setup() runs create, start and resume, and the extra idle then runs the
     * messages those callbacks posted, so the caller gets a launcher whose first posted work is
     * done. The HOME category makes Launcher start as the home screen.
     */
    static Launcher startLauncher() {
        endEarlierTestsWork();
        installDeviceApps();
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Runs the main looper, its clock included, until done, then what it holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Real time, not the looper's clock, bounds the wait, because each pass moves the looper's
        // clock 50 ms ahead; the limit is 20 s of wall time whatever simulated time has been
        // reached.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Advancing the paused looper by 50 ms lets delayed messages and animations fire, and
            // the 20 ms sleep gives background threads such as network and icon loads time to post
            // their results.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A final idle runs whatever the condition's last change posted, even when the condition
        // already held on entry, so callers see the settled state.
        ShadowLooper.idleMainLooper();
        // The condition is read once more, so a timeout fails with "timed out" instead of
        // returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts a stand-in on its fixed port, waiting while another run on this machine holds it. */
    public static <T> T onFixedPort(Callable<T> start) throws Exception {
        // Only BindException is retried, every 200 ms for up to 120 s. The deadline is checked
        // after a failure, so the last failing attempt rethrows its own exception, and any other
        // exception from start ends the loop at once.
        for (long deadline = System.currentTimeMillis() + 120000; ; Thread.sleep(200)) {
            try {
                return start.call();
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
            }
        }
    }

    /** The market stand-in on the settings' port. */
    public static MarketServer startMarket(File data) throws Exception {
        endEarlierTestsWork();
        return onFixedPort(() -> MarketServer.start(18765, data));
    }

    /**
     * Ends the work an earlier test left running, which would otherwise change what this one sets
     * up. An icon load waits on a Glide future for a main-looper message; one left pending was
     * dropped with that test's looper, so the load, and any ad manager's lock it holds, would wait
     * for ever. Glide starts again without such jobs, which later loads of the same icons would
     * join, and the launcher's worker threads are interrupted (an icon load then gives null, a
     * polling loop stops) until no load or merge waits any more.
     */
    static void endEarlierTestsWork() {
        // Tearing Glide down drops its pending jobs. The retriever's cached application manager is
        // cleared as well, so the next request builds one against the new Glide instead of reusing
        // the old one.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
        // Each pass reads every live thread's stack and interrupts threads caught in launcher or
        // Glide-future frames. It repeats until none is waiting, or until 20 s have passed, and
        // then returns without failing even if some still wait.
        for (long deadline = System.currentTimeMillis() + 20000; System.currentTimeMillis() < deadline; ) {
            boolean waiting = false;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    // The current thread is skipped because this test class is itself in the
                    // launcher package, so its own stack always matches.
                    if (thread.getKey() != Thread.currentThread() && (frame.getClassName().startsWith("com.lorretra.launcher.")
                            || frame.getClassName().equals(RequestFutureTarget.class.getName()))) {
                        thread.getKey().interrupt();
                        // a load, or a merge waiting for the lock that a load holds
                        waiting |= frame.getClassName().equals(RequestFutureTarget.class.getName())
                                || thread.getKey().getState() == Thread.State.BLOCKED;
                        // The first matching frame from the top decides for the whole thread, so
                        // each thread is interrupted and checked once per pass.
                        break;
                    }
                }
            }
            if (!waiting) {
                return;
            }
            // Between passes the main looper runs, so interrupted work can post and finish its
            // callbacks before the stacks are read again 50 ms later.
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(50));
        }
    }

    /** BootConfig's settings, read from the settings file at the first call. */
    static Properties settings() {
        // getChannel is called only for its side effect of loading the file into BootConfig's
        // static field. The Properties returned is therefore the live object, and edits to it
        // reach BootConfig.
        BootConfig.getChannel();
        return ReflectionHelpers.getStaticField(BootConfig.class, "settings");
    }

    /** The settings with this channel and the market URLs at the stand-in on this port. */
    static void useSettings(String channel, int marketPort) {
        endEarlierTestsWork();
        settings().setProperty("channel", channel);
        for (String key : new String[] {"market_url", "market_host", "base_url", "server_url"}) {
            settings().setProperty(key, "http://127.0.0.1:" + marketPort + "/");
        }
        // The cached clients are dropped after the change, since clients built before it would
        // still carry the old URLs.
        resetApi();
    }

    /** The settings file's settings again. */
    static void restoreSettings() {
        // With the field null, the next settings() or BootConfig read loads the file again,
        // undoing whatever useSettings wrote.
        ReflectionHelpers.setStaticField(BootConfig.class, "settings", null);
        resetApi();
    }

    /** The market clients are made again from the settings. */
    private static void resetApi() {
        for (String name : new String[] {"marketService", "marketPostApi"}) {
            ReflectionHelpers.setStaticField(ApiFactory.class, name, null);
        }
    }

    /** The hotseat's today's-choice cell. */
    static AdTextView findAdView(Hotseat hotseat) {
        // Only the hotseat layout's direct children are searched, the first AdTextView wins, and a
        // hotseat without one fails the calling test.
        CellLayout layout = hotseat.getLayout();
        for (int i = 0; i < layout.getShortcutsAndWidgets().getChildCount(); i++) {
            View v = layout.getShortcutsAndWidgets().getChildAt(i);
            if (v instanceof AdTextView) {
                return (AdTextView) v;
            }
        }
        throw new AssertionError("no ad cell");
    }

    /** The cell's icon and label lie whole inside the cell, its page and the screen's width. */
    static void assertShownWhole(BubbleTextView cell) {
        // The icon is the top compound drawable, index 1 of left, top, right, bottom, so a cell
        // without an icon fails before any bounds check.
        assertNotNull(cell.getCompoundDrawables()[1]);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        // Three checks follow. The window x and width must fit in the root view. The padded top
        // must not rise above the parent, and the bottom must stay within the parent's height. The
        // label's text layout, placed below the compound top padding, must fit the cell; e.g. a
        // 100 px cell with 70 px top padding fails once the label is taller than 30 px.
        assertTrue(cell.getText() + " cut off", at[0] >= 0 && at[0] + cell.getWidth() <= cell.getRootView().getWidth()
                && cell.getTop() + cell.getPaddingTop() >= 0 && cell.getBottom() <= ((View) cell.getParent()).getHeight()
                && cell.getCompoundPaddingTop() + cell.getLayout().getHeight() <= cell.getHeight());
    }

    /** Today's choice empty: the ads an earlier test's launcher loaded stay out of the next one's. */
    static void clearTodaysChoice() {
        // Leftover loaders are ended first so they cannot refill the lists after the clear. Then
        // the static ad lists, the two single-ad fields, the shared config list and the hotseat's
        // rotation index are reset, so the next launcher starts from its first ad.
        endEarlierTestsWork();
        for (String list : new String[] {"mobvistaAds", "appnextAds", "facebookAds"}) {
            ReflectionHelpers.<List<?>>getStaticField(TodayChoiceAdManager.class, list).clear();
        }
        ReflectionHelpers.setStaticField(TodayChoiceAdManager.class, "glispaAd", null);
        ReflectionHelpers.setStaticField(TodayChoiceAdManager.class, "inMobiAd", null);
        AdConfig.todayChoiceAds.clear();
        Hotseat.currentAdIndex = 0;
    }

    @Test
    public void start() throws Exception {
        MarketServer market = startMarket(new File("stubs/data/market.json"));
        // the ad server of the hotseat's glispa ads, on the port of the SDK's handshake setting
        AdServer adServer = onFixedPort(() -> AdServer.start(URI.create(EndpointMap.getHandshakeUrl()).getPort(),
                new File("stubs/data/adserver/ads.json")));
        Launcher launcher = startLauncher();
        // the top drawer's data comes from the market stand-in
        TopSlidingDrawer drawer = (TopSlidingDrawer) launcher.findViewById(R.id.drawer);
        waitFor(() -> drawer.getHandle().getVisibility() == View.VISIBLE);
        // the hotseat's today's choice shows its first ad (on the "cd5e2…" channels, each slot of the row its own)
        ViewGroup cells = ((Hotseat) launcher.findViewById(R.id.hotseat)).getLayout().getShortcutsAndWidgets();
        // The wait ends once no ad cell is empty or still shows the placeholder title string; a
        // hotseat without any ad cell passes at once.
        waitFor(() -> {
            for (int i = 0; i < cells.getChildCount(); i++) {
                if (cells.getChildAt(i) instanceof AdTextView && (((TextView) cells.getChildAt(i)).length() == 0
                        || launcher.getString(R.string.xyaz_ad_title).contentEquals(((TextView) cells.getChildAt(i)).getText()))) {
                    return false;
                }
            }
            return true;
        });
        // the market's pop-up ad shows over the home screen; closed before the drawer opens
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The screenshot is taken while the pop-up shows, so home.png includes it. It is dismissed
        // before the drawer opens, so drawer.png shows the drawer alone.
        screenshot(launcher, "target/home.png");
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        drawer.open();
        // Three simulated seconds let the opening animation finish before the second screenshot.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screenshot(launcher, "target/drawer.png");
        // The floating ball, on a device below API 23: the service the launcher started shows it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Memory figures are in bytes: 2048L << 20 is 2048 MiB total and 800L << 20 is 800 MiB
        // available, which gives the ball's memory ring fixed numbers to draw.
        memory.totalMem = 2048L << 20;
        memory.availMem = 800L << 20;
        shadowOf((ActivityManager) launcher.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The service is built from the very intent the launcher started, so it gets the
        // launcher's extras; create followed by startCommand with start id 1 runs it as the system
        // would.
        Robolectric.buildService(FloatWindowService.class, shadowOf(launcher.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        waitFor(FloatingWindowManager::isShowing);
        // The ball view is taken from FloatingWindowManager's static field and drawn alone into a
        // bitmap of its own laid-out size.
        View ball = ReflectionHelpers.getStaticField(FloatingWindowManager.class, "ballView");
        Bitmap b = Bitmap.createBitmap(ball.getWidth(), ball.getHeight(), Bitmap.Config.ARGB_8888);
        ball.draw(new Canvas(b));
        try (FileOutputStream fos = new FileOutputStream("target/floating_ball.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        // getMemoryUsagePercent is scaled by 100 and truncated by the int cast, so the printed
        // figure is a whole percent.
        System.out.println("floating ball at the left side, memory ring " + (int) (SystemUtils.getMemoryUsagePercent(launcher) * 100)
                + "%: target/floating_ball.png");
        market.stop();
        adServer.stop();
    }

    /**
     * The view tree is printed first, so the text log and the image describe the same moment. A
     * showing dialog is then drawn centred on the same canvas; e.g. a 1080x1920 screen and a
     * 900x600 dialog shift the canvas by (90, 660).
     */
    private static void screenshot(Launcher launcher, String file) throws IOException {
        View decor = launcher.getWindow().getDecorView();
        print(decor, "");
        Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        decor.draw(canvas);
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) {
            View d = popup.getWindow().getDecorView();
            System.out.println("pop-up ad " + d.getWidth() + "x" + d.getHeight());
            canvas.translate((b.getWidth() - d.getWidth()) / 2f, (b.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File out = new File(file);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * A view that is not VISIBLE is skipped together with everything under it. Text views print
     * with their text, and a ViewGroup prints only when its class is in the app's own package;
     * only such groups deepen the indent by two spaces, so framework wrappers add no levels.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = v.getClass().getSimpleName();
        if (v instanceof TextView) {
            System.out.println(indent + name + " \"" + ((TextView) v).getText() + "\"");
        } else if (v instanceof ViewGroup && v.getClass().getName().startsWith("com.lorretra")) {
            System.out.println(indent + name);
        }
        if (v instanceof ViewGroup) {
            String next = v.getClass().getName().startsWith("com.lorretra") ? indent + "  " : indent;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), next);
            }
        }
    }
}
