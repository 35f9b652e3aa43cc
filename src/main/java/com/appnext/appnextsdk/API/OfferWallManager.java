/*
 * Fetches offer-wall ads through a lazily created singleton. `load` stores the latest
 * `AppnextAdRequest` in a shared field, which `buildUrl` later reads, so `load` has to run before
 * a URL is built. Cached ads that are still valid, and ads loaded fresh through `onAdsLoaded`,
 * both go through `deliverAds`. That method drops blocked banners, adds back the apps matching
 * banners chosen by `BannerManager`, and writes the result into the cache entry. `isValidAd` keeps
 * ads only when the app's installed state fits the campaign goal.
 */
package com.appnext.appnextsdk.API;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.appnext.core.AdBase;
import com.appnext.core.AdData;
import com.appnext.core.AdFetcher;
import com.appnext.core.AdSession;
import com.appnext.core.CacheEntry;
import com.appnext.core.DeviceUtils;

import java.util.ArrayList;
import java.util.Random;

public class OfferWallManager extends AdFetcher {
    private final int adCount = 50;
    /**
     * Replaced on every `load` call and shared by all callers of the singleton, so the most recent
     * request's category, postback and video limits go into the next URL.
     */
    AppnextAdRequest adRequest;
    private static OfferWallManager instance;

    private OfferWallManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OfferWallManager getInstance() {
        if (instance == null)
            instance = new OfferWallManager();
        return instance;
    }

    @Override
    protected String buildUrl(Context context, AdSession request, String url, ArrayList<Pair<String, String>> params) {

        // The incoming `url` argument becomes the `id` query value rather than the base address,
        // and the random `rnd` value makes each built URL differ.
        url = "https://api.offers.example/offerWallApi.aspx?ext=t" +
                "&type=json" +
                "&igroup=sdk" +
                "&m=1" +
                "&osid=100" +
                "&auid=" + request.getAUID() +
                "&pimp=1" +
                "&id=" + url +
                "&cnt=" + adCount +
                "&vid=" + request.getVID() +
                "&tid=" + request.getTID() +
                "&cat=" + adRequest.getCategory() +
                "&pbk=" + adRequest.getPostback() +

                "&vidmin=" + adRequest.getMinVideoLength() +
                "&vidmax=" + adRequest.getMaxVideoLength() +

                "&did=" + DeviceUtils.getDeviceId(context) +
                "&devn=" + DeviceUtils.getDeviceName() +
                "&dosv=" + android.os.Build.VERSION.SDK_INT +
                "&dct=" + DeviceUtils.getConnectionType(DeviceUtils.getNetworkInfo(context)) +
                "&packageId=" + context.getPackageName() +
                "&lang=" + DeviceUtils.getLanguage() +
                "&dcc=" + DeviceUtils.getCountryCode(context) +
                "&rnd=" + new Random().nextInt();
        return url;
    }

    /**
     * start load the ads
     *
     * @param context current context
     * @param request The AdSession with current request parameters
     * @param url     The id to load the ads by
     * @param cb      The callback that should get the answer back
     */
    public void load(final Context context, final AdSession request, final String url, AdLoadCallback cb, AppnextAdRequest adRequest) {
        this.adRequest = adRequest;
        // When the cache entry is still valid and `cb` is non-null, the cached ads are filtered
        // and stored back before `super.load` runs; `cb` is not invoked here.
        if (isCacheValid(request)) {
            if (cb != null) {
                ArrayList<AdData> apps = (ArrayList<AdData>) getCache().get(request).getData();
                deliverAds(request, apps);
            }
        }
        super.load(context, request, url, cb);
    }

    @Override
    protected void onAdsLoaded(Context context, AdSession req, CacheEntry cache) throws Exception {
        ArrayList<AdData> apps = (ArrayList<AdData>) cache.getData();
        deliverAds(req, apps);
    }

    @Override
    protected boolean isValidAd(Context context, AdBase apb) {
        // Ads whose goal is neither "new" nor "existing" fall through and count as valid. For
        // example, goal "new" with the package already installed returns false.
        AppnextAd ad = new AppnextAd((AdData) apb);
        // "new" campaigns target users without the app, "existing" ones users who have it
        if (ad.getCampaignGoal().equals("new")) {
            if (DeviceUtils.isAppInstalled(context, ad.getAdPackage())) {
                return false;
            }
        }
        if (ad.getCampaignGoal().equals("existing")) {
            if (!DeviceUtils.isAppInstalled(context, ad.getAdPackage())) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onRequestFinished(AdSession req, String json, String url) {
    }

    /**
     * check if there are locally available ads for this request.<br>
     * available means loaded less than ten minutes ago
     *
     * @param req the request to check
     * @return true if there are local available ads
     */
    @Override
    protected boolean isCacheValid(AdSession req) {
        // An entry counts only if it exists, its timestamp is under 600000 ms (ten minutes) old,
        // its state equals 2, and its data is non-null. A timestamp of 1,000,000 stays valid while
        // the clock reads below 1,600,000.
        return getCache() != null && getCache().containsKey(req) && (getCache().get(req).getTimestamp() + 600000L > System.currentTimeMillis()) && getCache().get(req).getState() == 2 && getCache().get(req).getData() != null;
    }

    @Override
    protected <T> void parseItem(String json, AdSession req, T cur) {
    }

    private void deliverAds(AdSession req, ArrayList<AdData> apps) {
        ArrayList ads = new ArrayList();
        for (AdData appData : apps) {
            if (!isBannerBlocked(appData.getBannerID())) {
                ads.add(new AppnextAd(appData));
            }
        }

        // When every app is blocked, `BannerManager` is reset and the cache data is left
        // unchanged.
        if (ads.size() == 0) {
            BannerManager.getInstance().reset();
        } else {
            // `getBanners` receives the full list, blocked apps included. If apps are A (allowed)
            // and B (blocked) and B's banner is returned, the stored list becomes [A, B].
            for (BannerManager.BannerInfo bInfo : BannerManager.getInstance().getBanners(apps)) {
                for (AdData info : apps) {
                    if (bInfo.banner.equals(info.getBannerID())) {
                        ads.add(new AppnextAd(info));
                    }
                }
            }
            // This assumes the cache already holds an entry for `req`.
            getCache().get(req).setData(ads, false);
        }
    }

    /**
     * Delegates to the `BannerManager` singleton; being protected, subclasses can override the
     * blocking rule.
     */
    protected boolean isBannerBlocked(String id) {
        return BannerManager.getInstance().isBlocked(id);
    }

    protected void clearBanner(String id) {
        BannerManager.getInstance().clearBanner(id);
    }
}
