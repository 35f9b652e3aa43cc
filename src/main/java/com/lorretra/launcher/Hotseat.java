/*
 * Runs the hotseat cell layout as an ad slot fed by TodayChoiceAdManager. setup registers this
 * view as the manager's data and icon listener. onDataLoaded then copies the manager's ad list
 * into appList on the UI thread and, depending on the boot channel, either rotates one ad through
 * a single cell or fills a row of five recommendation cells. In the single-ad path, showNextAd
 * picks the entry at the static currentAdIndex and showAd binds it and starts AdCountDownTimer,
 * whose onFinish advances the index. Meanwhile AnimationTask pulses a brightness filter on the
 * glow view behind the icon from a Timer thread. Clicks, package changes and icon arrivals
 * re-enter showNextAd.
 */
package com.lorretra.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lorretra.launcher.ads.AdClickHandler;
import com.lorretra.launcher.ads.AdConfig;
import com.lorretra.launcher.ads.AdModels;
import com.lorretra.launcher.ads.TodayChoiceAdManager;
import com.lorretra.launcher.ads.listeners.AdDataListener;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.bean.AppBean.AppInfo;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.download.DownloadManager;
import com.lorretra.launcher.drawer.filter.FilterFactory;
import com.lorretra.launcher.drawer.filter.GPUImageView;
import com.lorretra.launcher.drawer.filter.ImageFilter;
import com.lorretra.launcher.point.PointEventUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Hotseat extends FrameLayout implements AdDataListener, TodayChoiceAdManager.IconLoadListener {
    private Launcher launcher;
    private CellLayout cellLayout;
    /**
     * Captured once in the constructor, so isTransposed reflects the orientation at construction
     * time, not any later change.
     */
    private boolean landscape;
    private boolean transposeLayout;
    /**
     * animTask is null exactly when no pulse is scheduled. resumeAnimation and restartAnimation
     * test only this field before creating a new task and timer.
     */
    AnimationTask animTask;
    /**
     * Replaced by a fresh Timer each time a pulse starts. A cancelled Timer cannot be reused for
     * scheduling.
     */
    Timer animTimer;
    /**
     * Sits in the same cell as the ad view and shows the pulsing glow. It stays null in the
     * recommendation row, and several methods use that null to skip animation work.
     */
    GPUImageView glowView;
    /**
     * Static, so the current pulse brightness, from 0 to 1, is shared by every Hotseat instance
     * and survives rebuilds. Only AnimationTask changes it.
     */
    private static float animProgress = 0;

    private FilterFactory.FilterAdjuster brightnessAdjuster;
    private ImageFilter filter;
    private Bitmap defaultIcon;

    /**
     * Index into appList of the ad now shown. It is static and public, so it outlives this view
     * and is shared with any other instance. resetAdIndex and onFinish are the only places that
     * set it back to 0 directly.
     */
    public static int currentAdIndex = 0;
    /**
     * Cell rank that holds the single ad, read from DeviceProfile.hotseatAdRank in
     * onFinishInflate.
     */
    private int adRank;
    private AdCountDownTimer adCountDown;
    /**
     * Seconds each ad stays up. loadAds replaces it with AdConfig.todayUpdateTime, and showAd
     * multiplies it by 1000 for the countdown.
     */
    int displaySeconds = 20;
    /**
     * Count of entries removed by onAdClicked. onIconLoaded subtracts it to turn manager positions
     * into appList indices, and showNextAd uses it in the icon prefetch test.
     */
    private int adOffset = 0;

    private AdTextView adView;
    /**
     * The five recommendation slot views in rank order. A slot number used by nameToIndex and
     * bindRecommend is an index into this list.
     */
    List<AdTextView> recommendViews = new ArrayList<>();
    /**
     * Set by the first single-ad click. stopAd then announces the end of the ads with a toast when
     * the list has run empty.
     */
    private boolean adDismissed = false;
    /**
     * Once set by suspendAd, posted binders return early and AdCountDownTimer stops advancing. No
     * method in this class sets it back to false.
     */
    private boolean suspended = false;
    /**
     * Maps an ad name to an index. loadAds fills it with snapshot positions, and onAdClickedByName
     * treats the values as slot numbers and rewrites them as slots are refilled.
     */
    private Map<String, Integer> nameToIndex = new HashMap<>();

    /**
     * Working copy of the manager's ads, built by loadAds. Clicks remove entries from it, which
     * shifts later indices down.
     */
    private List<AppInfo> appList = new ArrayList<>();
    /**
     * Channel of the ad chosen by showNextAd. showAd's report and click branches compare against
     * this field when they run.
     */
    private String currentChannel = "lorretra";
    /**
     * True while the slot shows the default icon after stopAd. AnimationTask skips its ticks, and
     * onIconLoaded treats it as a cue to try showing an ad again.
     */
    public boolean adStopped = false;
    /**
     * Entry last chosen by showNextAd. onPackageChanged compares its package name.
     */
    private AppInfo currentApp;


    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The transpose flag comes from resources and the orientation from the current
        // configuration. Both feed isTransposed.
        transposeLayout = context.getResources().getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * rebuild lays nothing out while launcher is null, so views appear only after this has run and
     * a rebuild follows. Registering with the manager is what makes onDataLoaded and onIconLoaded
     * fire for this view.
     */
    public void setup(Launcher launcher) {
        this.launcher = launcher;
        setOnKeyListener(new HotseatKeyListener());
        TodayChoiceAdManager.getInstance().setDataLoadInterface(this);
        TodayChoiceAdManager.getInstance().setIconLoadListener(this);
    }

    CellLayout getLayout() {
        return cellLayout;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Long clicks go to the cell layout, not to this frame, so cellLayout must already exist,
        // that is onFinishInflate must have run.
        cellLayout.setOnLongClickListener(l);
    }

    private boolean isTransposed() {
        return landscape && transposeLayout;
    }

    /**
     * In a transposed layout a landscape row becomes a column counted from the bottom. With countY
     * 5, row 1 gives column 3. Before inflation has found the cell layout, the result is 0.
     */
    int toColumn(int colIfPortrait, int rowIfLandscapeTransp) {
        if (cellLayout == null) {
            return 0;
        } else {
            return isTransposed() ?
                    cellLayout.getCountY() - rowIfLandscapeTransp - 1 : colIfPortrait;
        }
    }

    /**
     * In a transposed layout every hotseat item shares column 0. Otherwise the rank is the column
     * directly, so rank 3 is column 3.
     */
    int rankToColumn(int rank) {
        return isTransposed() ? 0 : rank;
    }

    /**
     * Transposed ranks count up from the bottom row: with countY 5, rank 0 lands in row 4 and rank
     * 4 in row 0. This path reads cellLayout, so it needs onFinishInflate to have run.
     */
    int rankToRow(int rank) {
        return isTransposed() ? (cellLayout.getCountY() - (rank + 1)) : 0;
    }

    /**
     * When DISABLE_ALL_APPS is true, no rank counts as the ad rank.
     */
    public boolean isAdRank(int rank) {
        return AppsCustomizePagedView.DISABLE_ALL_APPS ? false : (rank == adRank);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LauncherApp app = LauncherApp.getInstance();
        DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();
        // The ad rank and grid size both come from the device profile.
        adRank = grid.hotseatAdRank;
        cellLayout = (CellLayout) findViewById(R.id.layout);
        // Landscape phones get a single column of numHotseatIcons rows, while tablets and portrait
        // get a single row. The float count is cast to int, which drops any fraction.
        if (grid.isLandscape && !grid.isTablet()) {
            cellLayout.setGridSize(1, (int) grid.numHotseatIcons);
        } else {
            cellLayout.setGridSize((int) grid.numHotseatIcons, 1);
        }
        cellLayout.setIsHotseat(true);
        // At inflation time launcher may still be null, in which case this call only clears the
        // cells.
        rebuild();
    }

    void rebuild() {
        if (cellLayout != null) {
            // Old children are dropped before new ad views are added, so repeated rebuilds do not
            // stack views in the same cell.
            cellLayout.removeAllViewsInLayout();
        }
        if (launcher != null) {
            // These channel builds show a row of recommendations instead of a single rotating ad
            if (BootConfig.getChannel().startsWith("cd5e2") && !BootConfig.getChannel().startsWith("cd5e20")) {
                // The row is sized from the cell content. With a cell content of 100 by 80 px, it
                // becomes 1400 px wide and 136 px high. This reads getLayoutParams, so the view
                // must already have layout params from its parent.
                int cellContentWidth = cellLayout.getShortcutsAndWidgets().getCellContentWidth();
                int cellContentHeight = cellLayout.getShortcutsAndWidgets().getCellContentHeight();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = cellContentWidth * 7 * 2;
                layoutParams.height = ((int) (cellContentHeight * 1.7));
                setLayoutParams(layoutParams);
                layoutRecommendViews();
            } else {
                // layoutAdView must come first, because startAnimation needs the glowView it
                // creates.
                layoutAdView();
                startAnimation();
                // The launcher's pending flag is consumed here, so the index reset happens once
                // per request and only when ads are enabled.
                if (Launcher.getInstance().loadAdsPending && Launcher.getInstance().adsEnabled) {
                    resetAdIndex();
                    Launcher.getInstance().loadAdsPending = false;
                }
            }
        }
    }

    private void layoutRecommendViews() {
        // The row stays hidden until showRecommendations finds at least five entries.
        cellLayout.setVisibility(GONE);
        // Exactly five slots are made, with no icon and an empty title until an entry is bound to
        // each.
        for (int i = 0; i < 5; i++) {
            AdTextView recommendTextView = new AdTextView(getContext());
            recommendTextView.onFinishInflate();
            recommendTextView.setIconAndTitle(null,"");
            // Slot i sits at rank i, so in a transposed layout slot 0 is the bottom row.
            int x = rankToColumn(i);
            int y = rankToRow(i);
            CellLayout.CellParams lp = new CellLayout.CellParams(x, y, 1, 1);
            // The negative top margin lifts each slot 25 px up in its cell. canReorder false keeps
            // the layout from moving it.
            lp.setMargins(0, -25, 0, 0);
            lp.canReorder = false;
            cellLayout.addViewToCellLayout(recommendTextView, -1, 0, lp, true);
            // The list position equals the slot rank, which onAdClickedByName and bindRecommend
            // rely on.
            recommendViews.add(recommendTextView);
        }
        cellLayout.setBackgroundResource(R.drawable.kr_hotseat_bg_shape);
    }

    private void layoutAdView() {
        adView = new AdTextView(getContext());
        adView.onFinishInflate();
        // Decoded once per layout and kept, so stopAd can restore the same default icon.
        defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ad_defalut_icon);
        adView.setIconAndTitle(defaultIcon, getResources().getString(R.string.xyaz_ad_title));

        int x = rankToColumn(adRank);
        int y = rankToRow(adRank);

        // The glow and the ad share the cell at adRank, and neither may be reordered. The glow's
        // bottom margin sets it off from the cell's lower edge.
        CellLayout.CellParams lp = new CellLayout.CellParams(x, y, 1, 1);
        CellLayout.CellParams gpuImageViewLp = new CellLayout.CellParams(x, y, 1, 1);
        lp.canReorder = false;
        gpuImageViewLp.canReorder = false;
        gpuImageViewLp.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.breath_margin_bottom));
        glowView = new GPUImageView(getContext());
        cellLayout.addViewToCellLayout(glowView, -1, 1, gpuImageViewLp, true);
        cellLayout.addViewToCellLayout(adView, -1, 0, lp, true);
        // The glow is hidden until loadAds sees a non-empty ad list.
        glowView.setVisibility(GONE);
        // Placeholder behaviour until showAd installs its own listener: a click sends a generic
        // click report and shows a toast.
        adView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "-1", "Today's Choice", "-1", "-1", "-1", "-1"));
                Toast.makeText(getContext(), R.string.xyaz_ad_no_open,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    void startAnimation() {
        // The glow bitmap is rebuilt on each call. When glowView is null, as in the recommendation
        // row, only the decoding runs and no timer starts.
        Bitmap base = BitmapFactory.decodeResource(getResources(),
                R.drawable.ad_bg_white);
        Bitmap dest = BitmapUtils.createGlowBitmap(base);
        if (glowView != null) {
            glowView.setImage(dest);
            // applyFilter must run first, because it creates brightnessAdjuster, which the next line
            // uses.
            applyFilter(FilterFactory.create(getContext(),
                    FilterFactory.FilterType.BRIGHTNESS));
            brightnessAdjuster.setPercentage(0f);
            glowView.renderFrame();
            // The first tick runs at once, and later ticks follow every 70 ms on the Timer's own
            // thread, not the UI thread.
            animTimer = new Timer();
            animTask = new AnimationTask();
            animTimer.schedule(animTask, 0, 70);
        }
    }

    /**
     * The whole refresh runs on the UI thread, so appList, nameToIndex and the views are rebuilt
     * only there.
     */
    private void loadAds() {
        Launcher.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // displaySeconds keeps its previous value (20 at start) unless the ad locations were
                // received.
                if (AdConfig.adLocation != null) {
                    displaySeconds = AdConfig.todayUpdateTime;
                }
                // A snapshot: the manager's loader threads rebuild the list meanwhile.
                List<AdModels.AdItem> ads = new ArrayList<>(AdConfig.todayChoiceAds);
                // In single-ad mode the glow's visibility tracks whether the snapshot has items,
                // and an empty snapshot ends the refresh here.
                if (glowView != null) {
                    if (ads != null && ads.size() != 0) {
                        glowView.setVisibility(VISIBLE);
                    } else {
                        glowView.setVisibility(GONE);
                        return;
                    }
                }
                // This check covers the recommendation row, where glowView is null and the block
                // above is skipped.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Previous entries and name indices are discarded, so each load replaces the
                // rotation rather than appending to it.
                appList.clear();
                nameToIndex.clear();
                // Each AdItem is copied field by field into an AppInfo, including any icon bitmap
                // already loaded. Items without an icon get one later through onIconLoaded.
                // Because put overwrites, a repeated name keeps its last position.
                for (int i = 0; i < ads.size(); i++) {
                    AppInfo app = new AppInfo();
                    app.setDownloadUrl(ads.get(i).getDownloadUrl());
                    app.setName(ads.get(i).getName());
                    app.setIconUrl(ads.get(i).getIconUrl());
                    app.setDisplayTime(ads.get(i).getDisplayTime());
                    app.setPackageName(ads.get(i).getPackageName());
                    app.setFrom(ads.get(i).getFrom());
                    app.setId(ads.get(i).getId());
                    app.setChannel(ads.get(i).getChannel());
                    app.setIconBitmap(ads.get(i).getIconBitmap());
                    appList.add(app);
                    nameToIndex.put(ads.get(i).getName(), i);
                }
                // Deduplication runs on appList only, after nameToIndex was filled from the
                // snapshot.
                TodayChoiceAdManager.getInstance().removeDuplicates(appList);
                // The running countdown is cancelled and dropped, so the next showAd builds a
                // fresh AdCountDownTimer.
                if (adCountDown != null) {
                    adCountDown.cancel();
                    adCountDown = null;
                }
                // Deduplication can leave the list empty, so the size is checked again here.
                if (launcher == null || appList == null || appList.size() == 0) {
                    return;
                }
                // This uses the same prefix test as rebuild. The two must agree, because
                // showRecommendations needs the five slot views and showNextAd needs adView.
                if (BootConfig.getChannel().startsWith("cd5e2") && !BootConfig.getChannel().startsWith("cd5e20")) {
                    showRecommendations();
                } else {
                    showNextAd();
                }
            }
        });
    }

    /**
     * Handles a recommendation-row click by name. It removes the clicked entry and refills the
     * slot from the next unshown entry while at least five remain.
     */
    @Override
    public void onAdClickedByName(String name) {
        // With one or no entries left, or no name, the whole row is hidden instead of refilled.
        if (appList == null || name == null || appList.size() <= 1) {
            cellLayout.setVisibility(GONE);
            return;
        }
        if (nameToIndex == null || nameToIndex.size() <= 0) {
            return;
        }
        // A name missing from the map falls through to hiding the whole row at the end.
        Integer index = nameToIndex.get(name);
        if (index != null) {
            // index is the slot; the entry removed is the one clicked, found by its name.
            for (int i = 0; i < appList.size(); i++) {
                if (name.equals(appList.get(i).getName())) {
                    appList.remove(i);
                    break;
                }
            }
            // Worked case with seven entries, where slots 0 to 4 show entries 0 to 4. A click in
            // slot 2 removes entry 2, so the old entry 5 now sits at index 4 and fills slot 2, and
            // the first five entries are still the five on screen. With only four left, the
            // clicked slot is simply hidden.
            if (appList.size() < 5) {
                recommendViews.get(index).setVisibility(GONE);
            } else {
                // Mapping the new name to the same slot lets a later click on it find this slot.
                nameToIndex.put(appList.get(4).getName(), index);
                bindRecommend(index);
            }
            return;
        }
        cellLayout.setVisibility(GONE);
    }

    /**
     * Handles a single-ad click. It is reached from showAd's listener for default-channel ads.
     */
    @Override
    public void onAdClicked() {
        // The countdown stops, so the clicked ad does not rotate away on its own timer.
        adDismissed = true;
        if (adCountDown != null) {
            adCountDown.cancel();
        }
        // Removing the current entry shifts the next one into currentAdIndex, so showNextAd shows
        // the following ad without incrementing, and it wraps to 0 if the removed entry was last.
        // If every entry is downloaded, nothing is removed and the cancelled countdown leaves the
        // rotation where it is.
        if (hasUndownloaded()) {
            adOffset++;
            appList.remove(currentAdIndex);
            showNextAd();
        }
    }

    /**
     * Fills one slot with appList index 4, the next unshown entry after a click. It uses the same
     * per-channel display and click rules as showRecommendations. onAdClickedByName calls it only
     * when at least five entries remain.
     */
    private void bindRecommend(final int position) {
        if (recommendViews != null && position < 5) {
            final AdTextView recommendTextView = recommendViews.get(position);
            final AppInfo appInfo = appList.get(4);
            // A missing channel is written back as the default, so both the report and click
            // branches see it.
            appInfo.setChannel(appInfo.getChannel() == null ? "lorretra" : appInfo.getChannel());
            // The binding is posted to this view's queue. A missing icon or suspension makes it
            // return and leaves the slot as it was.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Bitmap icon = appInfo.getIconBitmap();
                    if (icon == null || suspended) {
                        return;
                    }
                    adStopped = false;
                    if (recommendTextView != null) {
                        recommendTextView.setCompoundDrawables(null, BitmapUtils.toDrawable(getBadgedIcon(appInfo)), null, null);
                        recommendTextView.setText(appInfo.getName());
                        cellLayout.setHightLight(recommendTextView);
                        // Two channels hand the view to the manager's register calls and get no
                        // click listener here. Every other channel goes through the else block:
                        // the ones it names send an impression report, then the click listener
                        // below is set.
                        if ("mobvista".equals(appInfo.getChannel())) {
                            if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "mobvista"));
                            }
                            TodayChoiceAdManager.getInstance().registerMobvistaView(recommendTextView, appInfo.getName());
                        } else if ("facebook".equals(appInfo.getChannel())) {
                            if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "facebook"));
                            }
                            TodayChoiceAdManager.getInstance().registerFacebookView(recommendTextView, appInfo.getName());
                        } else {
                            // Each impression report is sent only when the launcher allows
                            // reporting and BootConfig.isEnabled(0) is true.
                            if ("appnext".equals(appInfo.getChannel())) {
                                if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                    MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "appnext"));
                                }
                                TodayChoiceAdManager.getInstance().reportAppnextImpression(appInfo.getName());
                            } else if ("lorretra".equals(appInfo.getChannel())) {
                                if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                    // For the default channel, a null URL is reported as a store
                                    // listing, and the ad-URL package is reported with getFrom in
                                    // the package position. Any other http or https URL is
                                    // reported with getFrom as its source, and other URLs send no
                                    // impression report.
                                    if (appInfo.getDownloadUrl() == null) {
                                        MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "i18n-gp"));
                                    } else if ("com.lorretra.adurl".equals(appInfo.getPackageName())) {
                                        MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getFrom(), appInfo.getId(), "i18n-ad"));
                                    } else if (appInfo.getDownloadUrl().startsWith("http:")
                                            || appInfo.getDownloadUrl().startsWith("https")) {
                                        MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), appInfo.getFrom()));
                                    }
                                }
                            } else if ("glispa".equals(appInfo.getChannel())) {
                                if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                    MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "glispa"));
                                }
                                TodayChoiceAdManager.getInstance().registerGlispaView(recommendTextView);
                            } else if ("inmobi".equals(appInfo.getChannel())) {
                                if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                    MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "inmobi"));
                                }
                                TodayChoiceAdManager.getInstance().addInMobiView(cellLayout, recommendTextView);
                            }
                            // The listener acts only for the channels it names. Any other
                            // channel's click does nothing.
                            recommendTextView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ("lorretra".equals(appInfo.getChannel())) {
                                        // A null URL opens the market details page for the
                                        // package, and the ad-URL package goes to AdClickHandler.
                                        // An http or https URL that is not an apk opens externally
                                        // in builds whose channel starts with the checked prefix,
                                        // and is otherwise downloaded through DownloadManager. The
                                        // click report carries the slot position.
                                        if (appInfo.getDownloadUrl() == null) {
                                            MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "19", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "i18n-gp", String.valueOf(position)));
                                            Uri marketUri = Uri.parse("market://details?id=" + appInfo.getPackageName());
                                            launcher.startActivity(new Intent("android.intent.action.VIEW", marketUri));
                                        } else if ("com.lorretra.adurl".equals(appInfo.getPackageName())) {
                                            MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "19", appInfo.getName(), appInfo.getFrom(), appInfo.getId(), "i18n-ad", String.valueOf(position)));
                                            AdClickHandler.openAdDownloadUrl(launcher, appInfo, false);
                                        } else if (appInfo.getDownloadUrl().startsWith("http:")
                                                || appInfo.getDownloadUrl().startsWith("https")) {
                                            if (!appInfo.getDownloadUrl().endsWith(".apk") && BootConfig.getChannel().startsWith("cd5e")) {
                                                AdClickHandler.openUrlExternal(getContext(), appInfo.getDownloadUrl());
                                                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "5", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "i18n-ad", String.valueOf(position)));
                                            } else {
                                                DownloadManager.getInstance(launcher).startDownload(appInfo, "launcher-today_choice");
                                                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "6", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), appInfo.getFrom(), String.valueOf(position)));
                                            }
                                        }
                                        // After any default-channel click, the slot is refilled or
                                        // hidden through onAdClickedByName.
                                        onAdClickedByName(appInfo.getName());
                                    } else if ("appnext".equals(appInfo.getChannel())) {
                                        TodayChoiceAdManager.getInstance().reportAppnextClick(appInfo.getName());
                                    } else if ("glispa".equals(appInfo.getChannel())) {
                                        TodayChoiceAdManager.getInstance().registerGlispaAdChoiceClick(recommendTextView);
                                    } else if ("inmobi".equals(appInfo.getChannel())) {
                                        TodayChoiceAdManager.getInstance().reportInMobiClick(recommendTextView);
                                    }
                                }
                            });
                        }
                    }
                }
            };
            // Runs the binding on the UI thread through this view's handler.
            post(task);
        }
    }

    @Override
    public void onDataLoaded() {
        Log.e("yb", "synchronized block");
        // loadAds only queues a runnable on the UI thread, so the class lock is held just while
        // queuing. The list work runs later on the UI thread.
        synchronized (Hotseat.class) {
            loadAds();
        }
    }

    @Override
    public void onIconLoaded(int position, Bitmap icon) {
        // Icon positions are the manager's 0-based list indices, shifted down by adOffset, the
        // number of entries removed after a click. For example, position 4 with two removals
        // updates appList index 2. Positions below the offset belong to removed entries.
        if (position - adOffset >= 0 && position - adOffset < appList.size()) {
            appList.get(position - adOffset).setIconBitmap(icon);
            // adStopped means the last showAd found no icon and fell back to the default. A new
            // icon restarts the rotation from currentAdIndex.
            if (adStopped) {
                showNextAd();
            }
        }
    }

    /**
     * Acts only when appList is empty, and a non-empty list keeps its index. Because
     * currentAdIndex is static, the reset also affects any other instance.
     */
    public void resetAdIndex() {
        if (appList.size() == 0) {
            currentAdIndex = 0;
            appList.clear();
        }
    }

    private void stopAd() {
        // The flag is set first, so AnimationTask ticks return early while the default icon and
        // title are restored.
        adStopped = true;
        adView.setCompoundDrawables(null, BitmapUtils.toDrawable(defaultIcon), null, null);
        adView.setText(R.string.xyaz_ad_title);
        if (animTask != null) {
            animTask.cancel();
            animTask = null;
            // The timer is cancelled but not nulled here. resumeAnimation and restartAnimation
            // look only at animTask, so they schedule a new Timer.
            animTimer.cancel();
        }
        if (adCountDown != null) {
            adCountDown.cancel();
            adCountDown = null;
        }
        // The cell layout's stopped-background state is switched on alongside the default icon.
        cellLayout.setBgStop(true);
        // A toast appears here only after a click has happened and no entries are left. Otherwise
        // it appears only when the stopped slot is clicked.
        if (adDismissed && (appList == null || appList.isEmpty())) {
            Toast.makeText(getContext(), R.string.xyaz_ad_over, Toast.LENGTH_SHORT).show();
        }
        // From now on a click only shows the end-of-ads toast, until the next showAd installs its
        // own listener.
        adView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.xyaz_ad_over,
                        Toast.LENGTH_SHORT).show();
            }
        });
        adView.setOnHoverListener(null);
        // Brightness drops to 0 and one frame is drawn by hand, since no timer is left to render
        // it.
        if (brightnessAdjuster != null && glowView != null) {
            brightnessAdjuster.setPercentage(0f);
            glowView.renderFrame();
        }
    }

    /**
     * Reacts only to the package of the ad last chosen by showNextAd.
     */
    public void onPackageChanged(String pkgName) {
        if (pkgName != null && currentApp != null) {
            String curPackageName = currentApp.getPackageName();
            // showNextAd does not advance currentAdIndex, so this redisplays the entry at the
            // current index and restarts its countdown.
            if (curPackageName.equals(pkgName)) {
                showNextAd();
            }
        }
    }

    /**
     * Stops the countdown and sets the suspended flag, which later binders and onFinish check.
     */
    public void suspendAd() {
        suspended = true;
        if (adCountDown != null) {
            adCountDown.cancel();
        }
    }

    /**
     * Pausing leaves the countdown object in place, so resumeCountDown can continue it.
     */
    public void pauseCountDown() {
        if (adCountDown != null) {
            adCountDown.pause();
        }
    }

    public void resumeCountDown() {
        if (adCountDown != null) {
            adCountDown.resume();
        }
    }

    /**
     * Binds one ad to adView and starts its display countdown. The work runs in a runnable posted
     * to this view.
     */
    private void showAd(final AppInfo appInfo) {
        if (appInfo == null && cellLayout == null) {
            stopAd();
            return;
        }

        // Posting defers the binding to the UI thread, after the current message.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                assert appInfo != null;
                Bitmap icon = appInfo.getIconBitmap();
                // A missing icon or suspension stops the slot. onIconLoaded restarts it when an
                // icon arrives while adStopped is set.
                if (icon == null || suspended) {
                    stopAd();
                    return;
                }
                adStopped = false;
                // One timer object is reused. reset sets a new span of displaySeconds seconds with
                // a one-second interval (20 gives 20000 ms), and start begins it. onFinish then
                // advances the rotation.
                if (adCountDown == null) {
                    adCountDown = new AdCountDownTimer(displaySeconds * 1000, 1000);
                } else {
                    adCountDown.reset(displaySeconds * 1000, 1000);
                }
                adCountDown.start();

                // The badge-decorated icon and the name replace the current content, and the cell
                // layout highlights this view.
                if (adView != null) {
                    adView.setCompoundDrawables(null, BitmapUtils.toDrawable(getBadgedIcon(appInfo)), null, null);
                    adView.setText(appInfo.getName());
                    cellLayout.setHightLight(adView);
                    // The report and registration branches follow the same channel rules as
                    // bindRecommend, but they read currentChannel rather than the entry.
                    if ("mobvista".equals(currentChannel)) {
                        if (launcher.canReport() && BootConfig.isEnabled(0)) {
                            MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "mobvista"));
                        }
                        TodayChoiceAdManager.getInstance().registerMobvistaView(adView, appInfo.getName());
                    } else if ("facebook".equals(currentChannel)) {
                        if (launcher.canReport() && BootConfig.isEnabled(0)) {
                            MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "facebook"));
                        }
                        TodayChoiceAdManager.getInstance().registerFacebookView(adView, appInfo.getName());
                    } else {
                        if ("appnext".equals(currentChannel)) {
                            if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "appnext"));
                            }
                            TodayChoiceAdManager.getInstance().reportAppnextImpression(appInfo.getName());
                        } else if ("lorretra".equals(currentChannel)) {
                            if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                if (appInfo.getDownloadUrl() == null) {
                                    MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "i18n-gp"));
                                } else if ("com.lorretra.adurl".equals(appInfo.getPackageName())) {
                                    MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getFrom(), appInfo.getId(), "i18n-ad"));
                                } else if (appInfo.getDownloadUrl().startsWith("http:")
                                        || appInfo.getDownloadUrl().startsWith("https")) {
                                    MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), appInfo.getFrom()));
                                }
                            }
                        } else if ("glispa".equals(currentChannel)) {
                            if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "glispa"));
                            }
                            TodayChoiceAdManager.getInstance().registerGlispaView(adView);
                        } else if ("inmobi".equals(currentChannel)) {
                            if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "inmobi"));
                            }
                            TodayChoiceAdManager.getInstance().addInMobiView(cellLayout, adView);
                        }
                        // Replaces the placeholder or stopped listener for every channel except
                        // the two handed to the manager's register calls.
                        adView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click reports carry -1 where the recommendation row passes a
                                // slot position.
                                if ("lorretra".equals(currentChannel)) {
                                    // A null download URL opens the market page of the package.
                                    // Only "lorretra" clicks remove the ad from rotation. Other
                                    // channels just report the click.
                                    if (appInfo.getDownloadUrl() == null) {
                                        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "19", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "i18n-gp", "-1"));
                                        Uri marketUri = Uri.parse("market://details?id=" + appInfo.getPackageName());
                                        launcher.startActivity(new Intent("android.intent.action.VIEW", marketUri));
                                    } else if ("com.lorretra.adurl".equals(appInfo.getPackageName())) {
                                        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "19", appInfo.getName(), appInfo.getFrom(), appInfo.getId(), "i18n-ad", "-1"));
                                        AdClickHandler.openAdDownloadUrl(launcher, appInfo, false);
                                    } else if (appInfo.getDownloadUrl().startsWith("http:")
                                            || appInfo.getDownloadUrl().startsWith("https")) {
                                        if (!appInfo.getDownloadUrl().endsWith(".apk") && BootConfig.getChannel().startsWith("cd5e")) {
                                            AdClickHandler.openUrlExternal(getContext(), appInfo.getDownloadUrl());
                                            MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "5", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "i18n-ad", "-1"));
                                        } else {
                                            DownloadManager.getInstance(launcher).startDownload(appInfo, "launcher-today_choice");
                                            MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "6", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), appInfo.getFrom(), "-1"));
                                        }
                                    }
                                    onAdClicked();
                                } else if ("appnext".equals(currentChannel)) {
                                    TodayChoiceAdManager.getInstance().reportAppnextClick(appInfo.getName());
                                } else if ("glispa".equals(currentChannel)) {
                                    TodayChoiceAdManager.getInstance().registerGlispaAdChoiceClick(adView);
                                } else if ("inmobi".equals(currentChannel)) {
                                    TodayChoiceAdManager.getInstance().reportInMobiClick(adView);
                                }
                            }
                        });
                    }
                    // Hover entry freezes the pulse and the countdown and shows the hover title.
                    // Hover exit restores both and the ad name.
                    adView.setOnHoverListener(new OnHoverListener() {
                        @Override
                        public boolean onHover(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_HOVER_ENTER:
                                    stopAnimation();
                                    break;
                                case MotionEvent.ACTION_HOVER_EXIT:
                                    restartAnimation(appInfo.getName());
                                    break;
                            }
                            return false;
                        }
                    });
                    // A cancelled touch gets the same restore as a hover exit. Returning false
                    // leaves events to the view's own handling, so clicks still arrive.
                    adView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (MotionEvent.ACTION_CANCEL == event.getAction()) {
                                restartAnimation(appInfo.getName());
                            }
                            return false;
                        }
                    });
                }
            }
        };
        post(task);
    }

    /**
     * Picks a badge by markid: values 1 to 8 each map to one corner or tag drawable, which
     * BitmapUtils.addCorner combines with the icon. For example, markid 6 gives the icon with
     * tag_hot, while markid 0 or any value above 8 returns the plain icon.
     */
    private Bitmap getBadgedIcon(AppInfo info) {
        int type = info.getMarkid();
        int drawableId = 0;
        switch (type) {
            case 1:
                drawableId = R.drawable.corner_activity;
                break;
            case 2:
                drawableId = R.drawable.corner_first;
                break;
            case 3:
                drawableId = R.drawable.corner_gift;
                break;
            case 4:
                drawableId = R.drawable.corner_bt;
                break;
            case 5:
                drawableId = R.drawable.tag_ad;
                break;
            case 6:
                drawableId = R.drawable.tag_hot;
                break;
            case 7:
                drawableId = R.drawable.tag_ad2;
                break;
            case 8:
                drawableId = R.drawable.tag_new;
                break;
            default:
                break;
        }
        Bitmap ret;
        // Without a badge the icon bitmap is returned as is. With one, the badge resource is
        // decoded on every call.
        if (drawableId == 0) {
            ret = info.getIconBitmap();
        } else {
            Bitmap b = BitmapFactory.decodeResource(getResources(), drawableId);
            ret = BitmapUtils.addCorner(info.getIconBitmap(), b);
        }
        return ret;
    }

    /**
     * Takes the workspace's intercept state. While it is true, this view claims the touch stream
     * and its cells stop receiving touch events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return launcher.getWorkspace().isInterceptingTouch();
    }

    /**
     * Hover-enter handler. It pauses the countdown and, if a pulse is running, sets full
     * brightness and cancels the timer. Without a running pulse, only the countdown and the title
     * change.
     */
    private void stopAnimation() {
        if (adCountDown != null) {
            adCountDown.pause();
        }
        // No frame is rendered after the full brightness is set, since the timer that renders
        // frames is being cancelled.
        if (animTask != null) {
            brightnessAdjuster.setPercentage(1f);
            animTimer.cancel();
            animTimer = null;
            animTask.cancel();
            animTask = null;
        }
        if (adView != null) {
            adView.setText(getResources().getString(R.string.xyaz_ad_hover_title));
        }
    }

    /**
     * Like stopAnimation, but it leaves the title alone and skips the timer work when no glow
     * filter exists.
     */
    public void pauseAnimation() {
        if (adCountDown != null) {
            adCountDown.pause();
        }
        if (animTask != null && brightnessAdjuster != null) {
            // The brightnessAdjuster check skips this when the glow was never set up, e.g. in the
            // recommendation row.
            brightnessAdjuster.setPercentage(1f);
            animTimer.cancel();
            animTimer = null;
            animTask.cancel();
            animTask = null;
        }
    }

    /**
     * Restarts the countdown, and starts a new pulse only if none is scheduled and the glow filter
     * exists.
     */
    public void resumeAnimation() {
        if (adCountDown != null) {
            adCountDown.resume();
        }
        // Brightness is set to full and fadingOut to true, but the first tick recomputes from the
        // static animProgress. The pulse therefore resumes from wherever it stopped, fading down.
        if (animTask == null && brightnessAdjuster != null) {
            brightnessAdjuster.setPercentage(1f);
            fadingOut = true;
            animTimer = new Timer();
            animTask = new AnimationTask();
            animTimer.schedule(animTask, 0, 70);
        }
    }

    /**
     * Hover-exit and touch-cancel handler. It has no null check on brightnessAdjuster and relies
     * on single-ad mode, where layoutAdView creates the glow view before startAnimation builds the
     * filter.
     */
    private void restartAnimation(String name) {
        if (adCountDown != null) {
            adCountDown.resume();
        }
        // A new pulse starts only when none is scheduled, so repeated hover exits do not stack
        // timers.
        if (animTask == null) {
            fadingOut = true;
            brightnessAdjuster.setPercentage(1f);
            animTimer = new Timer();
            animTask = new AnimationTask();
            animTimer.schedule(animTask, 0, 70);
        }
        if (adView != null) {
            adView.setText(name);
        }
    }

    /**
     * Shows the entry at currentAdIndex. The index is advanced elsewhere, by onFinish's increment
     * or by the removal in onAdClicked.
     */
    private void showNextAd() {
        if (appList == null || appList.size() == 0) {
            stopAd();
            return;
        }
        // Asks the manager for more icons when currentAdIndex or adOffset leaves a remainder of 2
        // when divided by 5. For example, index 2, 7 or 12 triggers it, as do the second and
        // seventh removals.
        if ((currentAdIndex % 5 == 2) || (adOffset % 5 == 2)) {
            TodayChoiceAdManager.getInstance().loadNextIcons();
        }

        // The index is wrapped first, because a removal or a shorter reloaded list can leave it
        // past the end.
        if (currentAdIndex >= appList.size()) {
            currentAdIndex = 0;
        }
        // An entry without an icon falls back to index 0. If that entry also lacks one, showAd
        // stops the slot and onIconLoaded later retries.
        if (appList.get(currentAdIndex).getIconBitmap() == null) {
            currentAdIndex = 0;
        }
        currentApp = appList.get(currentAdIndex);
        // Entries with no channel are treated as "lorretra". showAd's click and report branches
        // read this field, not the entry.
        currentChannel = currentApp.getChannel() == null ? "lorretra" : currentApp.getChannel();
        showAd(currentApp);
    }

    /**
     * Binds the first five entries to the five slots. It uses the same per-channel display, report
     * and click rules as bindRecommend, with the slot number as the click position.
     */
    private void showRecommendations() {
        // With fewer than five entries the row is left as it is, which is hidden after
        // layoutRecommendViews.
        if (appList == null || appList.size() == 0 || appList.size() < 5) {
            return;
        }
        cellLayout.setVisibility(VISIBLE);
        // Slot i gets entry i, so right after this the first five entries are the visible ones,
        // which onAdClickedByName depends on.
        for (int i = 0; i < 5; i++) {
            final AdTextView recommendTextView = recommendViews.get(i);
            final AppInfo appInfo = appList.get(i);
            // The default channel is written back into the entry, so later clicks and refills see
            // "lorretra".
            appInfo.setChannel(appInfo.getChannel() == null ? "lorretra" : appInfo.getChannel());
            final int position = i;
            // Each slot's binding is posted separately. A slot whose entry has no icon yet, or a
            // suspended hotseat, leaves that slot untouched.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Bitmap icon = appInfo.getIconBitmap();
                    if (icon == null || suspended) {
                        return;
                    }
                    adStopped = false;
                    if (recommendTextView != null) {
                        recommendTextView.setCompoundDrawables(null, BitmapUtils.toDrawable(getBadgedIcon(appInfo)), null, null);
                        recommendTextView.setText(appInfo.getName());
                        cellLayout.setHightLight(recommendTextView);
                        if ("mobvista".equals(appInfo.getChannel())) {
                            if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice",appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"mobvista"));
                            }
                            TodayChoiceAdManager.getInstance().registerMobvistaView(recommendTextView,appInfo.getName());
                        } else if ("facebook".equals(appInfo.getChannel())) {
                            if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice",appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"facebook"));
                            }
                            TodayChoiceAdManager.getInstance().registerFacebookView(recommendTextView,appInfo.getName());
                        } else {
                            if ("appnext".equals(appInfo.getChannel())) {
                                if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                    MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice",appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"appnext"));
                                }
                                TodayChoiceAdManager.getInstance().reportAppnextImpression(appInfo.getName());
                            } else if ("lorretra".equals(appInfo.getChannel())) {
                                if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                    if (appInfo.getDownloadUrl() == null) {
                                        MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice",appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"i18n-gp"));
                                    } else if ("com.lorretra.adurl".equals(appInfo.getPackageName())) {
                                        MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice",appInfo.getName(),appInfo.getFrom(),appInfo.getId(),"i18n-ad"));
                                    } else if (appInfo.getDownloadUrl().startsWith("http:")
                                            || appInfo.getDownloadUrl().startsWith("https")) {
                                        MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice",appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),appInfo.getFrom()));
                                    }
                                }
                            } else if ("glispa".equals(appInfo.getChannel())) {
                                if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                    MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice",appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"glispa"));
                                }
                                TodayChoiceAdManager.getInstance().registerGlispaView(recommendTextView);
                            } else if ("inmobi".equals(appInfo.getChannel())) {
                                if (launcher.canReport() && BootConfig.isEnabled(0)) {
                                    MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-today_choice",appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"inmobi"));
                                }
                                TodayChoiceAdManager.getInstance().addInMobiView(cellLayout,recommendTextView);
                            }
                            recommendTextView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if ("lorretra".equals(appInfo.getChannel())) {
                                        if (appInfo.getDownloadUrl() == null) {
                                            MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "19", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "i18n-gp", String.valueOf(position)));
                                            Uri marketUri = Uri.parse("market://details?id=" + appInfo.getPackageName());
                                            launcher.startActivity(new Intent("android.intent.action.VIEW", marketUri));
                                        } else if ("com.lorretra.adurl".equals(appInfo.getPackageName())) {
                                            MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "19", appInfo.getName(), appInfo.getFrom(), appInfo.getId(), "i18n-ad", String.valueOf(position)));
                                            AdClickHandler.openAdDownloadUrl(launcher, appInfo, false);
                                        } else if (appInfo.getDownloadUrl().startsWith("http:")
                                                || appInfo.getDownloadUrl().startsWith("https")) {
                                            if (!appInfo.getDownloadUrl().endsWith(".apk") && BootConfig.getChannel().startsWith("cd5e")) {
                                                AdClickHandler.openUrlExternal(getContext(), appInfo.getDownloadUrl());
                                                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "5", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "i18n-ad", String.valueOf(position)));
                                            } else {
                                                DownloadManager.getInstance(launcher).startDownload(appInfo, "launcher-today_choice");
                                                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice", "6", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), appInfo.getFrom(), String.valueOf(position)));
                                            }
                                        }
                                        onAdClickedByName(appInfo.getName());
                                    } else if ("appnext".equals(appInfo.getChannel())) {
                                        TodayChoiceAdManager.getInstance().reportAppnextClick(appInfo.getName());
                                    } else if ("glispa".equals(appInfo.getChannel())) {
                                        TodayChoiceAdManager.getInstance().registerGlispaAdChoiceClick(recommendTextView);
                                    } else if ("inmobi".equals(appInfo.getChannel())) {
                                        TodayChoiceAdManager.getInstance().reportInMobiClick(recommendTextView);
                                    }
                                }
                            });
                        }
                    }
                }
            };
            post(task);
        }
    }

    /**
     * Reports whether any entry is not yet downloaded. The second loop covers the whole list, so
     * the result is true exactly when some entry has isDownload() false. The first loop only lets
     * a match at or after the current index return sooner.
     */
    private boolean hasUndownloaded() {
        if (appList == null || appList.size() == 0) {
            return false;
        }
        for (int i = currentAdIndex; i < appList.size();i++) {
            if (!appList.get(i).isDownload()) {
                return true;
            }
        }
        for (int i = 0; i < appList.size();i++) {
            if (!appList.get(i).isDownload()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pulse direction, true while brightness falls. AnimationTask writes it on the Timer thread,
     * and resumeAnimation and restartAnimation write it on the UI thread.
     */
    boolean fadingOut = true;

    // Pulses the brightness of the glow behind the ad icon
    private class AnimationTask extends TimerTask {

        /**
         * Runs on the Timer thread every 70 ms.
         */
        @Override
        public void run() {
            // While the slot is stopped, the tick returns before rendering. stopAd draws the one
            // frame it needs itself.
            if (adStopped) {
                return;
            }
            if (brightnessAdjuster != null) {
                // Each 70 ms tick moves brightness by 0.05. It fades down to 0 while fadingOut,
                // then rises until it reaches about 0.85, where one tick flips direction. A full
                // pulse is roughly 35 ticks, about 2.5 seconds.
                if (animProgress > 0 && fadingOut) {
                    animProgress -= 0.05;
                    // Clamping holds the value at 0 when a step overshoots, so the next tick takes
                    // the rising branch.
                    if (animProgress < 0) {
                        animProgress = 0f;
                    }
                    brightnessAdjuster.setPercentage(animProgress);
                } else if (animProgress < 0.85f) {
                    fadingOut = false;
                    animProgress += 0.05;
                    if (animProgress > 1) {
                        animProgress = 1f;
                    }
                    brightnessAdjuster.setPercentage(animProgress);
                } else {
                    fadingOut = true;
                }
            }
            // A frame is rendered on every tick, including the turning tick where brightness did
            // not change.
            if (glowView != null) {
                glowView.renderFrame();
            }
        }
    }

    /**
     * Countdown for one ad's display time. onFinish is the only place that moves the rotation
     * forward on its own.
     */
    private class AdCountDownTimer extends CountDownTimerBase {

        AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Ticks need no action, since only the end of the countdown matters.
         */
        @Override
        public void onTick(long millisUntilFinished, int percent) {

        }

        /**
         * When an ad's time runs out, the rotation moves to the next entry.
         */
        @Override
        public void onFinish() {
            // An empty list or suspension ends the rotation here without scheduling anything
            // further.
            if (appList == null || appList.size() == 0 || suspended) {
                return;
            }
            // The index steps by one and wraps. For example, with three entries index 2 becomes 0.
            currentAdIndex++;
            if (currentAdIndex >= appList.size()) {
                currentAdIndex = 0;
            }
            showNextAd();
        }

    }

    /**
     * Replaces the filter and builds a new brightnessAdjuster when no filter is set yet or the new
     * one is of a different class.
     */
    private void applyFilter(ImageFilter filter) {
        // A filter of the same class as the current one is ignored, leaving both filter and
        // adjuster as they were.
        if (this.filter == null
                || (filter != null && !this.filter.getClass().equals(
                filter.getClass()))) {
            this.filter = filter;
            if (glowView != null) {
                glowView.setFilter(this.filter);
            }
            brightnessAdjuster = new FilterFactory.FilterAdjuster(this.filter);
        }
    }
}
