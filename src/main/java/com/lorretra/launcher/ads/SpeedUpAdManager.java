/*
 * Gathers native ads for the floating-ball speed-up screen from several ad SDKs and from a market
 * list of platform apps, turns each ad into an AdModels.AdItem and merges them all into
 * AdConfig.speedUpAds. requestAds starts the work: it asks MarketRequests for the platform app
 * list and starts one loader for each ad source named in AdConfig.adLocation. Each answer is
 * turned into items on its own worker thread. That thread then takes the SpeedUpAdManager class
 * lock, replaces its source's list or single item, and calls updateAdList to merge the lists and
 * notify the SpeedUpCallback. Static maps keyed by ad name keep the SDK ad objects, so the
 * register and report methods called later for a shown item can find the ad it came from and
 * report to both the market server and the SDK.
 */
package com.lorretra.launcher.ads;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.bean.AdLocationBean;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.BitmapUtils;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.ads.callback.SpeedUpCallback;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance comes from getInstance. Almost all state is static, so each loader,
 * cache method and report method reads and writes the same lists, maps and SDK handles.
 */
public class SpeedUpAdManager {

    /**
     * Created on the first call to getInstance; later calls return it.
     */
    private static SpeedUpAdManager instance;

    /**
     * Replaced by each loadAppnextAds call. reportAppnextClick and reportAppnextImpression pass
     * ads to whichever instance is current when they run.
     */
    @SuppressLint("StaticFieldLeak")
    private static AppnextAPI appnextApi;

    /**
     * Set by loadMobvistaAds; registerMobvistaView registers views through the handler from the
     * latest load.
     */
    @SuppressLint("StaticFieldLeak")
    private static MvNativeHandler mobvistaHandler;

    /**
     * Set by loadFacebookAds. Its listener reads this field rather than a captured local, so after
     * a newer load the listener checks the newest manager.
     */
    @SuppressLint("StaticFieldLeak")
    private static NativeAdsManager facebookAdsManager;

    /**
     * Handle returned by NativeAssetsAdPool.load; registerGlispaView and registerGlispaClick use
     * it.
     */
    @SuppressLint("StaticFieldLeak")
    private static NativeAssetsAd glispaAd;

    /**
     * Set by loadInMobiAds; renderInMobiView and reportInMobiClick take the title, the view and
     * the click handling from it.
     */
    private static InMobiNative inMobiNative;

    /**
     * There is one list per source that can return several ads. Each list is replaced as a whole,
     * under the class lock, by that source's cache method, and updateAdList then trims it.
     */
    private static List<AdModels.AdItem> mobvistaAdList = new ArrayList<>();
    private static List<AdModels.AdItem> appnextAdList = new ArrayList<>();
    private static List<AdModels.AdItem> facebookAdList = new ArrayList<>();
    /**
     * Filled by buildApkAds with platform apps tagged with channel lorretra. updateAdList keeps
     * these items even though they have no description.
     */
    public static ArrayList<AdModels.AdItem> lorretraAdList = new ArrayList<>();

    /**
     * Sources that give a single ad keep one item. Null means either no ad has arrived yet or
     * updateAdList has already dropped or pinned it.
     */
    private static AdModels.AdItem glispaItem;
    private static AdModels.AdItem inMobiItem;

    /**
     * Each map is keyed by the ad name, which is the same value the cache methods store as the
     * item name, so a displayed item's name finds its SDK object. Entries are only added, never
     * removed, so names from older loads stay resolvable, and an equal name from a later load
     * overwrites the earlier entry. Worker threads write these maps outside the class lock, and
     * the synchronized wrappers make each single put or get atomic.
     */
    private static Map<String, Campaign> mobvistaCampaigns = Collections.synchronizedMap(new HashMap<String, Campaign>());
    private static Map<String, AppnextAd> appnextAdsByTitle = Collections.synchronizedMap(new HashMap<String, AppnextAd>());
    private static Map<String, com.facebook.ads.NativeAd> facebookAdsByName = Collections.synchronizedMap(new HashMap<String, com.facebook.ads.NativeAd>());

    /**
     * Receives onDataLoaded after merges and onAdClicked on clicks. When it is null, every
     * notification is skipped.
     */
    public SpeedUpCallback callback;
    /**
     * Latest assets stored by glispaCallback; the glispa title in show and click reports is read
     * from here.
     */
    private static NativeAssets glispaAssets;

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public void setCallback(SpeedUpCallback speedUpDataLoadFinished) {
        this.callback = speedUpDataLoadFinished;
    }

    /**
     * Keeps the first occurrence of each element, in its original order, using the elements'
     * equals and hashCode. Example: [a, b, a, c] becomes [a, b, c].
     */
    public void removeDuplicates(List list) {
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Object element : list) {
            if (set.add(element))
                newList.add(element);
        }
        // Clearing and refilling the list it was given, rather than returning a new one, keeps
        // AdConfig.speedUpAds the same object for anyone holding it.
        list.clear();
        list.addAll(newList);
    }

    /**
     * Merges every source into AdConfig.speedUpAds: blocked names are dropped, pinned names go to
     * the front, the rest are appended in a fixed source order, repeats are collapsed and items
     * without a description, platform apps aside, are removed. Callers hold the SpeedUpAdManager
     * class lock so merges from the loader threads don't interleave. The source lists are read and
     * changed here, and speedUpAds is added to rather than rebuilt, so items from earlier calls
     * stay unless removeDuplicates finds them equal.
     */
    public void updateAdList() {

        // Drop ads whose app name is in the blocked list
        if (AdConfig.appBlacklist != null && AdConfig.appBlacklist.size() > 0) {
            // Every blocked name is checked against every source. remove(j--) steps the index back
            // so the item that slides into slot j is checked too. Example: the list [X, X, Y] with
            // X blocked: at j=0 the first X is removed and j returns to 0, then the second X is
            // removed, leaving [Y].
            for (int i = 0; i < AdConfig.appBlacklist.size(); i++) {
                String appName = AdConfig.appBlacklist.get(i).getAppname();
                if (mobvistaAdList != null && mobvistaAdList.size() > 0) {
                    for (int j = 0; j < mobvistaAdList.size(); j++) {
                        if (mobvistaAdList.get(j).getName().equals(appName)) {
                            mobvistaAdList.remove(j--);
                        }
                    }
                }

                if (appnextAdList != null && appnextAdList.size() > 0) {
                    for (int j = 0; j < appnextAdList.size(); j++) {
                        if (appnextAdList.get(j).getName().equals(appName)) {
                            appnextAdList.remove(j--);
                        }
                    }
                }

                if (facebookAdList != null && facebookAdList.size() > 0) {
                    for (int j = 0; j < facebookAdList.size(); j++) {
                        if (facebookAdList.get(j).getName().equals(appName)) {
                            facebookAdList.remove(j--);
                        }
                    }
                }

                if (lorretraAdList != null && lorretraAdList.size() > 0) {
                    for (int j = 0; j < lorretraAdList.size(); j++) {
                        if (lorretraAdList.get(j).getName().equals(appName)) {
                            lorretraAdList.remove(j--);
                        }
                    }
                }

                // Single items have no list to remove from, so a blocked one is set to null and
                // the append step below skips it.
                if (glispaItem != null && glispaItem.getName() != null && glispaItem.getName().equals(appName)) {
                    glispaItem = null;
                }

                if (inMobiItem != null && inMobiItem.getName() != null && inMobiItem.getName().equals(appName)) {
                    inMobiItem = null;
                }
            }
        }

        // Ads of pinned apps move to the front; installed or already downloading apps are dropped
        if (AdConfig.appWhitelist != null && AdConfig.appWhitelist.size() > 0) {
            // For each pinned name, the list is walked from the end so a removal doesn't shift
            // items not yet visited, and each match is inserted at index 0 of speedUpAds. Later
            // inserts land in front of earlier ones. So with pinned names [A, B], B's ads end up
            // ahead of A's, and within one name the sources handled last (inMobi, then glispa)
            // come first.
            for (int i = 0; i < AdConfig.appWhitelist.size(); i++) {
                String appName = AdConfig.appWhitelist.get(i).getAppname();
                if (mobvistaAdList != null && mobvistaAdList.size() > 0) {
                    for (int j = mobvistaAdList.size() - 1; j >= 0; j--) {
                        if (mobvistaAdList.get(j).getName().equals(appName)) {
                            AdConfig.speedUpAds.add(0, mobvistaAdList.get(j));
                            mobvistaAdList.remove(j);
                        }
                        // If the removed item was the last one, index j is now past the end and
                        // get(j) would throw. When this happens the scan goes on with the item
                        // before it.
                        if (j >= mobvistaAdList.size()) {
                            continue;
                        }
                        // When an item's package name is the marker com.lorretra.adurl, getFrom is
                        // used as the package for the installed-app and download-task checks. An
                        // item whose app is installed or already has a download task is removed.
                        // This filtering runs only when the pinned list is non-empty, and it
                        // repeats for each pinned name.
                        if ("com.lorretra.adurl".equals(mobvistaAdList.get(j).getPackageName())) {
                            if (AppUtils.isAppInstalled(mobvistaAdList.get(j).getFrom())
                                    || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(mobvistaAdList.get(j).getFrom())) {
                                mobvistaAdList.remove(j);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(mobvistaAdList.get(j).getPackageName())
                                    || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(mobvistaAdList.get(j).getPackageName())) {
                                mobvistaAdList.remove(j);
                            }
                        }
                    }
                }

                // Same pin-and-filter pass as for mobvistaAdList. Because appnext matches are
                // inserted after mobvista matches for the same name, they end up in front of them.
                if (appnextAdList != null && appnextAdList.size() > 0) {
                    for (int j = appnextAdList.size() - 1; j >= 0; j--) {
                        if (appnextAdList.get(j).getName().equals(appName)) {
                            AdConfig.speedUpAds.add(0, appnextAdList.get(j));
                            appnextAdList.remove(j);
                        }
                        if (j >= appnextAdList.size()) {
                            continue;
                        }
                        if ("com.lorretra.adurl".equals(appnextAdList.get(j).getPackageName())) {
                            if (AppUtils.isAppInstalled(appnextAdList.get(j).getFrom())
                                    || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(appnextAdList.get(j).getFrom())) {
                                appnextAdList.remove(j);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(appnextAdList.get(j).getPackageName())
                                    || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(appnextAdList.get(j).getPackageName())) {
                                appnextAdList.remove(j);
                            }
                        }
                    }
                }

                if (facebookAdList != null && facebookAdList.size() > 0) {
                    for (int j = facebookAdList.size() - 1; j >= 0; j--) {
                        if (facebookAdList.get(j).getName().equals(appName)) {
                            AdConfig.speedUpAds.add(0, facebookAdList.get(j));
                            facebookAdList.remove(j);
                        }
                        if (j >= facebookAdList.size()) {
                            continue;
                        }
                        if ("com.lorretra.adurl".equals(facebookAdList.get(j).getPackageName())) {
                            if (AppUtils.isAppInstalled(facebookAdList.get(j).getFrom())
                                    || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(facebookAdList.get(j).getFrom())) {
                                facebookAdList.remove(j);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(facebookAdList.get(j).getPackageName())
                                    || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(facebookAdList.get(j).getPackageName())) {
                                facebookAdList.remove(j);
                            }
                        }
                    }
                }

                if (lorretraAdList != null && lorretraAdList.size() > 0) {
                    for (int j = lorretraAdList.size() - 1; j >= 0; j--) {
                        if (lorretraAdList.get(j).getName().equals(appName)) {
                            AdConfig.speedUpAds.add(0, lorretraAdList.get(j));
                            lorretraAdList.remove(j);
                        }
                        if (j >= lorretraAdList.size()) {
                            continue;
                        }
                        if ("com.lorretra.adurl".equals(lorretraAdList.get(j).getPackageName())) {
                            if (AppUtils.isAppInstalled(lorretraAdList.get(j).getFrom())
                                    || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(lorretraAdList.get(j).getFrom())) {
                                lorretraAdList.remove(j);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(lorretraAdList.get(j).getPackageName())
                                    || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(lorretraAdList.get(j).getPackageName())) {
                                lorretraAdList.remove(j);
                            }
                        }
                    }
                }

                // A pinned single item is moved to the front and then set to null, so the append
                // step below doesn't add it again.
                if (glispaItem != null && glispaItem.getName() != null && glispaItem.getName().equals(appName)) {
                    AdConfig.speedUpAds.add(0, glispaItem);
                    glispaItem = null;
                }

                if (inMobiItem != null && inMobiItem.getName() != null && inMobiItem.getName().equals(appName)) {
                    AdConfig.speedUpAds.add(0, inMobiItem);
                    inMobiItem = null;
                }
            }
        }

        // What is left is appended in the order appnext, mobvista, facebook, platform apps,
        // glispa, inMobi. speedUpAds still holds items from earlier merges, so this step is where
        // repeats appear, and removeDuplicates then collapses them.
        AdConfig.speedUpAds.addAll(appnextAdList);
        AdConfig.speedUpAds.addAll(mobvistaAdList);
        AdConfig.speedUpAds.addAll(facebookAdList);
        AdConfig.speedUpAds.addAll(lorretraAdList);
        if (glispaItem != null) AdConfig.speedUpAds.add(glispaItem);
        if (inMobiItem != null) AdConfig.speedUpAds.add(inMobiItem);

        removeDuplicates(AdConfig.speedUpAds);

        // 删除description为空的更新
        for (int i = AdConfig.speedUpAds.size() - 1; i >= 0; i--) {
            // The index walks down so that removing an item doesn't skip the one after it.
            // buildApkAds sets no description on the items it builds, so its platform apps are
            // kept.
            if (AdConfig.speedUpAds.get(i).getDescription() == null && !"lorretra".equals(AdConfig.speedUpAds.get(i).getChannel())) {
                AdConfig.speedUpAds.remove(i);
            }
        }

        // When reached from the loaders in this class, this runs on their worker thread with the
        // class lock still held, so the callback is invoked off the main thread.
        if (callback != null) {
            callback.onDataLoaded();
        }
    }

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private SpeedUpAdManager() {

    }

    public static SpeedUpAdManager getInstance() {
        if (instance == null) {
            instance = new SpeedUpAdManager();
        }
        return instance;
    }

    public void requestAds() {
        // Nothing at all is requested unless the boot channel starts with this prefix.
        if (!BootConfig.getChannel().startsWith("cd5e")) return;
        // 请求平台应用
        fetchApkList();

        // With no advertisers configured, only the platform app list is requested and no SDK
        // loader starts.
        if (AdConfig.adLocation == null || AdConfig.adLocation.getAdvertisers() == null || AdConfig.adLocation.getAdvertisers().size() <= 0) {
            return;
        }
        ArrayList<AdLocationBean.AdModel> advertisers = AdConfig.adLocation.getAdvertisers();

        if (advertisers == null || advertisers.size() == 0) return;

        dispatchAdSources(advertisers);
    }

    /**
     * Asynchronous request. A failure, a non-success response or an empty list leaves
     * lorretraAdList and speedUpAds as they were.
     */
    private void fetchApkList() {
        MarketRequests.loadAdInstall2Apps(new Callback<AppBean>() {
            @Override
            public void onResponse(Call<AppBean> call, Response<AppBean> response) {
                if (response.isSuccessful()) {
                    List<AppBean.AppInfo> lists = response.body().getApk();
                    if (lists != null && lists.size() > 0) {
                        buildApkAds(lists);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppBean> call, Throwable t) {
            }
        });
    }

    /**
     * Maps each AppInfo to an item with channel lorretra and no description or rating, keeping
     * getFrom for the marker-package check in updateAdList.
     */
    private void buildApkAds(final List<AppBean.AppInfo> lists) {
        if (lists != null) {
            // One icon per entry is loaded on this worker thread, which keeps that work off the
            // caller's thread. lorretraAdList is refilled only inside the lock.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<AdModels.AdItem> apkAds = new ArrayList<AdModels.AdItem>();
                    for (int i = 0; i < lists.size(); i++) {
                        AdModels.AdItem ad = new AdModels.AdItem();
                        ad.setName(lists.get(i).getName());
                        ad.setDownloadUrl(lists.get(i).getDownloadUrl());
                        ad.setPackageName(lists.get(i).getPackageName());
                        ad.setIconUrl(lists.get(i).getIconUrl());
                        // Every item is stamped with the current AdManager.displayTime as a
                        // string. Each source's cache method does the same.
                        ad.setDisplayTime(String.valueOf(AdManager.displayTime));
                        ad.setFrom(lists.get(i).getFrom());

                        // Platform app icons are loaded rounded, while SDK items get a 600 by 314
                        // image.
                        Bitmap iconBitmap = MarketRequests.loadRoundedIcon(lists.get(i).getIconUrl());
                        ad.setIconBitmap(iconBitmap);
                        ad.setChannel("lorretra");
                        ad.setId(lists.get(i).getId());
                        apkAds.add(ad);
                    }
                    // The lock keeps this clear-and-refill and the merge from interleaving with
                    // another source's merge.
                    synchronized (SpeedUpAdManager.class) {
                        lorretraAdList.clear();
                        lorretraAdList.addAll(apkAds);
                        updateAdList();
                    }
                    if (callback != null) {
                        callback.onDataLoaded();
                    }
                }
            }).start();
        }
    }

    /**
     * Only advertiser entries for the floating-ball speed-up module are used. Each ad source name
     * on such an entry starts the matching loader, and names that match no case are ignored. A
     * name listed twice starts its loader twice, and the second load replaces the static handle
     * set by the first.
     */
    private void dispatchAdSources(ArrayList<AdLocationBean.AdModel> advertisers) {
        for (int i = 0; i < advertisers.size(); i++) {
            AdLocationBean.AdModel adModel = advertisers.get(i);
            if (adModel != null) {
                String admodule = adModel.getAdmodule();
                if ("launcher-floatingball_speedup".equals(admodule)) {
                    ArrayList<AdLocationBean.AdModel.ADSources> adsources = adModel.getAdsources();
                    if (adsources == null || adsources.size() == 0) {
                        // An empty source list for the module ends the whole scan, so advertiser
                        // entries after it are not examined.
                        return;
                    }
                    for (int j = 0; j < adsources.size(); j++) {
                        if (!TextUtils.isEmpty(adsources.get(j).getAdversiter())) {
                            // A switch on a String compares with equals, so source names must
                            // match exactly, including case.
                            switch (adsources.get(j).getAdversiter()) {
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

                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds a new AppnextAPI for the floating-ball placement and asks for floatingBallOfferCount
     * ads. A non-empty result goes to cacheAppnextAds, and an error is dropped, leaving
     * appnextAdList unchanged.
     */
    private void loadAppnextAds() {

        appnextApi = new AppnextAPI(Launcher.getInstance(), AdConfig.floatingBallAppnextId);
        // Setting the callback listener
        appnextApi.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> ads) {
                if (ads != null && ads.size() > 0) {
                    cacheAppnextAds(ads);
                }
            }
        });
        // Setting the parameters for the ad request
        AppnextAdRequest appnextAdRequest = new AppnextAdRequest().setCount(AdConfig.floatingBallOfferCount);
        // Sending load ads request (with the appnextAdRequest instance as a parameter)
        appnextApi.loadAds(appnextAdRequest);
    }

    /**
     * Builds properties for the floating-ball unit with the Facebook placement id and
     * floatingBallOfferCount added, then loads through a new handler. A non-empty result first
     * starts a preload for the same unit and is then cached through cacheMobvistaCampaigns.
     */
    private void loadMobvistaAds() {
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(AdConfig.floatingBallMobvistaId); //需要传入广告位ID
        properties.put("facebook_placementid", AdConfig.floatingBallFacebookId);
        properties.put("ad_num", AdConfig.floatingBallOfferCount);
        mobvistaHandler = new MvNativeHandler(properties, Launcher.getInstance());
        mobvistaHandler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> list, int i) {
                // 返回成功列表
                if (list != null && list.size() > 0) {
                    preloadMobvista(AdConfig.floatingBallMobvistaId);
                    cacheMobvistaCampaigns(list);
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
                if (callback != null) {
                    callback.onAdClicked();
                }
                // The callback hears about every click, but a click report is sent only for
                // campaign types 3, 1 and 6, each under its own source label. Any other type sends
                // no report.
                if(campaign.getType()==3) {
                    MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "19", campaign.getAppName(),
                            campaign.getPackageName(), campaign.getId(), "mobvista-facebook", "-1"));
                }else if(campaign.getType()==1) {
                    MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "19", campaign.getAppName(),
                            campaign.getPackageName(), campaign.getId(), "mobvista", "-1"));
                }else if(campaign.getType()==6){
                    MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "19", campaign.getAppName(),
                            campaign.getPackageName(), campaign.getId(), "mobvista-admob", "-1"));
                }
            }
        });
        // 请求ad 必须调用的方法
        mobvistaHandler.load();
    }

    /**
     * Asks for floatingBallOfferCount ads on the floating-ball placement. When at least one unique
     * ad loaded, cacheFacebookAds turns them into items; errors are dropped.
     */
    private void loadFacebookAds() {

        facebookAdsManager = new NativeAdsManager(Launcher.getInstance(), AdConfig.floatingBallFacebookId, AdConfig.floatingBallOfferCount);
        facebookAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                if (facebookAdsManager != null && facebookAdsManager.getUniqueNativeAdCount() > 0) {
                    cacheFacebookAds(facebookAdsManager);
                }
            }

            @Override
            public void onAdError(com.facebook.ads.AdError adError) {

            }
        });
        facebookAdsManager.loadAds();
    }

    /**
     * Loads a native-assets ad with the icon, image and ad-choice icon prefetched. The result
     * arrives in glispaCallback, and the returned handle is kept for view and click registration.
     */
    private void loadGlispaAds() {
        NativeAssetsConfig.Builder config = new NativeAssetsConfig.Builder().prefetchIcon(true).prefetchImage(true).prefetchAdChoiceIcon(true);
        glispaAd = NativeAssetsAdPool.load(Launcher.getInstance(), AdConfig.floatingBallGlispaId, config, glispaCallback);
    }

    /**
     * Called after a successful Mobvista load with that load's unit id. It asks the SDK to preload
     * images for the same unit, with the same ad count and Facebook placement.
     */
    private void preloadMobvista(String adid) {
        MobVistaSDK mobvistaSDK = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<>();
        preloadMap.put("layout_type", 0);
        preloadMap.put("facebook_placementid", AdConfig.floatingBallFacebookId);
        preloadMap.put("admob_unitid", "ca-app-pub-0000000000000000/0000000000");
        preloadMap.put("unit_id", adid);
        preloadMap.put("isPreloadImg", true);
        preloadMap.put("ad_num", AdConfig.floatingBallOfferCount);
        mobvistaSDK.preload(preloadMap);
    }


    /**
     * appName must be the item name, which cacheAppnextAds set from the ad title and also used as
     * the map key. An unknown name does nothing. A known one notifies the callback, sends the
     * click report and then hands the ad to the current AppnextAPI.
     */
    public void reportAppnextClick(String appName) {
        if (appnextAdsByTitle != null && appnextAdsByTitle.size() > 0) {
            AppnextAd appnextAd = appnextAdsByTitle.get(appName);
            if (appnextAd != null) {
                if (callback != null) {
                    callback.onAdClicked();
                }
                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "19", appnextAd.getAdTitle(),
                        appnextAd.getAdPackage(), appnextAd.getIdx(), "appnext", "-1"));

                // appnextApi is the instance from the latest loadAppnextAds call, which is not
                // necessarily the one that loaded this ad.
                appnextApi.adClicked(appnextAd);
            }
        }
    }

    /**
     * The show report is sent only when BootConfig.isEnabled(0) holds, but the SDK impression is
     * recorded in every case. adLocation is passed through to the report unchanged.
     */
    public void reportAppnextImpression(String appName, String adLocation) {
        if (appnextAdsByTitle != null && appnextAdsByTitle.size() > 0) {
            AppnextAd appnextAd = appnextAdsByTitle.get(appName);
            if (appnextAd != null) {
                if (BootConfig.isEnabled(0)) {
                    MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-floatingball_speedup", appnextAd.getAdTitle(), appnextAd.getAdPackage(),
                            appnextAd.getIdx(), "appnext", adLocation));
                }
                appnextApi.adImpression(appnextAd);
            }
        }
    }

    /**
     * Attaches a click listener to the ad cached under appName and registers view for interaction
     * with it. Unlike the Appnext and Mobvista paths, no show report is sent here. The click
     * report uses the same fixed package name that cacheFacebookAds gives these items.
     */
    public void registerFacebookView(View view, String appName) {
        if (facebookAdsByName != null && facebookAdsByName.size() > 0) {
            final com.facebook.ads.NativeAd facebookAd = facebookAdsByName.get(appName);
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
                        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "19", facebookAd.getAdTitle(),
                                "com.lorretra.facebook", facebookAd.getId(), "facebook", "-1"));
                        if (callback != null) {
                            callback.onAdClicked();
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

    /**
     * Looks up the campaign by item name, sends a show report if enabled, and registers the view
     * with the handler from the latest loadMobvistaAds. An unknown name does nothing.
     */
    public void registerMobvistaView(View view, String appName, String adLocation) {
        if (mobvistaCampaigns != null && mobvistaCampaigns.size() > 0) {
            Campaign mobvistaAd = mobvistaCampaigns.get(appName);
            if (mobvistaAd != null) {
                if (BootConfig.isEnabled(0)) {
                    MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-floatingball_speedup", mobvistaAd.getAppName(), mobvistaAd.getPackageName(),
                            mobvistaAd.getId(), "mobvista", adLocation));
                }
                mobvistaHandler.registerView(view, mobvistaAd);
            }
        }

    }

    /**
     * Reads glispaAssets and glispaAd directly, so it expects glispaCallback to have delivered an
     * ad first. The show report carries an empty package, with id -1 and location -1.
     */
    public void registerGlispaView(View itemView) {
        if (BootConfig.isEnabled(0)) {
            MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-floatingball_speedup", glispaAssets.getTitle(), "", "-1",
                    "glispa", "-1"));
        }
        glispaAd.registerViewForImpression(itemView);
    }

    /**
     * Notifies the callback and sends the click report on every call, then registers clickView as
     * the ad-choice click target.
     */
    public void registerGlispaClick(View clickView) {
        if (callback != null) {
            callback.onAdClicked();
        }

        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "19", glispaAssets.getTitle(),
                "", "-1", "glispa", "-1"));
        glispaAd.registerAdChoiceViewForClick(clickView);
    }

    /**
     * Sends a show report if enabled, then adds the InMobi primary view, built from adView at
     * width 75, to parentView. Each call adds another child.
     */
    public void renderInMobiView(ViewGroup parentView, View adView) {
        if (BootConfig.isEnabled(0)) {
            MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-floatingball_speedup", inMobiNative.getAdTitle(), "", "-1",
                    "inmobi", "-1"));
        }
        parentView.addView(inMobiNative.getPrimaryViewOfWidth(adView, parentView, 75));
    }

    /**
     * Notifies the callback and sends the click report, then lets the InMobi SDK record the click
     * and open the landing page.
     */
    public void reportInMobiClick(View clickView) {
        if (callback != null) {
            callback.onAdClicked();
        }
        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "19", inMobiNative.getAdTitle(),
                "", "-1", "inmobi", "-1"));
        inMobiNative.reportAdClickAndOpenLandingPage();
    }

    /**
     * Runs on a new thread because each ad needs a 600 by 314 image loaded from its wide image
     * URL. The same URL is stored as the icon URL. Each ad's title is mapped to its AppnextAd
     * before the list swap, so lookups by name work once the merged list holds the item.
     */
    private void cacheAppnextAds(final ArrayList<AppnextAd> ads) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AdModels.AdItem> appnextAds = new ArrayList<AdModels.AdItem>();
                // The list is cleared and the new items are added back only inside the lock.
                for (int i = 0; i < ads.size(); i++) {
                    AdModels.AdItem ad = new AdModels.AdItem();
                    ad.setName(ads.get(i).getAdTitle());
                    ad.setPackageName(ads.get(i).getAdPackage());
                    ad.setIconUrl(ads.get(i).getWideImageURL());
                    ad.setDisplayTime(String.valueOf(AdManager.displayTime));

                    Bitmap iconBitmap = MarketRequests.loadIconBitmapSized(ads.get(i).getWideImageURL(), 600, 314);
                    ad.setIconBitmap(iconBitmap);

                    ad.setCategory(ads.get(i).getCategories());
                    ad.setId("-1");
                    ad.setChannel("appnext");
                    // A store rating that is null or not a number leaves the rating at 0.
                    try {
                        // Example: a store rating of "4.5" gives 4.5, while null or "N/A" leaves
                        // the item's default rating.
                        ad.setRating(Double.parseDouble(ads.get(i).getStoreRating()));
                    } catch (NullPointerException | NumberFormatException e) {
                    }

                    ad.setDescription(ads.get(i).getAdDescription());

                    appnextAdsByTitle.put(ads.get(i).getAdTitle(), ads.get(i));

                    appnextAds.add(ad);
                }

                synchronized (SpeedUpAdManager.class) {
                    appnextAdList.clear();
                    appnextAdList.addAll(appnextAds);
                    updateAdList();
                }

            }
        }).start();
    }

    /**
     * Follows the same steps as cacheAppnextAds. The image is taken from getImageUrl at 600 by
     * 314, the rating and description are copied directly, and each campaign is kept in
     * mobvistaCampaigns under its app name.
     */
    private void cacheMobvistaCampaigns(final List<Campaign> campaigns) {
        if (campaigns != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<AdModels.AdItem> mobvistaAds = new ArrayList<AdModels.AdItem>();
                    for (int i = 0; i < campaigns.size(); i++) {
                        AdModels.AdItem ad = new AdModels.AdItem();
                        ad.setName(campaigns.get(i).getAppName());
                        ad.setPackageName(campaigns.get(i).getPackageName());
                        ad.setIconUrl(campaigns.get(i).getImageUrl());
                        ad.setDisplayTime(String.valueOf(AdManager.displayTime));

                        Bitmap iconBitmap = MarketRequests.loadIconBitmapSized(campaigns.get(i).getImageUrl(), 600, 314);
                        ad.setIconBitmap(iconBitmap);

                        ad.setId("-1");
                        ad.setChannel("mobvista");
                        ad.setRating(campaigns.get(i).getRating());

                        ad.setDescription(campaigns.get(i).getAppDesc());

                        mobvistaCampaigns.put(campaigns.get(i).getAppName(), campaigns.get(i));

                        mobvistaAds.add(ad);
                    }

                    synchronized (SpeedUpAdManager.class) {
                        mobvistaAdList.clear();
                        mobvistaAdList.addAll(mobvistaAds);
                        updateAdList();
                    }
                }
            }).start();
        }
    }

    /**
     * Takes the ads out of the manager on the calling thread, calling nextNativeAd
     * getUniqueNativeAdCount times, before the worker thread starts. The worker then builds the
     * items, recording the icon URL from the ad icon but loading the bitmap from the cover image.
     */
    private void cacheFacebookAds(final NativeAdsManager facebookAdsManager) {

        final ArrayList<com.facebook.ads.NativeAd> facebookArrayList = new ArrayList<>();
        if (facebookAdsManager != null) {
            for (int i = 0; i < facebookAdsManager.getUniqueNativeAdCount(); i++) {
                facebookArrayList.add(facebookAdsManager.nextNativeAd());
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<AdModels.AdItem> facebookAds = new ArrayList<AdModels.AdItem>();
                    for (int i = 0; i < facebookArrayList.size(); i++) {
                        AdModels.AdItem ad = new AdModels.AdItem();
                        ad.setName(facebookArrayList.get(i).getAdTitle());
                        ad.setIconUrl(facebookArrayList.get(i).getAdIcon().getUrl());
                        // Every Facebook item carries this fixed package name and from value. The
                        // install and download checks in updateAdList therefore test this name for
                        // every Facebook item, not a per-ad package.
                        ad.setPackageName("com.lorretra.facebook");
                        ad.setDisplayTime(String.valueOf(AdManager.displayTime));

                        Bitmap iconBitmap = MarketRequests.loadIconBitmapSized(facebookArrayList.get(i).getAdCoverImage().getUrl(), 600, 314);
                        ad.setIconBitmap(iconBitmap);

                        ad.setFrom("facebook");
                        ad.setId("-1");
                        ad.setChannel("facebook");
                        ad.setRating(facebookArrayList.get(i).getAdStarRating().getValue());
                        ad.setDescription(facebookArrayList.get(i).getAdBody());

                        facebookAdsByName.put(facebookArrayList.get(i).getAdTitle(), facebookArrayList.get(i));

                        facebookAds.add(ad);
                    }
                    synchronized (SpeedUpAdManager.class) {
                        facebookAdList.clear();
                        facebookAdList.addAll(facebookAds);
                        updateAdList();
                    }
                }
            }).start();

        }
    }

    /**
     * The placement id is stored as a string and parsed here, so a non-numeric value makes
     * Long.parseLong throw NumberFormatException before any request is made. Results arrive in
     * inMobiListener.
     */
    private void loadInMobiAds() {
        inMobiNative = new InMobiNative(Launcher.getInstance().getApplicationContext(), Long.parseLong(AdConfig.floatingBallInmobiId), inMobiListener);
        inMobiNative.load();
    }

    /**
     * On load, a worker thread fills glispaItem under the class lock and merges. An existing item
     * is reused, so any field not set this time keeps the previous ad's value. For example, assets
     * without an image keep the earlier bitmap and icon URL.
     */
    private NativeAssetsAdCallback glispaCallback = new NativeAssetsAdCallback() {
        @Override
        public void onAdLoaded(NativeAssetsAd packageAd, final NativeAssets assets) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (SpeedUpAdManager.class) {
                        glispaAssets = assets;

                        if (glispaItem == null) glispaItem = new AdModels.AdItem();
                        glispaItem.setChannel("glispa");
                        glispaItem.setId("-1");
                        if (assets.getClickUrl() != null)
                            glispaItem.setDownloadUrl(assets.getClickUrl().getDestinationUrl());
                        glispaItem.setFrom("glispa");
                        glispaItem.setName(assets.getTitle());
                        if (assets.getImage() != null) {
                            Bitmap bitmap = BitmapUtils.drawableToBitmap(assets.getImage().getDrawable());
                            glispaItem.setIconBitmap(bitmap);
                            glispaItem.setIconUrl(assets.getImage().getUrl());
                        }

                        glispaItem.setPackageName("-1");
                        if (assets.getRating() != null)
                            glispaItem.setRating(assets.getRating().getValue());
                        glispaItem.setDescription(assets.getText());

                        updateAdList();
                    }
                }
            }).start();

        }

        // Failures leave glispaItem and glispaAssets as they were.
        @Override
        public void onAdFailed(NativeAssetsAd ad, ResponseStatus status) {

        }

        @Override
        public void onAdShown(NativeAssetsAd ad) {

        }

        // Closing the ad is passed to the callback as onAdClicked; no click report is sent from
        // here.
        @Override
        public void onAdClosed(NativeAssetsAd ad) {
            if (callback != null) {
                callback.onAdClicked();
            }
        }

    };

    /**
     * On success, a worker thread fills inMobiItem under the class lock and merges. An existing
     * item is reused, as with glispa.
     */
    private InMobiNative.NativeAdListener inMobiListener = new InMobiNative.NativeAdListener() {
        @Override
        public void onAdLoadSucceeded(final InMobiNative inMobiNative) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (SpeedUpAdManager.class) {
                        if (inMobiItem == null) inMobiItem = new AdModels.AdItem();
                        inMobiItem.setChannel("inmobi");
                        inMobiItem.setId("-1");
                        inMobiItem.setFrom("inmobi");
                        inMobiItem.setName(inMobiNative.getAdTitle());

                        if (inMobiNative.getCustomAdContent() != null) {
                            JSONObject jsonObject = inMobiNative.getCustomAdContent();
                            String adImgUrl;
                            try {
                                // getJSONObject and getString throw JSONException when a key is
                                // missing. In that case inMobiItem is discarded and the method
                                // returns before updateAdList, so no merge happens for this load.
                                adImgUrl = jsonObject.getJSONObject("screenshots").getString("url");
                            } catch (JSONException e) {
                                inMobiItem = null;
                                return;
                            }
                            if (adImgUrl != null) {
                                Bitmap bitmap = MarketRequests.loadIconBitmapSized(adImgUrl, 600, 314);
                                inMobiItem.setIconBitmap(bitmap);
                                inMobiItem.setIconUrl(adImgUrl);
                            }
                        }

                        // Content without custom data still yields an item, just without an image
                        // or icon URL.
                        inMobiItem.setPackageName("-1");
                        inMobiItem.setRating(inMobiNative.getAdRating());
                        inMobiItem.setDescription(inMobiNative.getAdDescription());

                        updateAdList();
                    }
                }
            }).start();
        }

        // Failures and the remaining SDK events are ignored. Clicks are reported through
        // reportInMobiClick, and the show report goes through renderInMobiView.
        @Override
        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus status) {

        }

        @Override
        public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

        }

        @Override
        public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

        }

        @Override
        public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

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
