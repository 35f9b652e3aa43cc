/*
 * Collects "today's choice" ads from several ad SDKs picked by server configuration, turns each
 * SDK's results into AdModels.AdItem entries and merges them into the shared list
 * AdConfig.todayChoiceAds. loadAdsFromConfig starts one loader per configured source. Each SDK
 * callback converts its results on a new thread, then, holding the TodayChoiceAdManager.class
 * lock, replaces that source's static list and calls refreshAds. refreshAds drops blacklisted
 * names, moves whitelisted ones forward, appends every source, deduplicates, loads the first icons
 * and tells the AdDataListener. loadNextIcons then fetches the rest of the icons in batches on a
 * small pool, and title-keyed maps keep the SDK objects so that view registration and click or
 * impression reports can find them later by the item's name.
 */
package com.lorretra.launcher.ads;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.NativeAssetsAd;
import com.belbelix.sdk.nativeassets.NativeAssetsAdPool;
import com.belbelix.sdk.nativeassets.NativeAssetsConfig;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.belbelix.sdk.nativeassets.model.NativeAssets;
import com.facebook.ads.NativeAdsManager;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.lorretra.launcher.BitmapUtils;
import com.lorretra.launcher.Hotseat;
import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.ads.listeners.AdDataListener;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.bean.AdLocationBean;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.download.DownloadManager;
import com.lorretra.launcher.point.PointEventUtils;
import com.lorretra.launcher.utils.AppUtils;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance(). Most ad state is static, so every caller shares the
 * same source lists, maps and SDK handles.
 */
public class TodayChoiceAdManager {

    private static TodayChoiceAdManager instance;

    /**
     * Receives onDataLoaded after each refresh and the click callbacks. It may be null, and every
     * call site checks for that.
     */
    public AdDataListener dataLoadInterface;
    /**
     * Counts the leading entries of AdConfig.todayChoiceAds whose icons have been loaded or
     * scheduled. refreshAds sets it to the number it loaded (3, or the whole list when shorter),
     * and loadNextIcons moves it forward by up to 5.
     */
    private int loadedIconCount = 0;

    /**
     * Set by loadInMobiAds. addInMobiView and reportInMobiClick read it, so they need a load to
     * have been started first.
     */
    private InMobiNative inMobiNative;
    @SuppressLint("StaticFieldLeak")
    private static MvNativeHandler mvNativeHandler;
    @SuppressLint("StaticFieldLeak")
    private static AppnextAPI appnextApi;
    @SuppressLint("StaticFieldLeak")
    private static NativeAdsManager facebookAdsManager;
    /**
     * Set by loadGlispaAds. registerGlispaView and registerGlispaAdChoiceClick dereference it
     * without a check.
     */
    private NativeAssetsAd glispaNativeAd;
    /**
     * Holds the last assets delivered to nativeAssetsCallback. registerGlispaAdChoiceClick reads
     * its title for the listener and the click report.
     */
    public static NativeAssets nativeAssets;

    /**
     * Single-item sources. Each is null until its callback builds it, and again after the
     * blacklist or whitelist step in refreshAds clears it.
     */
    private static AdModels.AdItem glispaAd, inMobiAd;

    /**
     * Per-source item lists. A successful load replaces them wholesale under the class lock, and
     * refreshAds prunes them in place.
     */
    private static List<AdModels.AdItem> mobvistaAds = new ArrayList<>();
    private static List<AdModels.AdItem> appnextAds = new ArrayList<>();
    private static List<AdModels.AdItem> facebookAds = new ArrayList<>();

    /**
     * Maps ad titles, the same strings used as AdItem names, to the SDK objects. The worker
     * threads write them. In this class entries are only added, and a later ad with the same title
     * overwrites the earlier one.
     */
    private static Map<String, Campaign> mobvistaCampaigns = Collections.synchronizedMap(new HashMap<String, Campaign>());
    private static Map<String, AppnextAd> appnextAdsByTitle = Collections.synchronizedMap(new HashMap<String, AppnextAd>());
    private static Map<String, com.facebook.ads.NativeAd> facebookAdsByTitle = Collections.synchronizedMap(new HashMap<String, com.facebook.ads.NativeAd>());

    /**
     * Shared three-thread pool that runs IconLoadTask downloads for loadNextIcons.
     */
    private static ExecutorService loadExecutor = Executors.newFixedThreadPool(3);

    /**
     * Set through setIconLoadListener. IconLoadTask tells it the position and bitmap of each icon
     * that finishes downloading.
     */
    private IconLoadListener iconLoadListener;

    private TodayChoiceAdManager() {
    }

    public void setDataLoadInterface(AdDataListener todayChoiceDataLoadInterface) {
        dataLoadInterface = todayChoiceDataLoadInterface;
    }

    // 去除列表中的重复项
    public void removeDuplicates(List list) {
        // Keeps the first occurrence of each element in list order, judged by the elements' equals
        // and hashCode, and rewrites the same list in place so other holders of it see the result.
        // Example: [A, B, A, C] becomes [A, B, C].
        Set set = new HashSet<>();
        List newList = new ArrayList<>();
        for (Object element : list) {
            if (set.add(element)) {
                newList.add(element);
            }
        }
        list.clear();
        list.addAll(newList);
    }

    /**
     * Rebuilds AdConfig.todayChoiceAds from the source lists. The SDK converters call it while
     * holding the class lock. The target list is never cleared: sources are appended again and
     * removeDuplicates drops entries equal to ones already present, so those earlier entries keep
     * their place.
     */
    public void refreshAds() {

        // Read once, so every whitelisted item in this pass goes to the same spot. Example: with
        // index 2 and a non-empty list, an item is inserted at position 3. With index 0 and an
        // empty list, it is inserted at position 0.
        int currentAdindex = Hotseat.currentAdIndex;

        // 移除排除列表中的应用
        if (AdConfig.appBlacklist != null && AdConfig.appBlacklist.size() > 0) {
            // Each blacklisted name is removed from all four source lists and clears the glispa or
            // inMobi item of that name. Matching is by exact display name, not by package.
            for (int i = 0; i < AdConfig.appBlacklist.size(); i++) {
                String appname = AdConfig.appBlacklist.get(i).getAppname();
                if (mobvistaAds != null && mobvistaAds.size() > 0) {
                    for (int j = 0; j < mobvistaAds.size(); j++) {
                        if (mobvistaAds.get(j).getName().equals(appname)) {
                            // remove(j--) steps the index back, so the element that shifts into
                            // slot j is checked next. With [X, X, Y] and X blacklisted, both
                            // copies are removed.
                            mobvistaAds.remove(j--);
                        }
                    }
                }
                if (appnextAds != null && appnextAds.size() > 0) {
                    for (int j = 0; j < appnextAds.size(); j++) {
                        if (appnextAds.get(j).getName().equals(appname)) {
                            appnextAds.remove(j--);
                        }
                    }
                }
                if (facebookAds != null && facebookAds.size() > 0) {
                    for (int j = 0; j < facebookAds.size(); j++) {
                        if (facebookAds.get(j).getName().equals(appname)) {
                            facebookAds.remove(j--);
                        }
                    }
                }
                // AdManager's list is pruned too, because it is appended into todayChoiceAds
                // further down.
                if (AdManager.getInstance().adList != null && AdManager.getInstance().adList.size() > 0) {
                    for (int j = 0; j < AdManager.getInstance().adList.size(); j++) {
                        if (AdManager.getInstance().adList.get(j).getName().equals(appname)) {
                            AdManager.getInstance().adList.remove(j--);
                        }
                    }
                }
                // The name is null-checked here and not in the list loops, because these items are
                // built from SDK titles that may be missing.
                if (TodayChoiceAdManager.glispaAd != null && TodayChoiceAdManager.glispaAd.getName() != null && TodayChoiceAdManager.glispaAd.getName().equals(appname)) {
                    TodayChoiceAdManager.glispaAd = null;
                }
                if (TodayChoiceAdManager.inMobiAd != null && TodayChoiceAdManager.inMobiAd.getName() != null && TodayChoiceAdManager.inMobiAd.getName().equals(appname)) {
                    TodayChoiceAdManager.inMobiAd = null;
                }
            }
        }

        // 处理强制配置
        if (AdConfig.appWhitelist != null && AdConfig.appWhitelist.size() > 0) {
            // For each forced name, matching items move from their source into todayChoiceAds
            // after the hotseat index. Each new match pushes earlier ones back, so one source
            // keeps its original order, but matches found later in this loop land in front of
            // earlier ones.
            for (int i = 0; i < AdConfig.appWhitelist.size(); i++) {
                String appname = AdConfig.appWhitelist.get(i).getAppname();
                if (mobvistaAds != null && mobvistaAds.size() > 0) {
                    // The walk goes backward, so a removal shifts only items that have already
                    // been visited. The same loop also drops installed or downloading apps, and
                    // this happens only when a whitelist exists, once per whitelisted name.
                    for (int j = mobvistaAds.size() - 1; j >= 0; j--) {
                        if (mobvistaAds.get(j).getName().equals(appname)) {
                            if (AdConfig.todayChoiceAds.size() == 0) {
                                // An empty list with hotseat index 0 takes the item at position 0.
                                // Otherwise the item goes right after the current index.
                                AdConfig.todayChoiceAds.add(currentAdindex == 0 ? 0 : currentAdindex + 1, mobvistaAds.get(j));
                            } else {
                                AdConfig.todayChoiceAds.add(currentAdindex + 1, mobvistaAds.get(j));
                            }
                            mobvistaAds.remove(j);
                        }
                        // After removing the item at j, this goes on with the item before it when j
                        // is now past the end; otherwise get(j) below reads the next item, which has
                        // already been visited.
                        if (j >= mobvistaAds.size()) {
                            continue;
                        }
                        // Items whose package name is the ad-URL marker keep the real target in
                        // from, so the install and download-task checks use getFrom(). Other items
                        // use their package name. A match in either check removes the item from
                        // its source so it is not appended below.
                        if ("com.lorretra.adurl".equals(mobvistaAds.get(j).getPackageName())) {
                            if (AppUtils.isAppInstalled(mobvistaAds.get(j).getFrom()) ||
                                    DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(mobvistaAds.get(j).getFrom())) {
                                mobvistaAds.remove(j);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(mobvistaAds.get(j).getPackageName()) ||
                                    DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(mobvistaAds.get(j).getPackageName())) {
                                mobvistaAds.remove(j);
                            }
                        }
                    }
                }

                if (appnextAds != null && appnextAds.size() > 0) {
                    // Same move-and-filter pass as for mobvistaAds, applied to the appnext list.
                    for (int j = appnextAds.size() - 1; j >= 0; j--) {
                        if (appnextAds.get(j).getName().equals(appname)) {
                            if (AdConfig.todayChoiceAds.size() <= 0) {
                                AdConfig.todayChoiceAds.add(currentAdindex == 0 ? 0 : currentAdindex + 1, appnextAds.get(j));
                            } else {
                                AdConfig.todayChoiceAds.add(currentAdindex + 1, appnextAds.get(j));
                            }
                            appnextAds.remove(j);
                        }
                        if (j >= appnextAds.size()) {
                            continue;
                        }
                        if ("com.lorretra.adurl".equals(appnextAds.get(j).getPackageName())) {
                            if (AppUtils.isAppInstalled(appnextAds.get(j).getFrom()) ||
                                    DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(appnextAds.get(j).getFrom())) {
                                appnextAds.remove(j);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(appnextAds.get(j).getPackageName()) ||
                                    DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(appnextAds.get(j).getPackageName())) {
                                appnextAds.remove(j);
                            }
                        }
                    }
                }

                if (facebookAds != null && facebookAds.size() > 0) {
                    // Same pass for the facebook list. These items carry a fixed package name and
                    // from "facebook", so they take the package-name branch.
                    for (int j = facebookAds.size() - 1; j >= 0; j--) {
                        if (facebookAds.get(j).getName().equals(appname)) {
                            if (AdConfig.todayChoiceAds.size() == 0) {
                                AdConfig.todayChoiceAds.add(currentAdindex == 0 ? 0 : currentAdindex + 1, facebookAds.get(j));
                            } else {
                                AdConfig.todayChoiceAds.add(currentAdindex + 1, facebookAds.get(j));
                            }
                            facebookAds.remove(j);
                        }
                        if (j >= facebookAds.size()) {
                            continue;
                        }
                        if ("com.lorretra.adurl".equals(facebookAds.get(j).getPackageName())) {
                            if (AppUtils.isAppInstalled(facebookAds.get(j).getFrom()) ||
                                    DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(facebookAds.get(j).getFrom())) {
                                facebookAds.remove(j);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(facebookAds.get(j).getPackageName()) ||
                                    DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(facebookAds.get(j).getPackageName())) {
                                facebookAds.remove(j);
                            }
                        }
                    }
                }

                if (AdManager.getInstance().adList != null && AdManager.getInstance().adList.size() > 0) {
                    // Same pass for AdManager's list, which is shared with AdManager and changed
                    // in place here.
                    for (int j = AdManager.getInstance().adList.size() - 1; j >= 0; j--) {
                        if (AdManager.getInstance().adList.get(j).getName().equals(appname)) {
                            if (AdConfig.todayChoiceAds.size() == 0) {
                                AdConfig.todayChoiceAds.add(currentAdindex == 0 ? 0 : currentAdindex + 1, AdManager.getInstance().adList.get(j));
                            } else {
                                AdConfig.todayChoiceAds.add(currentAdindex + 1, AdManager.getInstance().adList.get(j));
                            }
                            AdManager.getInstance().adList.remove(j);
                        }
                        if (j >= AdManager.getInstance().adList.size()) {
                            continue;
                        }
                        if ("com.lorretra.adurl".equals(AdManager.getInstance().adList.get(j).getPackageName())) {
                            if (AppUtils.isAppInstalled(AdManager.getInstance().adList.get(j).getFrom()) ||
                                    DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(AdManager.getInstance().adList.get(j).getFrom())) {
                                AdManager.getInstance().adList.remove(j);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(AdManager.getInstance().adList.get(j).getPackageName()) ||
                                    DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(AdManager.getInstance().adList.get(j).getPackageName())) {
                                AdManager.getInstance().adList.remove(j);
                            }
                        }
                    }
                }

                // Whitelisted single-item sources go to the very front, not after the hotseat
                // index. They are then cleared so the append step below skips them.
                if (TodayChoiceAdManager.glispaAd != null && TodayChoiceAdManager.glispaAd.getName() != null && TodayChoiceAdManager.glispaAd.getName().equals(appname)) {
                    AdConfig.todayChoiceAds.add(0, TodayChoiceAdManager.glispaAd);
                    TodayChoiceAdManager.glispaAd = null;
                }
                if (TodayChoiceAdManager.inMobiAd != null && TodayChoiceAdManager.inMobiAd.getName() != null && TodayChoiceAdManager.inMobiAd.getName().equals(appname)) {
                    AdConfig.todayChoiceAds.add(0, TodayChoiceAdManager.inMobiAd);
                    TodayChoiceAdManager.inMobiAd = null;
                }
            }
        }

        // Appended in a fixed order: appnext, mobvista, facebook, AdManager's list, then glispa
        // and inMobi. Items the whitelist moved are no longer in their sources, so they are not
        // added again here.
        AdConfig.todayChoiceAds.addAll(appnextAds);
        AdConfig.todayChoiceAds.addAll(mobvistaAds);
        AdConfig.todayChoiceAds.addAll(facebookAds);
        AdConfig.todayChoiceAds.addAll(AdManager.getInstance().adList);

        if (glispaAd != null) {
            AdConfig.todayChoiceAds.add(glispaAd);
        }
        if (inMobiAd != null) {
            AdConfig.todayChoiceAds.add(inMobiAd);
        }

        // Drops entries appended on earlier refreshes that are equal to ones already present, so
        // repeated refreshes do not grow the list with copies.
        removeDuplicates(AdConfig.todayChoiceAds);

        if (AdConfig.todayChoiceAds != null && AdConfig.todayChoiceAds.size() > 0) {
            // 加载首次显示的广告图标
            if (AdConfig.todayChoiceAds.size() >= 3) {
                // The first three icons are fetched synchronously on the calling thread, so they
                // are ready before onDataLoaded fires. A failure is only printed and leaves that
                // bitmap null.
                for (int i = 0; i < 3; i++) {
                    if (AdConfig.todayChoiceAds.get(i).getIconBitmap() == null) {
                        try {
                            Bitmap bitmap = MarketRequests.loadRoundedIcon(AdConfig.todayChoiceAds.get(i).getIconUrl());
                            AdConfig.todayChoiceAds.get(i).setIconBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Marks positions 0 to 2 as handled so the next loadNextIcons call starts at
                // position 3.
                loadedIconCount = 3;
            } else {
                for (int i = 0; i < AdConfig.todayChoiceAds.size(); i++) {
                    if (AdConfig.todayChoiceAds.get(i).getIconBitmap() == null) {
                        Bitmap bitmap = MarketRequests.loadRoundedIcon(AdConfig.todayChoiceAds.get(i).getIconUrl());
                        AdConfig.todayChoiceAds.get(i).setIconBitmap(bitmap);
                    }
                }
                // For a short list, every position is marked handled, and loadNextIcons then
                // schedules nothing.
                loadedIconCount = AdConfig.todayChoiceAds.size();
            }
        }

        // When the SDK converters call this, it runs on their worker thread with the class lock
        // still held, so the listener must not wait on another refresh.
        if (dataLoadInterface != null) {
            dataLoadInterface.onDataLoaded();
        }
    }

    /**
     * Creates the instance on first call and returns that same instance afterwards.
     */
    public static TodayChoiceAdManager getInstance() {
        if (instance == null) {
            instance = new TodayChoiceAdManager();
        }
        return instance;
    }

    public void loadAdsFromConfig() {
        // Only channels starting with "cd5e" that have configured advertisers start any loads.
        // Otherwise nothing is requested and todayChoiceAds stays as it is.
        if (BootConfig.getChannel().startsWith("cd5e") && AdConfig.adLocation != null && AdConfig.adLocation.getAdvertisers() != null && AdConfig.adLocation.getAdvertisers().size() > 0) {
            ArrayList<AdLocationBean.AdModel> advertisers = AdConfig.adLocation.getAdvertisers();
            if (advertisers == null || advertisers.size() == 0) {
                return;
            }
            loadAdsBySources(advertisers);
        }
    }

    private void loadAdsBySources(ArrayList<AdLocationBean.AdModel> advertisers) {
        // Scans the advertiser models for the "launcher-today_choice" module and starts one loader
        // per listed source name.
        for (int i = 0; i < advertisers.size(); i++) {
            AdLocationBean.AdModel adModel = advertisers.get(i);
            if (adModel != null) {
                String admodule = adModel.getAdmodule();
                if ("launcher-today_choice".equals(admodule)) {
                    ArrayList<AdLocationBean.AdModel.ADSources> adsources = adModel.getAdsources();
                    if (adsources == null || adsources.size() == 0) {
                        // This return leaves the whole scan, so any advertiser models after an
                        // empty today-choice module are skipped too.
                        return;
                    }
                    for (int m = 0; m < adsources.size(); m++) {
                        if (!TextUtils.isEmpty(adsources.get(m).getAdversiter())) {
                            // Names are matched exactly and case-sensitively. Unknown names are
                            // ignored, and a name listed twice starts its loader twice, replacing
                            // the stored SDK handle.
                            switch (adsources.get(m).getAdversiter()) {
                                case "mobvista":
                                    loadMobvistaAds();
                                    break;
                                case "appnext":
                                    loadAppnextAds();
                                    break;
                                case "facebook":
                                    loadFacebookAds();
                                    break;
                                case "glispa":
                                    loadGlispaAds();
                                    break;
                                case "inmobi":
                                    loadInMobiAds();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void loadGlispaAds() {
        // Requests a native-assets ad with the icon, image and ad-choice icon prefetched. The
        // result arrives in nativeAssetsCallback, and the returned ad object is kept for view
        // registration.
        NativeAssetsConfig.Builder config = new NativeAssetsConfig.Builder()
                .prefetchIcon(true)
                .prefetchImage(true)
                .prefetchAdChoiceIcon(true);
        glispaNativeAd = NativeAssetsAdPool.load(Launcher.getInstance(), AdConfig.todayGlispaId, config, nativeAssetsCallback);
    }

    private void loadAppnextAds() {
        // Each call builds a new API object and replaces the field. An error or an empty result
        // leaves appnextAds unchanged.
        appnextApi = new AppnextAPI(Launcher.getInstance(), AdConfig.todayAppnextId);
        appnextApi.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onError(String s) {
            }

            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> arrayList) {
                if (arrayList != null && arrayList.size() > 0) {
                    onAppnextAdsLoaded(arrayList);
                }
            }
        });
        // Every loader requests the same AdConfig.todayOfferCount.
        appnextApi.loadAds(new AppnextAdRequest().setCount(AdConfig.todayOfferCount));
    }

    private void loadMobvistaAds() {
        // Starts from the SDK's properties for the today unit and adds the facebook placement and
        // the ad count before the handler is built.
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(AdConfig.todayMobvistaId);
        properties.put("facebook_placementid", AdConfig.todayFacebookId);
        properties.put("ad_num", AdConfig.todayOfferCount);
        mvNativeHandler = new MvNativeHandler(properties, Launcher.getInstance());
        mvNativeHandler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> list, int i) {
                if (list != null && list.size() > 0) {
                    // After a non-empty load, another batch is preloaded for the same unit before
                    // the results are converted on a worker thread.
                    preloadMobvista(AdConfig.todayMobvistaId);
                    onMobvistaCampaignsLoaded(list);
                }
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {

            }

            @Override
            public void onAdLoadError(String s) {
            }

            @Override
            public void onAdClick(Campaign campaign) {
                // Campaign type 3 is reported with source label "mobvista-facebook", type 1 with
                // "mobvista" and type 6 with "mobvista-admob". Any other type sends no report, but
                // the listener is still told.
                if (campaign.getType() == 3) {
                    MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice",
                            "19", campaign.getAppName(), campaign.getPackageName(),
                            campaign.getId(), "mobvista-facebook", "-1"));
                } else if (campaign.getType() == 1) {
                    MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice",
                            "19", campaign.getAppName(), campaign.getPackageName(),
                            campaign.getId(), "mobvista", "-1"));
                } else if (campaign.getType() == 6) {
                    MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice",
                            "19", campaign.getAppName(), campaign.getPackageName(),
                            campaign.getId(), "mobvista-admob", "-1"));
                }
                if (dataLoadInterface != null) {
                    // Channels starting with "cd5e2", except those starting with "cd5e20", get the
                    // ad's name. Example: "cd5e21" calls onAdClickedByName, while "cd5e20a" and
                    // "cd5e1" call onAdClicked.
                    if (BootConfig.getChannel().startsWith("cd5e2") && !BootConfig.getChannel().startsWith("cd5e20")) {
                        dataLoadInterface.onAdClickedByName(campaign.getAppName());
                    } else {
                        dataLoadInterface.onAdClicked();
                    }
                }
            }
        });
        // Results arrive in the listener above. An error is ignored and keeps the previous
        // mobvistaAds.
        mvNativeHandler.load();
    }

    private void loadFacebookAds() {
        // Asks for AdConfig.todayOfferCount ads for the facebook placement. The manager is stored
        // so onAdsLoaded can read it back.
        facebookAdsManager = new NativeAdsManager(Launcher.getInstance(), AdConfig.todayFacebookId, AdConfig.todayOfferCount);
        facebookAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Only a positive getUniqueNativeAdCount() result leads to conversion. An error or empty result leaves
                // facebookAds as it was.
                if (facebookAdsManager != null && facebookAdsManager.getUniqueNativeAdCount() > 0) {
                    onFacebookAdsLoaded(facebookAdsManager);
                }
            }

            @Override
            public void onAdError(com.facebook.ads.AdError adError) {
            }
        });
        facebookAdsManager.loadAds();
    }

    private void preloadMobvista(String unitId) {
        // Asks the SDK to preload another batch for the given unit, with images, using the same
        // facebook placement and ad count as the native request.
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<>();
        preloadMap.put("layout_type", 0);
        preloadMap.put("facebook_placementid", AdConfig.todayFacebookId);
        preloadMap.put("admob_unitid", "YOUR_ADMOB_UNIT_ID");
        preloadMap.put("unit_id", unitId);
        preloadMap.put("isPreloadImg", true);
        preloadMap.put("ad_num", AdConfig.todayOfferCount);
        sdk.preload(preloadMap);
    }

    public void reportAppnextClick(String appname) {
        // Looks up the SDK ad by title, which is the AdItem's name. An unknown title does nothing.
        // Otherwise the click is reported, forwarded to the latest appnextApi, and then the
        // listener is told.
        if (appnextAdsByTitle != null && appnextAdsByTitle.size() > 0) {
            AppnextAd appnextAd = appnextAdsByTitle.get(appname);
            if (appnextAd != null) {
                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice",
                        "19", appnextAd.getAdTitle(), appnextAd.getAdPackage(),
                        appnextAd.getIdx(), "appnext", "-1"));
                appnextApi.adClicked(appnextAd);
                if (dataLoadInterface != null) {
                    if (BootConfig.getChannel().startsWith("cd5e2") && !BootConfig.getChannel().startsWith("cd5e20")) {
                        dataLoadInterface.onAdClickedByName(appnextAd.getAdTitle());
                    } else {
                        dataLoadInterface.onAdClicked();
                    }
                }
            }
        }
    }

    public void reportAppnextImpression(String appname) {
        // Forwards an impression only for a title that the appnext converter has stored. Other
        // titles are ignored.
        if (appnextAdsByTitle != null && appnextAdsByTitle.size() > 0) {
            AppnextAd appnextAd = appnextAdsByTitle.get(appname);
            if (appnextAd != null) {
                appnextApi.adImpression(appnextAd);
            }
        }
    }

    public void registerGlispaView(View view) {
        // Needs loadGlispaAds to have run, because glispaNativeAd is dereferenced without a check.
        glispaNativeAd.registerViewForImpression(view);
    }

    public void registerGlispaAdChoiceClick(View view) {
        // The listener is told and the click reported before the view is handed to the SDK.
        // nativeAssets must already have been set by nativeAssetsCallback.
        if (dataLoadInterface != null) {
            if (BootConfig.getChannel().startsWith("cd5e2") && !BootConfig.getChannel().startsWith("cd5e20")) {
                dataLoadInterface.onAdClickedByName(nativeAssets.getTitle());
            } else {
                dataLoadInterface.onAdClicked();
            }
        }
        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice",
                "19", nativeAssets.getTitle(), "", "-1", "glispa", "-1"));
        glispaNativeAd.registerAdChoiceViewForClick(view);
    }

    public void addInMobiView(ViewGroup viewGroup, View view) {
        // Adds the SDK's primary view for the last requested native ad, built with width 75, to
        // the given group. inMobiNative must be set.
        viewGroup.addView(inMobiNative.getPrimaryViewOfWidth(view, viewGroup, 75));
    }

    public void reportInMobiClick(View view) {
        // The listener is told and the click reported with the ad's title, then the SDK records
        // the click and opens the landing page.
        if (dataLoadInterface != null) {
            if (BootConfig.getChannel().startsWith("cd5e2") && !BootConfig.getChannel().startsWith("cd5e20")) {
                dataLoadInterface.onAdClickedByName(inMobiNative.getAdTitle());
            } else {
                dataLoadInterface.onAdClicked();
            }
        }
        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice",
                "19", inMobiNative.getAdTitle(), "", "-1", "inmobi", "-1"));
        inMobiNative.reportAdClickAndOpenLandingPage();
    }

    public void registerFacebookView(View view, String appname) {
        // Registers the view only for a title the facebook converter has stored. Each call
        // installs a listener on that ad before the view is registered for interaction.
        if (facebookAdsByTitle != null && facebookAdsByTitle.size() > 0) {
            com.facebook.ads.NativeAd facebookAd = facebookAdsByTitle.get(appname);
            if (facebookAd != null) {
                facebookAd.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {
                        // The report uses the same fixed package name that the converter gives
                        // facebook items.
                        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-today_choice",
                                "19", facebookAd.getAdTitle(), "com.lorretra.facebook",
                                facebookAd.getId(), "facebook", "-1"));
                        if (dataLoadInterface != null) {
                            if (BootConfig.getChannel().startsWith("cd5e2") && !BootConfig.getChannel().startsWith("cd5e20")) {
                                dataLoadInterface.onAdClickedByName(facebookAd.getAdTitle());
                            } else {
                                dataLoadInterface.onAdClicked();
                            }
                        }
                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    }
                });
                facebookAd.registerViewForInteraction(view);
            }
        }
    }

    public void registerMobvistaView(View view, String appname) {
        // Binds the view through the handler from the latest load, even when the campaign came
        // from an earlier one.
        if (mobvistaCampaigns != null && mobvistaCampaigns.size() > 0) {
            Campaign campaign = mobvistaCampaigns.get(appname);
            if (campaign != null) {
                mvNativeHandler.registerView(view, campaign);
            }
        }
    }

    private void onAppnextAdsLoaded(ArrayList<AppnextAd> ads) {
        // Conversion runs on a new thread. Each AppnextAd becomes an item with id "-1" and channel
        // "appnext" and is indexed by title. Only afterwards, under the class lock, is appnextAds
        // replaced and refreshAds run, so a refresh never sees a half-filled list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AdModels.AdItem> adArrayList = new ArrayList<>();
                for (int i = 0; i < ads.size(); i++) {
                    AdModels.AdItem ad = new AdModels.AdItem();
                    ad.setName(ads.get(i).getAdTitle());
                    ad.setPackageName(ads.get(i).getAdPackage());
                    ad.setIconUrl(ads.get(i).getImageURL());
                    ad.setDisplayTime(String.valueOf(AdManager.displayTime));
                    ad.setCategory(ads.get(i).getCategories());
                    ad.setId("-1");
                    ad.setChannel("appnext");
                    // For these channels the icon is downloaded right away. Other channels leave
                    // it null, so refreshAds or loadNextIcons fetch it later.
                    if (BootConfig.getChannel().startsWith("cd5e2") && !BootConfig.getChannel().startsWith("cd5e20")) {
                        Bitmap bitmap = MarketRequests.loadRoundedIcon(ads.get(i).getImageURL());
                        ad.setIconBitmap(bitmap);
                    } else {
                        ad.setIconBitmap(null);
                    }
                    // Indexed by title so that reportAppnextClick and reportAppnextImpression can
                    // find the SDK object from an item's name.
                    appnextAdsByTitle.put(ads.get(i).getAdTitle(), ads.get(i));
                    adArrayList.add(ad);
                }

                synchronized (TodayChoiceAdManager.class) {
                    appnextAds.clear();
                    appnextAds.addAll(adArrayList);
                    refreshAds();
                }
            }
        }).start();
    }

    private void onMobvistaCampaignsLoaded(List<Campaign> list) {
        if (list != null) {
            // Follows the same pattern as the appnext converter, with channel "mobvista".
            // Campaigns are indexed by app name for registerMobvistaView.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The item conversion below runs outside the lock. Only the refill and the
                    // refresh are serialized.
                    ArrayList<AdModels.AdItem> ads = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        AdModels.AdItem ad = new AdModels.AdItem();
                        ad.setName(list.get(i).getAppName());
                        ad.setPackageName(list.get(i).getPackageName());
                        ad.setIconUrl(list.get(i).getIconUrl());
                        ad.setDisplayTime(String.valueOf(AdManager.displayTime));
                        ad.setId("-1");
                        ad.setChannel("mobvista");
                        if (BootConfig.getChannel().startsWith("cd5e2") && !BootConfig.getChannel().startsWith("cd5e20")) {
                            Bitmap bitmap = MarketRequests.loadRoundedIcon(list.get(i).getIconUrl());
                            ad.setIconBitmap(bitmap);
                        } else {
                            ad.setIconBitmap(null);
                        }
                        // Indexed by app name, the same string set as the item's name, so
                        // registerMobvistaView can find the campaign.
                        mobvistaCampaigns.put(list.get(i).getAppName(), list.get(i));
                        ads.add(ad);
                    }
                    synchronized (TodayChoiceAdManager.class) {
                        mobvistaAds.clear();
                        mobvistaAds.addAll(ads);
                        refreshAds();
                    }
                }
            }).start();
        }
    }

    private void onFacebookAdsLoaded(NativeAdsManager adsManager) {
        // The SDK objects are collected on the callback thread, one nextNativeAd() call per step. Only the
        // conversion runs on the worker thread.
        ArrayList<com.facebook.ads.NativeAd> facebookArrayList = new ArrayList<>();
        if (adsManager != null) {
            for (int i = 0; i < adsManager.getUniqueNativeAdCount(); i++) {
                facebookArrayList.add(adsManager.nextNativeAd());
            }
            // Items get a fixed package name and from "facebook". In refreshAds they are therefore
            // checked against that package name, not a real app.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<AdModels.AdItem> ads = new ArrayList<>();
                    for (int i = 0; i < facebookArrayList.size(); i++) {
                        AdModels.AdItem ad = new AdModels.AdItem();
                        ad.setName(facebookArrayList.get(i).getAdTitle());
                        ad.setIconUrl(facebookArrayList.get(i).getAdIcon().getUrl());
                        ad.setPackageName("com.lorretra.facebook");
                        ad.setDisplayTime(String.valueOf(AdManager.displayTime));
                        ad.setFrom("facebook");
                        ad.setId("-1");
                        ad.setChannel("facebook");
                        if (BootConfig.getChannel().startsWith("cd5e2") && !BootConfig.getChannel().startsWith("cd5e20")) {
                            Bitmap bitmap = MarketRequests.loadRoundedIcon(facebookArrayList.get(i).getAdIcon().getUrl());
                            ad.setIconBitmap(bitmap);
                        } else {
                            ad.setIconBitmap(null);
                        }
                        // Indexed by title for registerFacebookView, which installs the click
                        // listener on the stored ad.
                        facebookAdsByTitle.put(facebookArrayList.get(i).getAdTitle(), facebookArrayList.get(i));
                        ads.add(ad);
                    }
                    synchronized (TodayChoiceAdManager.class) {
                        facebookAds.clear();
                        facebookAds.addAll(ads);
                        refreshAds();
                    }
                }
            }).start();
        }
    }

    // 分批异步加载后续图标，每次最多5个
    public void loadNextIcons() {
        // Schedules the next five positions after loadedIconCount and skips items that already
        // have a bitmap. Example: with 12 items and a count of 3, positions 3 to 7 are submitted
        // and the count becomes 8. The next call sees 13 >= 12, submits 8 to 11 and sets the count
        // to 12, and later calls submit nothing.
        int iconSize = loadedIconCount + 5;
        // When fewer than five positions remain, the batch is cut to the end of the list, so
        // get(i) never runs past it.
        if (iconSize >= AdConfig.todayChoiceAds.size()) {
            for (int i = loadedIconCount; i < AdConfig.todayChoiceAds.size(); i++) {
                if (AdConfig.todayChoiceAds.get(i).getIconBitmap() == null) {
                    AdModels.AdItem ad = AdConfig.todayChoiceAds.get(i);
                    IconLoadTask loadImgTask = new IconLoadTask(ad);
                    loadExecutor.submit(loadImgTask);
                }
            }
            loadedIconCount = AdConfig.todayChoiceAds.size();
        } else {
            for (int i = loadedIconCount; i < iconSize; i++) {
                if (AdConfig.todayChoiceAds.get(i).getIconBitmap() == null) {
                    AdModels.AdItem ad = AdConfig.todayChoiceAds.get(i);
                    IconLoadTask loadImgTask = new IconLoadTask(ad);
                    loadExecutor.submit(loadImgTask);
                }
            }
            loadedIconCount = iconSize;
        }
    }

    /**
     * Downloads one item's rounded icon on loadExecutor. A null result leaves the item without a
     * bitmap and notifies nobody.
     */
    class IconLoadTask implements Runnable {

        String iconUrl;
        AdModels.AdItem ad;

        IconLoadTask(AdModels.AdItem ad) {
            // The URL is captured when the task is created, so a later change to the item's URL
            // does not affect this download.
            this.iconUrl = ad.getIconUrl();
            this.ad = ad;
        }

        @Override
        public void run() {
            Bitmap bitmap = MarketRequests.loadRoundedIcon(iconUrl);
            if (bitmap != null) {
                // The task holds its item, not a position: a refresh may have put items before it
                // while the download ran, so the listener gets the item's position at this point.
                ad.setIconBitmap(bitmap);
                int index = AdConfig.todayChoiceAds.indexOf(ad);
                // A negative index means the item was no longer in todayChoiceAds when the
                // download finished, so the listener is not called.
                if (TodayChoiceAdManager.this.iconLoadListener != null && index >= 0) {
                    TodayChoiceAdManager.this.iconLoadListener.onIconLoaded(index, bitmap);
                }
            }
        }

    }

    /**
     * Fills glispaAd from the delivered assets on a new thread under the class lock, then
     * refreshes. When glispaAd is still set, the same object already appended to todayChoiceAds is
     * updated in place.
     */
    private NativeAssetsAdCallback nativeAssetsCallback = new NativeAssetsAdCallback() {
        @Override
        public void onAdLoaded(NativeAssetsAd nativeAssetsAd, final NativeAssets nativeAssets) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (TodayChoiceAdManager.class) {
                        TodayChoiceAdManager.nativeAssets = nativeAssets;
                        if (glispaAd == null) {
                            glispaAd = new AdModels.AdItem();
                        }
                        glispaAd.setChannel("glispa");
                        glispaAd.setId("-1");
                        // Without a click URL the download URL keeps any earlier value, because
                        // the item object is reused.
                        if (nativeAssets.getClickUrl() != null) {
                            glispaAd.setDownloadUrl(nativeAssets.getClickUrl().getDestinationUrl());
                        }
                        glispaAd.setFrom("glispa");
                        glispaAd.setName(nativeAssets.getTitle());
                        if (nativeAssets.getIcon() != null) {
                            // The icon is converted from the prefetched drawable, so no network
                            // download happens here.
                            Bitmap bitmap = BitmapUtils.drawableToBitmap(nativeAssets.getIcon().getDrawable());
                            glispaAd.setIconBitmap(bitmap);
                            glispaAd.setIconUrl(nativeAssets.getIcon().getUrl());
                        }
                        // Package name "-1" sends this item down the package-name branch of the
                        // whitelist install check.
                        glispaAd.setPackageName("-1");
                        if (nativeAssets.getRating() != null) {
                            glispaAd.setRating(nativeAssets.getRating().getValue());
                        }
                        refreshAds();
                    }
                }
            }).start();
        }

        @Override
        public void onAdFailed(NativeAssetsAd nativeAssetsAd, ResponseStatus responseStatus) {
        }

        @Override
        public void onAdShown(NativeAssetsAd nativeAssetsAd) {
        }

        @Override
        public void onAdClosed(NativeAssetsAd nativeAssetsAd) {
        }
    };

    /**
     * index is the item's position in todayChoiceAds when the download finished, and the call
     * arrives on a loadExecutor thread.
     */
    public interface IconLoadListener {
        void onIconLoaded(int index, Bitmap bitmap);
    }

    public void setIconLoadListener(IconLoadListener nextIconLoadFinished) {
        iconLoadListener = nextIconLoadFinished;
    }

    private void loadInMobiAds() {
        // The configured id must parse as a long, otherwise Long.parseLong throws before any
        // request is made.
        inMobiNative = new InMobiNative(Launcher.getInstance().getApplicationContext(), Long.parseLong(AdConfig.todayInmobiId), inMobiListener);
        inMobiNative.load();
    }

    private InMobiNative.NativeAdListener inMobiListener = new InMobiNative.NativeAdListener() {

        // Builds or updates inMobiAd on a new thread under the class lock, from the ad passed in,
        // then refreshes.
        @Override
        public void onAdLoadSucceeded(InMobiNative inMobiNative) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (TodayChoiceAdManager.class) {
                        if (inMobiAd == null) {
                            inMobiAd = new AdModels.AdItem();
                        }
                        inMobiAd.setChannel("inmobi");
                        inMobiAd.setId("-1");
                        inMobiAd.setFrom("inmobi");
                        inMobiAd.setName(inMobiNative.getAdTitle());
                        // Without custom content the item keeps any earlier bitmap and URL,
                        // because the object is reused.
                        if (inMobiNative.getCustomAdContent() != null) {
                            JSONObject customContent = inMobiNative.getCustomAdContent();
                            String screenshotUrl = null;
                            try {
                                // A missing "screenshots" object or "url" throws JSONException.
                                // The item is then dropped and refreshAds is not run for this
                                // load.
                                screenshotUrl = customContent.getJSONObject("screenshots").getString("url");
                            } catch (JSONException e) {
                                inMobiAd = null;
                                return;
                            }
                            if (screenshotUrl != null) {
                                // The screenshot, downloaded at 600 by 314, fills the item's
                                // iconBitmap in place of an icon.
                                Bitmap bitmap = MarketRequests.loadIconBitmapSized(screenshotUrl, 600, 314);
                                inMobiAd.setIconBitmap(bitmap);
                                inMobiAd.setIconUrl(screenshotUrl);
                            }
                        }
                        inMobiAd.setPackageName("-1");
                        inMobiAd.setRating(inMobiNative.getAdRating());
                        refreshAds();
                    }
                }
            }).start();
        }

        @Override
        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
        }

        @Override
        public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
        }

        @Override
        public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdImpressed(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdClicked(InMobiNative inMobiNative) {
        }

        @Override
        public void onMediaPlaybackComplete(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdStatusChanged(InMobiNative inMobiNative) {
        }
    };
}
