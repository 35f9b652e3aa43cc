/*
 * Runs real downloads from a local market server through the launcher's DownloadManager. It checks
 * the progress events, the home-screen icon labels, the files written to external storage and the
 * installer intents. onEvent runs on the posting thread, records each event, and can pause a
 * download or hold it at half progress. onMainEvent runs on the main thread and reads the
 * package's icon. setUp and tearDown reset the manager singleton by reflection, so no task carries
 * over between tests.
 */
package com.lorretra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import com.lorretra.download.event.DownloadMessageEvent;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.download.DownloadManager;
import com.lorretra.launcher.download.SearchDetailDownloadButton;
import com.lorretra.stubs.MarketServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String RACER = "com.example.galaxyracer";
    private static final String PHOTO = "com.example.photostudio";

    private MarketServer market;
    private Launcher launcher;
    private DownloadManager manager;
    /** "package status progress" per event, as posted. */
    private final List<String> events = new ArrayList<>();
    /** "package status label" of the package's home-screen icon after the Launcher took each event. */
    private final List<String> labels = new ArrayList<>();
    /**
     * The package to pause once one of its status-3 events reaches 30%; it is cleared on first
     * use, so only one pause is issued.
     */
    private String pauseAt;
    /** Downloads halt halfway until their icon has shown them downloading. */
    private final Map<String, CountDownLatch> halfway = new ConcurrentHashMap<>();

    /** Each test, and the tests after these, get a DownloadManager without tasks. */
    private static void newDownloadManager() throws Exception {
        // Nulling the private static field makes the next getInstance build a fresh manager; the
        // field name must match DownloadManager's.
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        newDownloadManager();
        // Port 0 lets the server take any free port; app reads the chosen port back for its URLs.
        market = MarketServer.start(0, new File("stubs/data/market.json"));
        launcher = Start.startLauncher();
        manager = DownloadManager.getInstance(launcher);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // The default bus outlives the test, so the launcher is taken off it as well.
        EventBus.getDefault().unregister(launcher);
        market.stop();
        newDownloadManager();
    }

    @Subscribe
    public void onEvent(DownloadMessageEvent event) {
        synchronized (events) {
            // onEvent may run on a thread other than the test's, so the list is guarded by its own
            // lock, which progress also takes.
            events.add(event.getPackageName() + " " + event.getStatus() + " " + event.getProgress());
        }
        // pauseTask is called from inside the event handler itself.
        if (event.getPackageName().equals(pauseAt) && event.getStatus() == 3 && event.getProgress() >= 30) {
            pauseAt = null;
            manager.pauseTask(event.getPackageName());
        }
        CountDownLatch shown = halfway.get(event.getPackageName());
        // Blocking the posting thread at 50% holds the download there until onMainEvent has seen
        // the icon read Downloading, so that label is captured; after 5 seconds the wait gives up
        // and the download goes on.
        if (shown != null && event.getStatus() == 3 && event.getProgress() >= 50) {
            try {
                shown.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(DownloadMessageEvent event) {
        BubbleTextView icon = icon(event.getPackageName());
        // A missing icon is recorded as null.
        labels.add(event.getPackageName() + " " + event.getStatus() + " " + (icon == null ? null : icon.getText()));
        if (icon != null && icon.getText().toString().equals("Downloading") && halfway.containsKey(event.getPackageName())) {
            halfway.get(event.getPackageName()).countDown();
        }
    }

    private AppBean.AppInfo app(String pkg, String file) {
        AppBean.AppInfo info = new AppBean.AppInfo();
        info.setPackageName(pkg);
        info.setName(pkg);
        // Points at the server's /files/ path on its chosen port; the name is the same string as
        // the package.
        info.setDownloadUrl("http://127.0.0.1:" + market.getPort() + "/files/" + file);
        return info;
    }

    private BubbleTextView icon(String pkg) {
        // Every child's tag is cast to ItemTag and its intent component read, so each child on a
        // page must carry such a tag.
        for (int p = 0; p < launcher.workspace.getChildCount(); p++) {
            ViewGroup page = ((CellLayout) launcher.workspace.getChildAt(p)).getShortcutsAndWidgets();
            for (int i = 0; i < page.getChildCount(); i++) {
                ItemTag tag = (ItemTag) page.getChildAt(i).getTag();
                if (tag.intent.getComponent().getPackageName().equals(pkg)) {
                    return (BubbleTextView) page.getChildAt(i);
                }
            }
        }
        return null;
    }

    private List<Integer> progress(String pkg, int status) {
        List<Integer> list = new ArrayList<>();
        synchronized (events) {
            for (String e : events) {
                // Entries are "package status progress" and package names have no spaces, so
                // "com.example.galaxyracer 3 40" gives 40 under status 3.
                String[] f = e.split(" ");
                if (f[0].equals(pkg) && f[1].equals(String.valueOf(status))) {
                    list.add(Integer.parseInt(f[2]));
                }
            }
        }
        return list;
    }

    private static File apk(String name) {
        // Both finished files and partial "_tmpfile" downloads sit in the Download folder of
        // external storage.
        return new File(Environment.getExternalStorageDirectory() + "/Download", name);
    }

    @Test
    public void twoDownloadsShowOnTheirIconsAndAskTheInstallerForTheirFiles() throws Exception {
        // Each latch holds its download at 50% until its icon has shown Downloading.
        halfway.put(RACER, new CountDownLatch(1));
        halfway.put(PHOTO, new CountDownLatch(1));
        manager.startDownload(app(RACER, "app_1.apk"), "launcher-search");
        manager.startDownload(app(PHOTO, "app_2.apk"), "launcher-search");
        // Status 5 is what both reach once their file is complete; the labels recorded for it read
        // Installing.
        Start.waitFor(() -> manager.getAppStatus(RACER) == 5 && manager.getAppStatus(PHOTO) == 5);

        for (String pkg : new String[] {RACER, PHOTO}) {
            List<Integer> rising = progress(pkg, 3);
            // Each download needs more than three progress events, ending at 100 and strictly
            // rising.
            assertTrue(pkg + " " + rising, rising.size() > 3 && rising.get(rising.size() - 1) == 100);
            for (int i = 1; i < rising.size(); i++) {
                assertTrue(rising.get(i) > rising.get(i - 1));
            }
            assertTrue(labels.contains(pkg + " 3 Downloading"));
            assertTrue(labels.contains(pkg + " 5 Installing"));
        }
        // The finished files have the served sizes, and the first download's partial file is gone.
        assertEquals(5632, apk(RACER + ".apk").length());
        assertEquals(4608, apk(PHOTO + ".apk").length());
        assertFalse(apk("_tmpfile" + RACER).exists());
        List<Uri> installing = new ArrayList<>();
        Intent intent;
        // Drains every activity started on the application, and each must be a VIEW intent for a
        // package archive.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("application/vnd.android.package-archive", intent.getType());
            installing.add(intent.getData());
        }
        assertTrue(installing.contains(Uri.fromFile(apk(RACER + ".apk"))));
        assertTrue(installing.contains(Uri.fromFile(apk(PHOTO + ".apk"))));

        // The installer is done: the download's icon becomes the app's own, the button says "Open".
        ComponentName cn = new ComponentName(RACER, RACER + ".MainActivity");
        // Registers a launchable activity and a label for the package, then broadcasts
        // PACKAGE_ADDED as the system would after an install.
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(cn, filter);
        shadowOf(launcher.getPackageManager()).getInternalMutablePackageInfo(RACER).applicationInfo.nonLocalizedLabel = "Galaxy Racer";
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + RACER)));
        Start.waitFor(() -> manager.getAppStatus(RACER) == 6);
        assertEquals("Galaxy Racer", icon(RACER).getText().toString());
        assertEquals(cn, ((ItemTag) icon(RACER).getTag()).getIntent().getComponent());
        // A fresh button set from the manager's status for the app reports 6 once it is installed.
        SearchDetailDownloadButton button = new SearchDetailDownloadButton(launcher);
        button.setButtonStatus(manager.getAppStatus(app(RACER, "app_1.apk")));
        assertEquals(6, button.getStatus());
    }

    @Test
    public void pausedDownloadKeepsItsPartAndResumesFromIt() throws Exception {
        pauseAt = RACER;
        AppBean.AppInfo racer = app(RACER, "app_1.apk");
        manager.startDownload(racer, "launcher-search");
        Start.waitFor(() -> manager.getAppStatus(RACER) == 4);
        int paused = manager.getAppProgress(RACER);
        assertTrue(paused >= 30 && paused < 100);
        // 5632 * 30 / 100 is 1689 in integer arithmetic, so the partial file must hold at least
        // that many bytes.
        assertTrue(apk("_tmpfile" + RACER).length() >= 5632 * 30 / 100);
        assertEquals("Paused", icon(RACER).getText().toString());
        SearchDetailDownloadButton button = new SearchDetailDownloadButton(launcher);
        button.setButtonStatus(manager.getAppStatus(racer));
        assertEquals("Resume", button.getText().toString());

        synchronized (events) {
            // Clearing the events lets progress see only the resumed run.
            events.clear();
        }
        manager.startDownload(racer, "launcher-search");
        Start.waitFor(() -> manager.getAppStatus(RACER) == 5);
        // The second status-3 event after resuming must already be above the paused figure, which
        // shows the download went on from its part instead of from zero.
        assertTrue(progress(RACER, 3).get(1) > paused);
        assertEquals(5632, apk(RACER + ".apk").length());
    }

    @Test
    public void cancelledDownloadLeavesNoFileNorIcon() throws Exception {
        pauseAt = RACER;
        manager.startDownload(app(RACER, "app_1.apk"), "launcher-search");
        Start.waitFor(() -> manager.getAppStatus(RACER) == 4);
        assertTrue(apk("_tmpfile" + RACER).exists());
        manager.cancelTask(RACER);
        // Runs pending main-looper work so the cancel's effects are in place before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(apk("_tmpfile" + RACER).exists());
        assertFalse(manager.isTaskExists(RACER));
        // After a cancel the status is 1, the same as for an app whose download URL is unknown.
        assertEquals(1, manager.getAppStatus(RACER));
        assertNull(icon(RACER));
    }

    @Test
    public void unknownUrlInstallsNothingAndLeavesTheAppToDownload() throws Exception {
        manager.startDownload(app(RACER, "app_99.apk"), "launcher-search");
        // An unknown file yields a single status-1 event and no task, installer intent or icon.
        Start.waitFor(() -> progress(RACER, 1).size() == 1);
        assertEquals(1, manager.getAppStatus(RACER));
        assertFalse(manager.isTaskExists(RACER));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(icon(RACER));
    }
}
