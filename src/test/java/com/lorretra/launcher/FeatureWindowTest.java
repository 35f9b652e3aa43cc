/*
 * Exercises the menu that a long press on a home-screen icon opens: uninstall, app info, QR code
 * and export, plus the mode that swaps icons for QR codes. icons collects every BubbleTextView
 * across the workspace pages, and icon picks one by the label shown. openMenu returns the latest
 * popup's content, so each test reaches its target through what the launcher displays. Native
 * graphics mode lets the QR test read real pixels back from the bitmap.
 */
package com.lorretra.launcher;

import static com.lorretra.launcher.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorretra.launcher.qr.QrCodeDao;
import com.lorretra.launcher.qr.QrCodeManager;
import com.lorretra.stubs.HostBridge;
import com.lorretra.stubs.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureWindowTest {

    private static List<BubbleTextView> icons(Launcher launcher) {
        List<BubbleTextView> icons = new ArrayList<>();
        for (int p = 0; p < launcher.workspace.getChildCount(); p++) {
            ViewGroup page = ((CellLayout) launcher.workspace.getChildAt(p)).getShortcutsAndWidgets();
            for (int i = 0; i < page.getChildCount(); i++) {
                // Only BubbleTextView children count; anything else on a page is skipped.
                if (page.getChildAt(i) instanceof BubbleTextView) {
                    icons.add((BubbleTextView) page.getChildAt(i));
                }
            }
        }
        return icons;
    }

    private static BubbleTextView icon(Launcher launcher, String label) {
        for (BubbleTextView icon : icons(launcher)) {
            // Gives the first icon with this label, or null when none shows it.
            if (icon.getText().toString().equals(label)) {
                return icon;
            }
        }
        return null;
    }

    /** Long press on the icon; the menu that opens. */
    private static View openMenu(BubbleTextView icon) {
        // The long press must be consumed and leave a popup showing; the application's latest
        // popup is taken to be this icon's menu.
        assertTrue(icon.performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static Bitmap bitmapOf(ImageView v) {
        // Needs the image view to hold a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void uninstallOfAnAppTakesItsIconOffTheHomeScreen() {
        Launcher launcher = Start.startLauncher();
        // Without the system flag, uninstall removes the icon at once and shows no dialog.
        openMenu(icon(launcher, "Browser")).findViewById(R.id.uninstall_layout).performClick();
        assertEquals(null, icon(launcher, "Browser"));
        // Five icons remain, so the starting home screen shows six.
        assertEquals(5, icons(launcher).size());
    }

    /**
     * Collects the package name of every download event posted on the default bus.
     */
    public static class Events {
        final List<String> packages = new ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void onEvent(com.lorretra.download.event.DownloadMessageEvent e) {
            packages.add(e.getPackageName());
        }
    }

    @Test
    public void systemLauncherAsksBeforeUninstallingThenTellsTheDownloads() {
        // Marking the launcher's own package as a system app makes uninstall ask first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.lorretra.launcher")
                .applicationInfo.flags |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        Launcher launcher = Start.startLauncher();
        Events events = new Events();
        org.greenrobot.eventbus.EventBus.getDefault().register(events);
        try {
            openMenu(icon(launcher, "Browser")).findViewById(R.id.uninstall_layout).performClick();
            // The icon stays until the dialog is confirmed.
            assertTrue(icon(launcher, "Browser") != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.confirmTextView).performClick();
            // Confirming posts exactly one download event, for the browser's package, and the icon
            // is gone.
            assertEquals(List.of("org.mozilla.browser"), events.packages);
            assertEquals(null, icon(launcher, "Browser"));
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the subscriber on the
            // shared bus for later tests.
            org.greenrobot.eventbus.EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void infoOpensTheAppsDetailsScreen() {
        Launcher launcher = Start.startLauncher();
        openMenu(icon(launcher, "Camera")).findViewById(R.id.info_layout).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The details intent names the app as a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.android.camera2", started.getDataString());
    }

    @Test
    public void qrCodeDecodesToTheAppsMarketPage() throws Exception {
        // Word Puzzle's source is one the channel order doesn't list.
        String data = new String(Files.readAllBytes(new File("stubs/data/market.json").toPath()), StandardCharsets.UTF_8);
        File f = new File("target/market-qr.json");
        Files.write(f.toPath(), data.replace("\"from\": \"google\", \"name\": \"Word Puzzle\"",
                "\"from\": \"baidu\", \"name\": \"Word Puzzle\"").getBytes(StandardCharsets.UTF_8));
        MarketServer market = Start.startMarket(f);
        Start.settings().setProperty("channel", "lorretra"); // QR codes are off on "cd5e" channels
        try {
            // Adds two launchable apps with labels, so the launcher started afterwards shows their
            // icons.
            for (String[] app : new String[][]{{"com.example.musicbox", "Music Box"}, {"com.example.wordpuzzle", "Word Puzzle"}}) {
                ComponentName cn = new ComponentName(app[0], app[0] + ".Main");
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(cn.getPackageName())
                        .applicationInfo.nonLocalizedLabel = app[1];
            }
            Launcher launcher = Start.startLauncher();
            waitFor(() -> !QrCodeManager.channelIds.isEmpty()); // the channel order loaded at start

            View menu = openMenu(icon(launcher, "Music Box"));
            menu.findViewById(R.id.qrcode_layout).performClick();
            // The QR panel shows once the code has been fetched and drawn.
            waitFor(() -> menu.findViewById(R.id.show_qrcode_layout).getVisibility() == View.VISIBLE);
            Bitmap qr = bitmapOf(menu.findViewById(R.id.qrcode_imgView));
            // Pads the bitmap with an 8-pixel white border on every side, the quiet zone a QR
            // reader needs, so a 200x200 code becomes a 216x216 array.
            int w = qr.getWidth(), h = qr.getHeight(), pad = 8;
            int[] pixels = new int[(w + 2 * pad) * (h + 2 * pad)];
            java.util.Arrays.fill(pixels, 0xFFFFFFFF);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = qr.getPixel(x, y);
                    // Fully transparent pixels (alpha 0) become opaque white, so the code reads as
                    // dark modules on light; row y+pad times the padded width, plus x+pad, places
                    // each pixel inside the border.
                    pixels[(y + pad) * (w + 2 * pad) + x + pad] = (c >>> 24) == 0 ? 0xFFFFFFFF : c;
                }
            }
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w + 2 * pad, h + 2 * pad, pixels)))).getText();
            // The decoded text must be the app's market page link.
            assertEquals("http://www.market.example/apps-3-1.html", text);

            // an app the server doesn't know: the failed toast, and the menu comes back
            View other = openMenu(icon(launcher, "Calculator"));
            other.findViewById(R.id.qrcode_layout).performClick();
            waitFor(() -> other.findViewById(R.id.feature_layout).getVisibility() == View.VISIBLE);
            assertEquals(launcher.getString(R.string.xyaz_window_qrcode_failed), ShadowToast.getTextOfLatestToast());

            // an app from a source missing in the channel order: no link, the failed toast again
            ShadowToast.reset();
            View unlisted = openMenu(icon(launcher, "Word Puzzle"));
            unlisted.findViewById(R.id.qrcode_layout).performClick();
            waitFor(() -> unlisted.findViewById(R.id.feature_layout).getVisibility() == View.VISIBLE);
            assertEquals(launcher.getString(R.string.xyaz_window_qrcode_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // Settings are restored and the market stopped even when an assertion fails, since
            // both outlive the test.
            Start.restoreSettings();
            market.stop();
        }
    }

    @Test
    public void twoExportOptionsSendBothCommandsToTheHostBridge() throws Exception {
        // Starts the host bridge on the fixed port the export sends its commands to; it is stopped
        // in finally.
        HostBridge bridge = Start.onFixedPort(() -> HostBridge.start(21505));
        try {
            Launcher launcher = Start.startLauncher();
            openMenu(icon(launcher, "Contacts")).findViewById(R.id.install_layout).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Both options are chosen, so confirming sends two commands, "exportapk-" and
            // "import-", each followed by package and label, in either order; hence the set
            // comparison.
            dialog.findViewById(R.id.exportComputerRadioButton).performClick();
            dialog.findViewById(R.id.exportPhoneRadioButton).performClick();
            dialog.findViewById(R.id.confirmTextView).performClick();
            waitFor(() -> bridge.getCommands().size() == 2);
            assertEquals(Set.of("exportapk-com.android.contacts-Contacts", "import-com.android.contacts-Contacts"),
                    Set.copyOf(bridge.getCommands()));
        } finally {
            bridge.stop();
        }
    }

    @Test
    public void qrIconModeSwapsIconsAlsoInFoldersAndBack() {
        Launcher launcher = Start.startLauncher();
        // Camera goes into a folder on the first page
        BubbleTextView camera = icon(launcher, "Camera");
        BubbleTextView browser = icon(launcher, "Browser");
        BubbleTextView calculator = icon(launcher, "Calculator");
        CellLayout page = (CellLayout) launcher.workspace.getChildAt(0);
        // Moves Camera off the page into a cell layout inside a folder, then places the folder's
        // icon at cell 3,3, so the mode must also reach icons inside folders.
        page.getShortcutsAndWidgets().removeView(camera);
        Folder folder = new Folder(launcher);
        FrameLayout row = new FrameLayout(launcher);
        CellLayout folderCells = new CellLayout(launcher);
        folderCells.addViewToCellLayout(camera, -1, 0, new CellLayout.CellParams(0, 0, 1, 1), true);
        row.addView(folderCells);
        folder.addView(row);
        page.addViewToCellLayout(new FolderIcon(launcher, folder), -1, 99, new CellLayout.CellParams(3, 3, 1, 1), true);

        QrCodeDao dao = new QrCodeDao(launcher);
        // Only Camera and Browser get saved QR links; Calculator has none and must keep its icon.
        dao.saveQrCode("com.android.camera2", "http://www.market.example/apps-20-1.html");
        dao.saveQrCode("org.mozilla.browser", "http://www.market.example/apps-21-1.html");
        List<String> told = new ArrayList<>();
        // Records the listener's calls, so the test can check that show comes before restore.
        launcher.qrIconListener = new Launcher.QrIconListener() {
            public void onShowQrIcons() { told.add("show"); }
            public void onRestoreIcons() { told.add("restore"); }
        };
        // Index 1 of the compound drawables is the top one, which holds the icon image; the
        // bitmaps are kept as the originals.
        Bitmap cameraIcon = ((BitmapDrawable) camera.getCompoundDrawables()[1]).getBitmap();
        Bitmap browserIcon = ((BitmapDrawable) browser.getCompoundDrawables()[1]).getBitmap();
        Bitmap calculatorIcon = ((BitmapDrawable) calculator.getCompoundDrawables()[1]).getBitmap();

        QrCodeManager.applyQrIcons(launcher);
        // sameAs compares pixels, so the saved originals reveal which icons were swapped.
        assertFalse(cameraIcon.sameAs(((BitmapDrawable) camera.getCompoundDrawables()[1]).getBitmap()));
        assertFalse(browserIcon.sameAs(((BitmapDrawable) browser.getCompoundDrawables()[1]).getBitmap()));
        assertTrue(calculatorIcon.sameAs(((BitmapDrawable) calculator.getCompoundDrawables()[1]).getBitmap()));

        // refreshIcons takes no launcher, yet it must restore every swapped icon, the folder's
        // included, and tell the listener.
        QrCodeManager.refreshIcons();
        assertTrue(cameraIcon.sameAs(((BitmapDrawable) camera.getCompoundDrawables()[1]).getBitmap()));
        assertTrue(browserIcon.sameAs(((BitmapDrawable) browser.getCompoundDrawables()[1]).getBitmap()));
        assertEquals(List.of("show", "restore"), told);
    }
}
