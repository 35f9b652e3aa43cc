package com.lorretra.launcher;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lorretra.launcher.ads.AdManager;
import com.lorretra.launcher.utils.CleanTmpFilesThread;
import com.lorretra.launcher.utils.FrameAnimationThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home screen: the installed apps' icons on the workspace pages. */
public class Launcher extends Activity implements View.OnClickListener {

    private static Launcher instance;

    /** Told when QrCodeManager swaps the workspace icons for QR codes and back. */
    public interface QrIconListener {
        void onShowQrIcons();

        void onRestoreIcons();
    }

    public Workspace workspace;
    public IconCache iconCache;
    /** Frames of the market icon's loading animation, filled by FrameAnimationThread. */
    public AnimationDrawable frameAnimation;
    public QrIconListener qrIconListener;
    /** Corner mark ids of ad packages (cd5e channels). */
    public Map<String, Integer> packageMarkIds = new HashMap<>();
    public boolean indexAppsLoaded;
    public boolean adsEnabled = true;
    public boolean loadAdsPending = true;
    private boolean resumed;
    private FrameAnimationThread frameAnimationThread;

    public static Launcher getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        iconCache = LauncherApp.getInstance().getIconCache();
        setContentView(R.layout.launcher);
        workspace = (Workspace) findViewById(R.id.workspace);
        bindApps();
        AdManager.getInstance().loadAppList(new Handler());

        new CleanTmpFilesThread().start();
        frameAnimationThread = new FrameAnimationThread();
        frameAnimationThread.start();
        frameAnimationThread.startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        frameAnimationThread.cancelTimer();
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    /** One icon per launchable app, by label, filling the pages row by row. */
    private void bindApps() {
        List<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo ri : PackageQueryUtils.findActivitiesForPackage(this, null)) {
            apps.add(new AppInfo(getPackageManager(), ri, iconCache, null));
        }
        Collections.sort(apps, (a, b) -> a.title.toString().compareToIgnoreCase(b.title.toString()));
        workspace.removeAllViews();
        CellLayout page = null;
        for (int i = 0; i < apps.size(); i++) {
            if (page == null || page.getShortcutsAndWidgets().getChildCount() == page.getCountX() * page.getCountY()) {
                page = new CellLayout(this);
                workspace.addView(page);
            }
            int n = page.getShortcutsAndWidgets().getChildCount();
            BubbleTextView icon = (BubbleTextView) getLayoutInflater().inflate(R.layout.app_icon, page, false);
            icon.applyIconInfo(apps.get(i), iconCache, false);
            icon.setOnClickListener(this);
            page.addViewToCellLayout(icon, -1, i, new CellLayout.CellParams(n % page.getCountX(), n / page.getCountX(), 1, 1), true);
        }
    }

    /** A tap on an app icon starts the app. */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ItemTag) {
            startActivity(((ItemTag) v.getTag()).getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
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

    /** The ad config and the "lorretra" ad apps are loaded (AdManager). */
    public void onIndexAppsLoaded() {
    }
}
