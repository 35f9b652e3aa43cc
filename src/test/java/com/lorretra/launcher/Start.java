package com.lorretra.launcher;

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

import com.lorretra.launcher.drawer.TopSlidingDrawer;
import com.lorretra.launcher.floating.FloatWindowService;
import com.lorretra.launcher.floating.FloatingWindowManager;
import com.lorretra.launcher.floating.SystemUtils;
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
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the launcher in Robolectric as a device would. It installs the device's apps,
 * launches Launcher as the home activity, prints what the home screen shows and writes a screenshot
 * to target/home.png. Run it with `mvn -q test -Dtest=Start`.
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

    static Launcher startLauncher() {
        installDeviceApps();
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The market stand-in on the settings' port, waiting while another run still holds the port. */
    static MarketServer startMarket(File data) throws IOException, InterruptedException {
        long deadline = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return MarketServer.start(18765, data);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void start() throws Exception {
        MarketServer market = startMarket(new File("stubs/data/market.json"));
        Launcher launcher = startLauncher();
        // the top drawer's data comes from the market stand-in
        TopSlidingDrawer drawer = (TopSlidingDrawer) launcher.findViewById(R.id.drawer);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && drawer.getHandle().getVisibility() != View.VISIBLE; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        // the market's pop-up ad shows over the home screen; closed before the drawer opens
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && ShadowDialog.getLatestDialog() == null; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        screenshot(launcher, "target/home.png");
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        drawer.open();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screenshot(launcher, "target/drawer.png");
        // The floating ball, on a device below API 23: the service the launcher started shows it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 2048L << 20;
        memory.availMem = 800L << 20;
        shadowOf((ActivityManager) launcher.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Robolectric.buildService(FloatWindowService.class, shadowOf(launcher.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !FloatingWindowManager.isShowing(); Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View ball = ReflectionHelpers.getStaticField(FloatingWindowManager.class, "ballView");
        Bitmap b = Bitmap.createBitmap(ball.getWidth(), ball.getHeight(), Bitmap.Config.ARGB_8888);
        ball.draw(new Canvas(b));
        try (FileOutputStream fos = new FileOutputStream("target/floating_ball.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("floating ball at the left side, memory ring " + (int) (SystemUtils.getMemoryUsagePercent(launcher) * 100)
                + "%: target/floating_ball.png");
        market.stop();
    }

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
