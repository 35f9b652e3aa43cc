/*
 * Builds the search panel's ad list from up to five ad networks plus the launcher's own market
 * list. loadAdConfig starts one loader for each network named under the "launcher-search" module.
 * Each network's callback hands its results to a new worker thread, which builds AdModels.AdItem
 * objects, loads their icons, refills that source's static list under the SearchAdManager.class
 * lock and calls mergeAds to rebuild AdConfig.searchAds. Maps keyed by name keep the native ad
 * objects, so that the register and report methods can later tie a shown row back to its network.
 * Those methods rely on SDK handles that only the loaders set.
 */
package com.lorretra.launcher.ads;

import retrofit2.Callback;
import retrofit2.Call;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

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
import com.lorretra.launcher.BitmapUtils;
import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.ads.listener.SearchCallback;
import com.lorretra.launcher.bean.AdLocationBean;
import com.lorretra.launcher.bean.AppBean;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the listener, the two SDK callbacks and inmobiNative, all state is static, so the
 * per-source lists and maps live as long as the process.
 */
public class SearchAdManager {
    private static SearchAdManager instance;

    /**
     * Per-source items, each refilled by its loader thread and read by mergeAds, both under the
     * SearchAdManager.class lock.
     */
    public static List<AdModels.AdItem> mobvistaAds = new ArrayList<>();
    public static List<AdModels.AdItem> appnextAds = new ArrayList<>();
    public static List<AdModels.AdItem> facebookAds = new ArrayList<>();
    /**
     * Each source list is only cleared and refilled, never replaced, so any reference to it stays
     * valid across loads.
     */
    public static ArrayList<AdModels.AdItem> lorretraAds = new ArrayList<>();
    @SuppressLint("StaticFieldLeak")
    private static MvNativeHandler mobvistaHandler;
    @SuppressLint("StaticFieldLeak")
    private static AppnextAPI appnextApi;
    @SuppressLint("StaticFieldLeak")
    private static NativeAdsManager facebookAdsManager;
    @SuppressLint("StaticFieldLeak")
    private static NativeAssetsAd glispaAd;
    /**
     * An instance field, unlike the other SDK handles; loadInmobiAds replaces it on each call, and
     * it is null before the first call.
     */
    private InMobiNative inmobiNative;

    /**
     * Lookups from displayed name back to the ad object. This class only adds entries and never
     * removes them. Loader threads fill them while the UI thread reads them, hence synchronized.
     */
    private static Map<String, Campaign> mobvistaCampaigns = Collections.synchronizedMap(new HashMap<>());
    private static Map<String, AppnextAd> appnextAdsByTitle = Collections.synchronizedMap(new HashMap<>());
    private static Map<String, com.facebook.ads.NativeAd> facebookAdsByTitle = Collections.synchronizedMap(new HashMap<>());
    /**
     * The last successful glispa response; handleGlispaAdChoiceClick reads its title for the click
     * report.
     */
    private static NativeAssets glispaAssets;

    /**
     * Sources that give a single ad. Null means there is no ad, or that it was removed as hidden.
     */
    private static AdModels.AdItem glispaItem;
    private static AdModels.AdItem inmobiItem;

    /**
     * When this is null, loads still run and merge, but no one is told.
     */
    private SearchCallback loadFinishedListener;

    /**
     * Only one listener is kept, and a new call replaces the earlier one.
     */
    public void setListener(SearchCallback searchRankDataLoadFinished) {
        this.loadFinishedListener = searchRankDataLoadFinished;
    }

    /**
     * Removes repeated elements in place, keeping the first occurrence of each and the original
     * order. Equality is decided by the elements' equals and hashCode. [A, B, A, C] becomes [A, B,
     * C], and an empty list stays empty.
     */
    public void removeDuplicates(List list) {
        // Runs in O(n) with one extra set and list. On a CopyOnWriteArrayList such as searchAds,
        // clear and addAll each replace the array once.
        Set set = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
    }

    /**
     * Rebuilds the shared result in AdConfig.searchAds from every per-source list and the two single
     * items. The steps run in a fixed order: drop hidden apps, move pinned apps to the front,
     * append the rest, then remove duplicates. Every caller shown holds the SearchAdManager.class lock
     * while calling this, so two loaders that finish together cannot interleave their merges. Keep
     * that lock around any new call.
     */
    private void mergeAds() {
        //删除黑名单中的元素
        if (AdConfig.appBlacklist != null && AdConfig.appBlacklist.size() > 0) {
            // Hidden names are handled first. Matching items are removed from each source and
            // glispaItem or inmobiItem is cleared, all before the pinned pass runs.
            for (int i = 0; i < AdConfig.appBlacklist.size(); i++) {
                // An entry whose name is null matches nothing, since equals(null) is false.
                String appname = AdConfig.appBlacklist.get(i).getAppname();
                if (mobvistaAds != null && mobvistaAds.size() > 0) {
                    for (int m = 0; m < mobvistaAds.size(); m++) {
                        if (mobvistaAds.get(m).getName().equals(appname)) {
                            // m-- after the removal keeps the index on the element that slid into
                            // this slot. Trace with [X, Y, X] and name X: index 0 is removed, m
                            // goes back to 0 and finds Y, then X at index 1 is removed, leaving
                            // [Y].
                            mobvistaAds.remove(m--);
                        }
                    }
                }

                if (appnextAds != null && appnextAds.size() > 0) {
                    for (int a = 0; a < appnextAds.size(); a++) {
                        if (appnextAds.get(a).getName().equals(appname)) {
                            appnextAds.remove(a--);
                        }
                    }
                }

                if (facebookAds != null && facebookAds.size() > 0) {
                    for (int f = 0; f < facebookAds.size(); f++) {
                        if (facebookAds.get(f).getName().equals(appname)) {
                            facebookAds.remove(f--);
                        }
                    }
                }

                if (lorretraAds != null && lorretraAds.size() > 0) {
                    for (int c = 0; c < lorretraAds.size(); c++) {
                        if (lorretraAds.get(c).getName().equals(appname)) {
                            lorretraAds.remove(c--);
                        }
                    }
                }
                if (glispaItem != null&&glispaItem.getName()!=null) {
                    if(glispaItem.getName().equals(appname)){
                        // Clearing the field drops the item from this and later merges;
                        // glispaCallback rebuilds it only when glispa loads again.
                        glispaItem=null;
                    }
                }

                if (inmobiItem != null&&inmobiItem.getName()!=null) {
                    if(inmobiItem.getName().equals(appname)){
                        inmobiItem=null;
                    }
                }
            }
        }

        if (AdConfig.appWhitelist != null && AdConfig.appWhitelist.size() > 0) {
            for (int i = 0; i < AdConfig.appWhitelist.size(); i++) {
                // Pinned names are processed in list order, and each name is checked against all
                // six sources.
                String appname = AdConfig.appWhitelist.get(i).getAppname();
                if (mobvistaAds != null && mobvistaAds.size() > 0) {
                    // The scan runs from the end so that a removal only shifts indices that were
                    // already visited.
                    for (int m = mobvistaAds.size() - 1; m >= 0; m--) {
                        if (mobvistaAds.get(m).getName().equals(appname)) {
                            // Pinned items are inserted at index 0 one by one, so the last match
                            // ends up first. With pinnedApps [A, B], A is placed at 0 and then B
                            // is placed before it, giving [B, A, ...]. Within one pinned name, a
                            // match in inmobi lands ahead of one in mobvista because inmobi is
                            // checked last.
                            AdConfig.searchAds.add(0, mobvistaAds.get(m));
                            mobvistaAds.remove(m);
                        }
                        // After a removal at the last index, m equals the size and the get below
                        // would throw. The scan goes on with the item before it instead.
                        if (m >= mobvistaAds.size()) {
                            continue;
                        }
                        // Items whose package is the "com.lorretra.adurl" marker are checked by
                        // download URL instead of package name. Any item already installed, or
                        // with a download task, is removed from its source list. This filtering
                        // runs only inside the pinned loop, once per pinned name, so with no
                        // pinned apps nothing is filtered here.
                        if (!"com.lorretra.adurl".equals(mobvistaAds.get(m).getPackageName())) {
                            if (AppUtils.isAppInstalled(mobvistaAds.get(m).getPackageName()) || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(mobvistaAds.get(m).getPackageName())) {
                                // An item removed here is not added by this merge's append step,
                                // which runs after the pinned pass. It can still be in searchAds
                                // from an earlier merge, because searchAds is never cleared.
                                mobvistaAds.remove(m);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(mobvistaAds.get(m).getDownloadUrl()) || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(mobvistaAds.get(m).getDownloadUrl())) {
                                mobvistaAds.remove(m);
                            }
                        }
                    }
                }

                if (appnextAds != null && appnextAds.size() > 0) {
                    // Same reverse scan, pinning and install filter as the mobvista block above.
                    for (int a = appnextAds.size() - 1; a >= 0; a--) {
                        if (appnextAds.get(a).getName().equals(appname)) {
                            AdConfig.searchAds.add(0, appnextAds.get(a));
                            appnextAds.remove(a);
                        }
                        if (a >= appnextAds.size()) {
                            continue;
                        }
                        if (!"com.lorretra.adurl".equals(appnextAds.get(a).getPackageName())) {
                            if (AppUtils.isAppInstalled(appnextAds.get(a).getPackageName()) || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(appnextAds.get(a).getPackageName())) {
                                appnextAds.remove(a);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(appnextAds.get(a).getDownloadUrl()) || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(appnextAds.get(a).getDownloadUrl())) {
                                appnextAds.remove(a);
                            }
                        }
                    }
                }

                if (facebookAds != null && facebookAds.size() > 0) {
                    // Same reverse scan, pinning and install filter as the mobvista block above.
                    for (int f = facebookAds.size() - 1; f >= 0; f--) {
                        if (facebookAds.get(f).getName().equals(appname)) {
                            AdConfig.searchAds.add(0, facebookAds.get(f));
                            facebookAds.remove(f);
                        }
                        if (f >= facebookAds.size()) {
                            continue;
                        }
                        if (!"com.lorretra.adurl".equals(facebookAds.get(f).getPackageName())) {
                            if (AppUtils.isAppInstalled(facebookAds.get(f).getPackageName()) || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(facebookAds.get(f).getPackageName())) {
                                facebookAds.remove(f);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(facebookAds.get(f).getDownloadUrl()) || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(facebookAds.get(f).getDownloadUrl())) {
                                facebookAds.remove(f);
                            }
                        }
                    }
                }

                if (lorretraAds != null && lorretraAds.size() > 0) {
                    // Same reverse scan, pinning and install filter as the lorretra-independent
                    // blocks above, applied to the market list.
                    for (int c = lorretraAds.size() - 1; c >= 0; c--) {
                        if (lorretraAds.get(c).getName().equals(appname)) {
                            AdConfig.searchAds.add(0, lorretraAds.get(c));
                            lorretraAds.remove(c);
                        }
                        if (c >= lorretraAds.size()) {
                            continue;
                        }
                        if (!"com.lorretra.adurl".equals(lorretraAds.get(c).getPackageName())) {
                            if (AppUtils.isAppInstalled(lorretraAds.get(c).getPackageName()) || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(lorretraAds.get(c).getPackageName())) {
                                lorretraAds.remove(c);
                            }
                        } else {
                            if (AppUtils.isAppInstalled(lorretraAds.get(c).getDownloadUrl()) || DownloadManager.getInstance(Launcher.getInstance()).isTaskExists(lorretraAds.get(c).getDownloadUrl())) {
                                lorretraAds.remove(c);
                            }
                        }
                    }
                }
                if (glispaItem != null&&glispaItem.getName()!=null) {
                    if(glispaItem.getName().equals(appname)){
                        // The field is cleared after pinning so the append step below does not add
                        // the item again. It stays null until the next glispa load, while the
                        // pinned entry stays in searchAds.
                        AdConfig.searchAds.add(0, glispaItem);
                        glispaItem=null;
                    }
                }

                if (inmobiItem != null&&inmobiItem.getName()!=null) {
                    if(inmobiItem.getName().equals(appname)){
                        AdConfig.searchAds.add(0, inmobiItem);
                        inmobiItem=null;
                    }
                }
            }
        }

        // Non-pinned items follow in this fixed source order: appnext, mobvista, facebook,
        // lorretra, then the glispa and inmobi single items.
        AdConfig.searchAds.addAll(appnextAds);
        AdConfig.searchAds.addAll(mobvistaAds);
        AdConfig.searchAds.addAll(facebookAds);
        AdConfig.searchAds.addAll(lorretraAds);
        if (glispaItem!=null){
            // A single item that was blacklisted or pinned above is already null here, so it is
            // appended only when neither list named it.
            AdConfig.searchAds.add(glispaItem);
        }

        if (inmobiItem!=null){
            AdConfig.searchAds.add(inmobiItem);
        }

        // searchAds is appended to on every merge and never cleared here. removeDuplicates keeps the
        // first equal element, so an entry moved to the front stays there when the same element is
        // appended again.
        removeDuplicates(AdConfig.searchAds);

        // Every caller shown runs on a worker thread, so onDataLoaded is called on that thread,
        // not on the UI thread.
        if (loadFinishedListener != null) {
            // Every caller holds the SearchAdManager.class lock, so onDataLoaded runs inside it. A
            // listener that waits on another loader's thread would stall every merge.
            loadFinishedListener.onDataLoaded();
        }
    }

    private SearchAdManager() {

    }

    /**
     * Created lazily on the first call.
     */
    public static SearchAdManager getInstance() {
        if (instance == null) {
            instance = new SearchAdManager();
        }
        return instance;
    }

    /**
     * Runs at each ad config refresh through AdCacheManager. Each call starts new requests; a
     * source's list is replaced when its new result arrives, while searchAds keeps entries from
     * earlier rounds.
     */
    public void loadAdConfig() {
        // Ads are set up only for channel ids with this prefix; other channels load nothing.
        if (BootConfig.getChannel().startsWith("cd5e")) {
            // This is fetched before the advertiser check, so the lorretra list loads even when
            // no advertisers are configured.
            fetchLorretraApps();

            if (AdConfig.adLocation == null || AdConfig.adLocation.getAdvertisers() == null || AdConfig.adLocation.getAdvertisers().size() <= 0) {
                return;
            }
            ArrayList<AdLocationBean.AdModel> advertisers = AdConfig.adLocation.getAdvertisers();
            if (advertisers == null || advertisers.size() == 0) {
                return;
            }
            dispatchAdvertisers(advertisers);
        }
    }

    /**
     * Only the "launcher-search" module is read. Each named source starts its own loader. Empty or
     * unknown names are skipped. A name listed twice loads twice and replaces the stored handler.
     */
    private void dispatchAdvertisers(ArrayList<AdLocationBean.AdModel> advertisers) {
        for (int i = 0; i < advertisers.size(); i++) {
            AdLocationBean.AdModel advertiser = advertisers.get(i);
            if(advertiser!=null){
                // Advertisers with any other module name are skipped and the loop goes on.
                String admodulePart = advertiser.getAdmodule();
                if ("launcher-search".equals(admodulePart)) {
                    //不同广告商一对一加载。所以key和相应广告商是对应的
                    ArrayList<AdLocationBean.AdModel.ADSources> adsources = advertiser.getAdsources();
                    if(adsources==null || adsources.size()==0){
                        // An empty or missing source list ends the whole dispatch, so advertisers
                        // after it are not read.
                        break;
                    }
                    for(int j = 0;j<adsources.size();j++){
                        if(!TextUtils.isEmpty(adsources.get(j).getAdversiter())){
                            // Names must match exactly in lower case; a name such as "Mobvista"
                            // falls to the default branch and loads nothing.
                            switch (adsources.get(j).getAdversiter()){
                                case "mobvista":
                                    loadMobvistaAds();
                                    break;
                                case "inmobi":
                                    loadInmobiAds();
                                    break;
                                case "appnext":
                                    loadAppnextAds();
                                    break;
                                case "glispa":
                                    loadGlispaAds();
                                    break;
                                case "facebook":
                                    loadFacebookAds();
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
        // The returned pool is kept in glispaAd for the later register calls; the loaded ad
        // arrives in glispaCallback.
        NativeAssetsConfig.Builder config = new NativeAssetsConfig.Builder()
                .prefetchIcon(true)
                .prefetchImage(true)
                .prefetchAdChoiceIcon(true);
        //Initialize the advertising pool
        glispaAd = NativeAssetsAdPool.load(Launcher.getInstance(), AdConfig.searchGlispaId, config, glispaCallback);
    }

    /**
     * An instance field, so it refers to this SearchAdManager. onAdLoaded passes the work to a new
     * thread, so the conversion and merge do not run on the thread that delivered the callback.
     */
    private NativeAssetsAdCallback glispaCallback = new NativeAssetsAdCallback() {
        @Override
        public void onAdLoaded(NativeAssetsAd nativeAssetsAd, final NativeAssets nativeAssets) {
            // glispaItem is reused rather than replaced, so each success overwrites the one glispa
            // entry. Because it is the same object each time, removeDuplicates cannot leave two
            // copies of it in searchAds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Shares the class lock with the other loaders, so the item is not rewritten
                    // while a merge is reading it.
                    synchronized (SearchAdManager.class) {
                        // Replaced even when the title turns out to be blacklisted, so the
                        // ad-choice report always names the latest glispa ad.
                        glispaAssets = nativeAssets;
                        if (glispaItem == null) {
                            glispaItem = new AdModels.AdItem();
                        }
                        glispaItem.setChannel("glispa");
                        // Id and package are set to "-1", the same values inmobi items get.
                        glispaItem.setId("-1");
                        if (nativeAssets.getClickUrl()!=null){
                            glispaItem.setDownloadUrl(nativeAssets.getClickUrl().getDestinationUrl());
                        }
                        glispaItem.setFrom("glispa");
                        // The title is the name mergeAds compares with the blacklist and the
                        // pinned names.
                        glispaItem.setName(nativeAssets.getTitle());
                        // Without an image the icon fields are left as they were, which on the
                        // reused item means the previous ad's icon.
                        if (nativeAssets.getImage() != null) {
                            // The conversion runs inside the lock, so other sources' merges wait
                            // for it.
                            Bitmap iconBitmap = BitmapUtils.drawableToBitmap(nativeAssets.getImage().getDrawable());
                            glispaItem.setIconBitmap(iconBitmap);
                            glispaItem.setIconUrl(nativeAssets.getImage().getUrl());
                        }
                        glispaItem.setPackageName("-1");
                        // Without a rating, the reused item keeps the previous ad's rating.
                        if (nativeAssets.getRating() != null) {
                            glispaItem.setRating(nativeAssets.getRating().getValue());
                        }

                        mergeAds();
                    }
                }
            }).start();
        }

        // A failed load changes nothing, so the previous glispa item, if any, stays in the next
        // merge.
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

    private void fetchLorretraApps() {
        MarketRequests.loadSearchRankApps(new Callback<AppBean>() {
            @Override
            public void onResponse(Call<AppBean> call, Response<AppBean> response) {
                // isSuccessful is true only for 2xx codes; other codes are dropped like failures.
                if (response.isSuccessful()) {
                    // Only a non-empty apk list leads to loadLorretraAds. An empty or missing
                    // list, or a failed call, leaves the previous lorretra items in place.
                    List<AppBean.AppInfo> lists = response.body().getApk();
                    if (lists != null) {
                        if (lists.size() > 0) {
                            loadLorretraAds(lists);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AppBean> call, Throwable t) {

            }
        });
    }

    private void loadAppnextAds() {
        // A new AppnextAPI replaces the static one on each call; the click and impression reports
        // use whichever instance was created last.
        appnextApi = new AppnextAPI(Launcher.getInstance(), AdConfig.searchAppnextId);
        appnextApi.setAdListener(new AppnextAPI.AppnextAdListener() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> ads) {
                // A null or empty batch is dropped, leaving appnextAds as it was.
                if (ads != null && ads.size() > 0) {
                    handleAppnextAds(ads);
                }
            }
        });
        // Requests AdConfig.searchOfferCount ads, the same count passed to mobvista and facebook.
        appnextApi.loadAds(new AppnextAdRequest().setCount(AdConfig.searchOfferCount));
    }

    private void loadMobvistaAds() {
        // 将自定义参数全部封装入Map中，传递给native对象
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(AdConfig.searchMobvistaId);
        // The facebook placement is also passed through the mobvista properties.
        properties.put("facebook_placementid", AdConfig.searchFacebookId);
        properties.put("ad_num", AdConfig.searchOfferCount);
        // Kept in the static field because registerMobvistaView uses it to register views for the
        // campaigns.
        mobvistaHandler = new MvNativeHandler(properties, Launcher.getInstance());
        // The listener is attached before load() is called.
        mobvistaHandler.setAdListener(new NativeListener.NativeAdListener() {
                                                       @Override
                                                       public void onAdLoaded(List<Campaign> list, int i) {
                                                           if (list != null) {
                                                               if (list.size() > 0) {
                                                                   // Preloading is requested each time a non-empty
                                                                   // batch arrives, before the batch is turned into
                                                                   // items.
                                                                   preloadMobvista(AdConfig.searchMobvistaId);
                                                                   handleMobvistaCampaigns(list);
                                                               }
                                                           }
                                                       }

                                                       @Override
                                                       public void onAdLoadError(String s) {
                                                       }

                                                       @Override
                                                       public void onAdClick(Campaign campaignEx) {
                                                           // Click reports are sent only for campaign types 3,
                                                           // 1 and 6, each with its own channel label. Any
                                                           // other type skips the report but still notifies the
                                                           // listener.
                                                           if (campaignEx.getType() == 3) {
                                                               MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-widget_rank","19",
                                                                       campaignEx.getAppName(), campaignEx.getPackageName(), campaignEx.getId(), "mobvista-facebook","-1"));
                                                           }else if(campaignEx.getType() == 1){
                                                               MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-widget_rank","19",
                                                                       campaignEx.getAppName(), campaignEx.getPackageName(), campaignEx.getId(), "mobvista","-1"));
                                                           }else if(campaignEx.getType() == 6){
                                                               MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-widget_rank","19",
                                                                       campaignEx.getAppName(), campaignEx.getPackageName(), campaignEx.getId(), "mobvista-admob","-1"));
                                                           }
                                                           if (loadFinishedListener != null) {
                                                               loadFinishedListener.onAdClicked();
                                                           }
                                                       }
                                                       @Override
                                                       public void onAdFramesLoaded(List<Frame> list) {

                                                       }

                                                   }
        );
        mobvistaHandler.load();
    }

    private void loadFacebookAds() {
        // Each load replaces the static manager. The callback reads the static field, so it sees
        // whichever manager is current.
        facebookAdsManager = new NativeAdsManager(Launcher.getInstance(), AdConfig.searchFacebookId, AdConfig.searchOfferCount);
        facebookAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // A count of zero skips the handoff, leaving facebookAds as it was.
                if (facebookAdsManager != null && facebookAdsManager.getUniqueNativeAdCount() > 0) {
                    handleFacebookAds(facebookAdsManager);
                }
            }

            // An error changes nothing; the facebook items from the last success stay in place.
            @Override
            public void onAdError(com.facebook.ads.AdError error) {
            }
        });
        facebookAdsManager.loadAds();
    }

    private void preloadMobvista(String mobvistaUnitId) {
        // Asks the SDK to preload ad_num ads with images for the given unit, passing the same
        // facebook placement as the handler. Nothing is returned here.
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<String, Object>();
        preloadMap.put("layout_type", 0);
        preloadMap.put("facebook_placementid", AdConfig.searchFacebookId);
        preloadMap.put("admob_unitid", "YOUR_ADMOB_UNIT_ID");
        preloadMap.put("unit_id", mobvistaUnitId);
        preloadMap.put("isPreloadImg", true);
        preloadMap.put("ad_num", AdConfig.searchOfferCount);
        sdk.preload(preloadMap);
    }

    /**
     * Sends the click report before telling the appnext SDK. Names never seen in handleAppnextAds
     * do nothing.
     */
    public void reportAppnextClick(String name) {
        if (appnextAdsByTitle != null && appnextAdsByTitle.size() > 0) {
            AppnextAd ad = appnextAdsByTitle.get(name);
            if (ad != null) {
                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-widget_rank","19",
                        ad.getAdTitle(), ad.getAdPackage(), ad.getIdx(), "appnext","-1"));
                // A name is in the map only after handleAppnextAds ran for an appnextApi listener,
                // so appnextApi is already set when this line is reached.
                appnextApi.adClicked(ad);
                if (loadFinishedListener != null) {
                    loadFinishedListener.onAdClicked();
                }
            }
        }
    }


    /**
     * Needs appnextApi from loadAppnextAds, and only names seen in handleAppnextAds are reported.
     */
    public void reportAppnextImpression(String name, String position) {
        if (appnextAdsByTitle != null && appnextAdsByTitle.size() > 0) {
            AppnextAd ad = appnextAdsByTitle.get(name);
            if (ad != null) {
                appnextApi.adImpression(ad);
            }
        }
    }

    /**
     * Requires loadGlispaAds to have run first, since glispaAd is null before that.
     */
    public void registerGlispaView(View view) {
        glispaAd.registerViewForImpression(view);
    }

    /**
     * The listener is told before the report is sent. glispaAssets must have been set by a
     * successful glispa load.
     */
    public void handleGlispaAdChoiceClick(View view) {
        if (loadFinishedListener != null) {
            loadFinishedListener.onAdClicked();
        }
        // The package is sent as an empty string and the id as "-1", whereas the appnext and
        // mobvista reports send the ad's own package and id.
        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-widget_rank",
                "19",glispaAssets.getTitle(), "", "-1", "glispa","-1"));
        glispaAd.registerAdChoiceViewForClick(view);
    }

    /**
     * Adds the primary view of inmobiNative at width 75. Needs loadInmobiAds to have run first.
     */
    public void addInmobiView(ViewGroup parent,View convertView){
        parent.addView(inmobiNative.getPrimaryViewOfWidth(convertView, parent, 75));
    }

    /**
     * The listener is told before the report, then inmobiNative opens the landing page. Needs
     * loadInmobiAds to have run first.
     */
    public void reportInmobiClick(View view) {
        if (loadFinishedListener != null) {
            loadFinishedListener.onAdClicked();
        }
        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-widget_rank",
                "19",inmobiNative.getAdTitle(), "", "-1", "inmobi","-1"));
        // report the click and open the landing page
        inmobiNative.reportAdClickAndOpenLandingPage();
    }

    public void registerFacebookView(View view, String title) {
        if (facebookAdsByTitle != null && facebookAdsByTitle.size() > 0) {
            final com.facebook.ads.NativeAd ad = facebookAdsByTitle.get(title);
            if (ad != null) {
                // Each call sets a new listener on the ad, so the click report uses the title of
                // the ad found for this call.
                ad.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(com.facebook.ads.Ad source, com.facebook.ads.AdError error) {
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad source) {
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad source) {
                        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-widget_rank","19",
                                ad.getAdTitle(), "com.lorretra.facebook", ad.getId(), "facebook","-1"));
                        if (loadFinishedListener != null) {
                            loadFinishedListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad source) {
                    }
                });
                ad.registerViewForInteraction(view);
            }
        }
    }

    /**
     * Needs mobvistaHandler from loadMobvistaAds. Unknown names do nothing.
     */
    public void registerMobvistaView(View view, String name, String type) {
        if (mobvistaCampaigns != null && mobvistaCampaigns.size() > 0) {
            Campaign ad = mobvistaCampaigns.get(name);
            if (ad != null) {
                mobvistaHandler.registerView(view, ad);
            }
        }
    }


    /**
     * Runs only when the market list is non-empty; builds one item per app on a new thread.
     */
    private void loadLorretraAds(final List<AppBean.AppInfo> lists) {
        if (lists != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    ArrayList<AdModels.AdItem> tempAds = new ArrayList<>();

                    for (int i = 0; i < lists.size(); i++) {
                        AdModels.AdItem appItem = new AdModels.AdItem();

                        appItem.setName(lists.get(i).getName());
                        appItem.setDownloadUrl(lists.get(i).getDownloadUrl());
                        appItem.setPackageName(lists.get(i).getPackageName());
                        appItem.setIconUrl(lists.get(i).getIconUrl());
                        // displayTime is read from AdManager when the item is built and stored as
                        // a string, so later changes do not reach items already built.
                        appItem.setDisplayTime(String.valueOf(AdManager.displayTime));
                        appItem.setFrom(lists.get(i).getFrom());
                        // Each icon bitmap is loaded inside this worker thread, one per app,
                        // before the merge.
                        Bitmap iconBitmap = MarketRequests.loadRoundedIcon(lists.get(i).getIconUrl());
                        appItem.setIconBitmap(iconBitmap);
                        appItem.setChannel("lorretra");
                        // Only market items carry a real id; every network item gets "-1".
                        appItem.setId(lists.get(i).getId());

                        tempAds.add(appItem);
                    }

                    // The items are built outside the lock; the list is refilled and merged under
                    // it.
                    synchronized (SearchAdManager.class) {
                        // Clearing and refilling, rather than assigning a new list, keeps the same
                        // static list object for mergeAds.
                        lorretraAds.clear();
                        lorretraAds.addAll(tempAds);
                        mergeAds();
                    }

                    if (loadFinishedListener != null) {
                        loadFinishedListener.onDataLoaded();
                    }
                }
            }).start();
        }
    }

    private void handleAppnextAds(final ArrayList<AppnextAd> ads) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Items are collected in tempAds and added to appnextAds in one step, together
                // with the merge, under the class lock.
                ArrayList<AdModels.AdItem> tempAds = new ArrayList<>();
                for (int i = 0; i < ads.size(); i++) {
                    AdModels.AdItem appItem = new AdModels.AdItem();
                    appItem.setName(ads.get(i).getAdTitle());
                    appItem.setPackageName(ads.get(i).getAdPackage());
                    appItem.setIconUrl(ads.get(i).getImageURL());
                    appItem.setDisplayTime(String.valueOf(AdManager.displayTime));
                    // loadRoundedIcon returns the Bitmap itself, so the icons load one after
                    // another; with 20 ads, the merge waits for all 20 loads.
                    Bitmap iconBitmap = MarketRequests.loadRoundedIcon(ads.get(i).getImageURL());
                    appItem.setIconBitmap(iconBitmap);
                    // Only appnext items carry a category.
                    appItem.setCategory(ads.get(i).getCategories());
                    appItem.setId("-1");
                    appItem.setChannel("appnext");
                    // The ad is stored under its title, which is also the item name, so
                    // reportAppnextClick and reportAppnextImpression look it up by the displayed
                    // name. A later ad with the same title replaces the earlier one.
                    appnextAdsByTitle.put(ads.get(i).getAdTitle(), ads.get(i));
                    tempAds.add(appItem);
                }

                synchronized (SearchAdManager.class) {
                    appnextAds.clear();
                    appnextAds.addAll(tempAds);
                    mergeAds();
                }

            }
        }).start();
    }

    private void handleMobvistaCampaigns(final List<Campaign> campaigns) {
        if (campaigns != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    ArrayList<AdModels.AdItem> tempAds = new ArrayList<>();

                    for (int i = 0; i < campaigns.size(); i++) {
                        AdModels.AdItem appItem = new AdModels.AdItem();
                        appItem.setName(campaigns.get(i).getAppName());
                        appItem.setPackageName(campaigns.get(i).getPackageName());
                        appItem.setIconUrl(campaigns.get(i).getIconUrl());
                        appItem.setDisplayTime(String.valueOf(AdManager.displayTime));
                        Bitmap iconBitmap = MarketRequests.loadRoundedIcon(campaigns.get(i).getIconUrl());
                        appItem.setIconBitmap(iconBitmap);
                        appItem.setId("-1");
                        // No "from" value is set for mobvista or appnext items, unlike the
                        // facebook, glispa, inmobi and market items.
                        appItem.setChannel("mobvista");

                        // Keyed by app name, the same value used as the item name, so
                        // registerMobvistaView must be given the displayed name.
                        mobvistaCampaigns.put(campaigns.get(i).getAppName(), campaigns.get(i));
                        tempAds.add(appItem);
                    }

                    synchronized (SearchAdManager.class) {
                        mobvistaAds.clear();
                        mobvistaAds.addAll(tempAds);
                        mergeAds();
                    }
                }
            }).start();
        }
    }

    private void handleFacebookAds(final NativeAdsManager nativeAdsManager) {
        // The ads are taken from nativeAdsManager on the calling thread before the worker starts.
        // The worker only touches the copied list.
        final ArrayList<com.facebook.ads.NativeAd> facebookArrayList = new ArrayList<>();
        if (nativeAdsManager != null) {
            for (int i = 0; i < nativeAdsManager.getUniqueNativeAdCount(); i++) {
                facebookArrayList.add(nativeAdsManager.nextNativeAd());
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<AdModels.AdItem> tempAds = new ArrayList<>();
                    for (int i = 0; i < facebookArrayList.size(); i++) {
                        AdModels.AdItem appItem = new AdModels.AdItem();
                        appItem.setName(facebookArrayList.get(i).getAdTitle());
                        appItem.setIconUrl(facebookArrayList.get(i).getAdIcon().getUrl());
                        // Every facebook item gets the fixed package "com.lorretra.facebook",
                        // which the facebook click report also sends.
                        appItem.setPackageName("com.lorretra.facebook");
                        appItem.setDisplayTime(String.valueOf(AdManager.displayTime));
                        Bitmap iconBitmap = MarketRequests.loadRoundedIcon(facebookArrayList.get(i).getAdIcon().getUrl());
                        appItem.setIconBitmap(iconBitmap);
                        appItem.setFrom("facebook");
                        appItem.setId("-1");
                        appItem.setChannel("facebook");
                        // The key and the item name come from the same call, so
                        // registerFacebookView must be given the item name.
                        facebookAdsByTitle.put(facebookArrayList.get(i).getAdTitle(), facebookArrayList.get(i));
                        tempAds.add(appItem);
                    }

                    synchronized (SearchAdManager.class) {
                        facebookAds.clear();
                        facebookAds.addAll(tempAds);
                        mergeAds();
                    }
                }
            }).start();

        }
    }

    private void loadInmobiAds() {
        // The placement id must be a decimal long, or Long.parseLong throws NumberFormatException.
        inmobiNative = new InMobiNative(Launcher.getInstance().getApplicationContext(), Long.parseLong(AdConfig.searchInmobiId),
                inmobiListener);
        // The result arrives in inmobiListener, whose single reused item is the only inmobi entry.
        inmobiNative.load();
    }


    /**
     * Like glispa, one reused item is rewritten on a new thread under the class lock, then merged.
     */
    private InMobiNative.NativeAdListener inmobiListener = new InMobiNative.NativeAdListener() {
        @Override
        public void onAdLoadSucceeded(final InMobiNative inMobiNative) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (SearchAdManager.class) {
                        if (inmobiItem == null) {
                            inmobiItem = new AdModels.AdItem();
                        }
                        inmobiItem.setChannel("inmobi");
                        inmobiItem.setId("-1");
                        inmobiItem.setFrom("inmobi");
                        // The title is the name that the blacklist and pinned passes of mergeAds
                        // compare against.
                        inmobiItem.setName(inMobiNative.getAdTitle());
                        String adContent = null;
                        // Without custom content the icon fields are left as they were, which on
                        // the reused item means the previous ad's icon.
                        if (inMobiNative.getCustomAdContent() != null) {
                            JSONObject jsonObject = inMobiNative.getCustomAdContent();
                            try {
                                // Reads screenshots.url from the custom content. If either key is
                                // missing, the JSONException drops inmobiItem and nothing is
                                // merged for this load.
                                adContent = jsonObject.getJSONObject("screenshots").getString("url");

                            } catch (JSONException e) {
                                inmobiItem = null;
                                return;
                            }

                            // The screenshot is downloaded while the class lock is held, so every
                            // other source's merge waits for it.
                            if (adContent != null) {
                                // The screenshot is loaded at 600 by 314, unlike the rounded icons
                                // of the other sources.
                                Bitmap iconBitmap = MarketRequests.loadIconBitmapSized(adContent, 600, 314);
                                inmobiItem.setIconBitmap(iconBitmap);
                                inmobiItem.setIconUrl(adContent);
                            }
                        }
                        inmobiItem.setPackageName("-1");
                        // The rating is set on every success, so unlike glispa it never keeps the
                        // previous ad's value.
                        inmobiItem.setRating(inMobiNative.getAdRating());

                        mergeAds();
                    }

                }
            }).start();
        }

        // A failed load changes nothing, so the previous inmobi item, if any, stays in the next
        // merge.
        @Override
        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
        }

        @Override
        public void onAdClicked(InMobiNative inMobiNative) {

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
        public void onMediaPlaybackComplete(InMobiNative inMobiNative) {

        }

        @Override
        public void onAdStatusChanged(InMobiNative inMobiNative) {
        }
    };
}
