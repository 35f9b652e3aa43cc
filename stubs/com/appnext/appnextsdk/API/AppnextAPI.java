// Stand-in for the Appnext SDK's native ads API: loads the "appnext" ads of the market stand-in.
package com.appnext.appnextsdk.API;

import android.content.Context;

import com.lorretra.stubs.NetworkAds;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppnextAPI {

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);

        void onError(String error);
    }

    private final Context context;
    private AppnextAdListener listener;

    /**
     * placementId is ignored in this stub, whereas the Appnext SDK loads ads for that placement.
     */
    public AppnextAPI(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(AppnextAdRequest request) {
        NetworkAds.load("appnext", request.getCount(), new NetworkAds.Callback() {
            @Override
            public void onLoaded(List<JSONObject> ads) {
                ArrayList<AppnextAd> list = new ArrayList<>();
                for (int i = 0; i < ads.size(); i++) {
                    list.add(new AppnextAd(ads.get(i), i));
                }
                if (listener != null) {
                    listener.onAdsLoaded(list);
                }
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });
    }

    public void adClicked(AppnextAd ad) {
        NetworkAds.open(context, ad.getClickUrl());
    }

    /**
     * This method is empty here, so no impression is reported, unlike Appnext, which reports one.
     */
    public void adImpression(AppnextAd ad) {
    }
}
