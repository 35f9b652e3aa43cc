/*
 * The home screen activity. onCreate fills the workspace with one icon per launchable app, sets up
 * the hotseat, search and drawer, registers two broadcast receivers and EventBus, and starts
 * background threads and the pop-up ad load. onDestroy undoes those registrations and stops the
 * animation timer. onDownloadEvent, run on the main thread by EventBus, finds or creates a
 * package's icon on the workspace pages and carries it through download, install and installed
 * states. Taps start an icon's intent, and long presses or context clicks open its FeatureWindow.
 */
package com.lorretra.launcher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.lorretra.download.event.DownloadMessageEvent;
import com.lorretra.launcher.ads.AdDialog;
import com.lorretra.launcher.ads.AdManager;
import com.lorretra.launcher.drawer.TopSlidingDrawer;
import com.lorretra.launcher.install.InstallHelper;
import com.lorretra.launcher.qr.QrCodeManager;
import com.lorretra.launcher.boot.SocketNotifier;
import com.lorretra.launcher.floating.FloatWindowManager;
import com.lorretra.launcher.search.XYSearch;
import com.lorretra.launcher.utils.CleanTmpFilesThread;
import com.lorretra.launcher.utils.FrameAnimationThread;
import com.lorretra.launcher.utils.NetworkChangeReceiver;
import com.lorretra.launcher.utils.SearchDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home screen: the installed apps' icons on the workspace pages. */
public class Launcher extends Activity implements View.OnClickListener {

    /**
     * Set in onCreate and never cleared, so getInstance returns null before the first onCreate,
     * and still returns the last Launcher after it is destroyed.
     */
    private static Launcher instance;

    /** Told when QrCodeManager swaps the workspace icons for QR codes and back. */
    public interface QrIconListener {
        void onShowQrIcons();

        void onRestoreIcons();
    }

    public Workspace workspace;
    Hotseat hotseat;
    public IconCache iconCache;
    /** Frames of the market icon's loading animation, filled by FrameAnimationThread. */
    public AnimationDrawable frameAnimation;
    public QrIconListener qrIconListener;
    /** Corner mark ids of ad packages (cd5e channels). */
    public Map<String, Integer> packageMarkIds = new HashMap<>();
    public boolean indexAppsLoaded;
    public boolean adsEnabled = true;
    public boolean loadAdsPending = true;
    public XYSearch search;
    /**
     * True between onResume and onPause; canReport returns it.
     */
    private boolean resumed;
    private FrameAnimationThread frameAnimationThread;
    private TopSlidingDrawer drawer;
    /** The search dialog's "open drawer" button. */
    private final BroadcastReceiver openDrawerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // drawer is assigned in onCreate before this receiver is registered, so it is set by
            // the time a broadcast arrives.
            drawer.openIfClosed();
        }
    };

    public static Launcher getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so anything the later steps call can already reach this activity through
        // getInstance.
        instance = this;
        // Taken from LauncherApp before bindApps, which hands it to every icon it builds.
        iconCache = LauncherApp.getInstance().getIconCache();
        setContentView(R.layout.launcher);
        workspace = (Workspace) findViewById(R.id.workspace);
        // bindApps needs the workspace found on the line above and fills it before the hotseat is
        // set up.
        bindApps();
        hotseat = (Hotseat) findViewById(R.id.hotseat);
        hotseat.setup(this);
        hotseat.rebuild();
        AdManager.getInstance().loadAppList(new Handler());
        LauncherApplication.requestCip();
        search = (XYSearch) findViewById(R.id.search);
        search.setup(this);
        search.getData();
        drawer = (TopSlidingDrawer) findViewById(R.id.drawer);
        // Both receivers are unregistered in onDestroy, which relies on getInstance returning the
        // same NetworkChangeReceiver both times.
        registerReceiver(NetworkChangeReceiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(openDrawerReceiver, new IntentFilter("com.lorretra.open_drawer"));
        FloatWindowManager.startFloatWindow(this);

        new CleanTmpFilesThread().start();
        frameAnimationThread = new FrameAnimationThread();
        frameAnimationThread.start();
        // The timer started here is stopped in onDestroy through cancelTimer.
        frameAnimationThread.startTimer();
        // The channel order loads on its own thread; nothing in onCreate waits for it.
        new Thread(QrCodeManager::loadChannelOrder).start();
        // From here on onDownloadEvent receives DownloadMessageEvents on the main thread, until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The pop-up ad: loaded on a worker thread, shown on the main thread.
        AdManager.loadLauncherAd(ad -> runOnUiThread(() -> {
            // The ad can arrive after the activity has begun finishing; it is dropped then rather
            // than shown on a window that is going away.
            if (!isFinishing()) {
                new AdDialog(this, ad, R.style.dialog).show();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        frameAnimationThread.cancelTimer();
        unregisterReceiver(NetworkChangeReceiver.getInstance());
        unregisterReceiver(openDrawerReceiver);
        EventBus.getDefault().unregister(this);
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    /** One icon per launchable app, by label, filling the pages row by row. */
    private void bindApps() {
        List<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo ri : PackageQueryUtils.findActivitiesForPackage(this, null)) {
            // A null label cache makes each AppInfo load its label from the PackageManager.
            apps.add(new AppInfo(getPackageManager(), ri, iconCache, null));
        }
        // Labels are compared ignoring case, so "camera" sorts before "Clock".
        Collections.sort(apps, (a, b) -> a.title.toString().compareToIgnoreCase(b.title.toString()));
        // Old pages are removed first, so the pages are rebuilt rather than added to.
        workspace.removeAllViews();
        CellLayout page = null;
        for (int i = 0; i < apps.size(); i++) {
            // A new page starts when there is none yet or the current one holds countX times
            // countY icons; on the default 4x4 grid, the 17th app opens page two.
            if (page == null || page.getShortcutsAndWidgets().getChildCount() == page.getCountX() * page.getCountY()) {
                page = new CellLayout(this);
                workspace.addView(page);
            }
            // n is the icon's slot on its page, counted before the icon is added.
            int n = page.getShortcutsAndWidgets().getChildCount();
            // The page is given only to resolve layout params and the view is not attached; it is
            // added below with its own CellParams.
            BubbleTextView icon = (BubbleTextView) getLayoutInflater().inflate(R.layout.app_icon, page, false);
            icon.applyIconInfo(apps.get(i), iconCache, false);
            icon.setOnClickListener(this);
            icon.setOnLongClickListener(this::showFeatureWindow);
            // Context clicks exist only from API 23, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                icon.setOnContextClickListener(this::showFeatureWindow);
            }
            // Slot n goes to column n % countX and row n / countX: with 4 columns, slot 5 is cell
            // (1, 1). The id is the app's index in the sorted list.
            page.addViewToCellLayout(icon, -1, i, new CellLayout.CellParams(n % page.getCountX(), n / page.getCountX(), 1, 1), true);
        }
    }

    /**
     * The icon of a package shows its download: an app that is not on the home screen gets an icon
     * (item type = status, as FeatureWindow reads it) that is dropped when the download is, and
     * becomes the app's own icon, which a tap starts, once it is installed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadMessageEvent event) {
        String pkg = event.getPackageName();
        if (pkg == null || event.getStatus() < 1) {
            return;
        }
        // Statuses 2 to 5 count as downloading; 1, 6 and 7 do not.
        boolean downloading = event.getStatus() > 1 && event.getStatus() < 6;
        BubbleTextView icon = null;
        int free = -1;
        CellLayout freePage = null;
        // One pass over all pages finds both the package's icon and the first free cell.
        for (int p = 0; p < workspace.getChildCount(); p++) {
            CellLayout page = (CellLayout) workspace.getChildAt(p);
            // Each cell gets a flag at index cellY * countX + cellX: on a 4-wide page, cell (1, 2)
            // is index 9.
            boolean[] used = new boolean[page.getCountX() * page.getCountY()];
            for (int i = 0; i < page.getShortcutsAndWidgets().getChildCount(); i++) {
                View child = page.getShortcutsAndWidgets().getChildAt(i);
                CellLayout.CellParams lp = (CellLayout.CellParams) child.getLayoutParams();
                used[lp.cellY * page.getCountX() + lp.cellX] = true;
                // Only the package name is compared; when the package has several icons, the last
                // one found wins.
                if (child.getTag() instanceof ItemTag && pkg.equals(((ItemTag) child.getTag()).intent.getComponent().getPackageName())) {
                    icon = (BubbleTextView) child;
                }
            }
            // The freePage check stops the search at the first free cell of the first page that
            // has one; later pages never replace it.
            for (int c = 0; freePage == null && c < used.length; c++) {
                if (!used[c]) {
                    free = c;
                    freePage = page;
                }
            }
        }
        // An icon is made only for a package without one, and only while its status is 2 to 5;
        // events with status 1, 6 or 7 for an unknown package end at the null check below.
        if (icon == null && downloading) {
            ItemTag download = new ItemTag();
            // The class name is the package name as well, so the component only identifies the
            // package. No click listener is set, so a tap does nothing until the app is installed.
            download.intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg));
            download.title = pkg;
            // When every page is full, a page is added and the icon takes its first cell.
            if (freePage == null) {
                freePage = new CellLayout(this);
                workspace.addView(freePage);
                free = 0;
            }
            icon = (BubbleTextView) getLayoutInflater().inflate(R.layout.app_icon, freePage, false);
            icon.setTag(download);
            icon.setOnLongClickListener(this::showFeatureWindow);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                icon.setOnContextClickListener(this::showFeatureWindow);
            }
            // NO_ID, since this icon has no place in the sorted app list.
            freePage.addViewToCellLayout(icon, -1, View.NO_ID, new CellLayout.CellParams(free % freePage.getCountX(), free / freePage.getCountX(), 1, 1), true);
        }
        if (icon == null) {
            return;
        }
        // Every icon reaching here has an ItemTag: found icons were matched by one, and new icons
        // got one just above.
        ItemTag tag = (ItemTag) icon.getTag();
        // Status 1 on a download icon, one that is not an AppInfo, hands the icon to InstallHelper
        // and stops there.
        if (!(tag instanceof AppInfo) && event.getStatus() == 1) {
            InstallHelper.create(this).handle(icon);
            return;
        }
        // On status 6 the download tag is replaced by an AppInfo built from the package's first
        // launchable activity, and the icon gets the click listener that starts it. If no such
        // activity is found, the download tag stays.
        if (!(tag instanceof AppInfo) && event.getStatus() == 6) {
            List<ResolveInfo> installed = PackageQueryUtils.findActivitiesForPackage(this, pkg);
            if (!installed.isEmpty()) {
                tag = new AppInfo(getPackageManager(), installed.get(0), iconCache, null);
                icon.setOnClickListener(this);
            }
        }
        // The icon is redrawn only when its tag was replaced or its status changed; an event that
        // repeats the status just updates the progress below.
        if (tag != icon.getTag() || tag.status != event.getStatus()) {
            tag.status = event.getStatus();
            if (!(tag instanceof AppInfo)) {
                // An AppInfo keeps the app or system type set in its constructor.
                tag.itemType = tag.status;
            }
            icon.applyIconInfo(tag, iconCache, false);
        }
        if (downloading) {
            // Progress is applied only while downloading, so an installed icon is not given one.
            icon.setProgress(event.getProgress());
        }
    }

    /** A tap on an app icon starts the app. */
    @Override
    public void onClick(View v) {
        // A view with the id content closes the search panel. Any other view carrying an ItemTag
        // starts its intent, and other views are ignored.
        if (v.getId() == R.id.content) {
            search.hideSearchPanel();
        } else if (v.getTag() instanceof ItemTag) {
            // An AppInfo's intent carries the NEW_TASK and RESET_TASK_IF_NEEDED flags set in its
            // constructor.
            startActivity(((ItemTag) v.getTag()).getIntent());
        }
    }

    /** A long press or a right click on an app icon opens its popup menu. */
    private boolean showFeatureWindow(View icon) {
        new FeatureWindow(this).show(icon);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /** Takes the app's icons off the home screen. */
    public void removeItem(ComponentName component, int mode) {
        for (int p = 0; p < workspace.getChildCount(); p++) {
            ViewGroup icons = ((CellLayout) workspace.getChildAt(p)).getShortcutsAndWidgets();
            // The loop runs backwards so removeViewAt doesn't shift icons still to be checked:
            // removing index 3 moves index 4 down to 3, which a forward loop would skip. A page
            // left empty stays.
            for (int i = icons.getChildCount() - 1; i >= 0; i--) {
                Object tag = icons.getChildAt(i).getTag();
                if (tag instanceof ItemTag && component.equals(((ItemTag) tag).intent.getComponent())) {
                    icons.removeViewAt(i);
                }
            }
        }
    }

    /** Opens the system's details screen of the app. */
    public void showInfo(ComponentName component) {
        // fromParts builds a package URI that names the app to the details screen; NEW_TASK opens
        // that screen in its own task.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", component.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The drawer's icon animation restarts each time the home screen comes to the front.
        drawer.startIconAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /** Reports are sent while the home screen is in front. */
    public boolean canReport() {
        return resumed;
    }

    /** The file picked for export on the floating ball's panel (DeviceTools.openFileChooser) goes to the PC through the host bridge. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code that carries a URI is forwarded. For a
        // content URI, getPath gives the provider's path, not a file on disk.
        if (requestCode == 7851 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            SocketNotifier.sendMessageAsync("exportfile-" + data.getData().getPath());
        }
    }

    /** The ad config and the "lorretra" ad apps are loaded (AdManager). */
    public void onIndexAppsLoaded() {
    }

    /** BACK steps the search panel back: from the results to the recommendations, then closed. */
    @Override
    public void onBackPressed() {
        // BACK neither calls super nor finishes this activity; it only steps the search panel.
        search.onBackClick();
    }

    /** The search key opens the search dialog. */
    @Override
    public boolean onSearchRequested() {
        // Returning true tells the framework the search request was handled, so no default search
        // is started.
        new SearchDialog(this).open();
        return true;
    }
}
