// Stand-in for Facebook Audience Network's native ads manager: loads the "facebook" ads of the market stand-in.
package com.facebook.ads;

import android.content.Context;

import com.lorretra.stubs.NetworkAds;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final Context context;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;
    private Listener listener;

    /**
     * placementId is ignored in this stub, whereas Audience Network loads the ads of that
     * placement.
     */
    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        NetworkAds.load("facebook", count, new NetworkAds.Callback() {
            @Override
            public void onLoaded(List<JSONObject> loaded) {
                ads.clear();
                next = 0;
                for (JSONObject ad : loaded) {
                    ads.add(new NativeAd(context, ad));
                }
                if (listener != null) {
                    listener.onAdsLoaded();
                }
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onAdError(new AdError(message));
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /** The loaded ads in turn, starting again after the last; null before a load. */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(next++ % ads.size());
    }
}
