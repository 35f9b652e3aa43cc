// Stand-in for the Appnext SDK's ad: one entry of the market stand-in's "appnext" ads.
package com.appnext.appnextsdk.API;

import org.json.JSONObject;

public class AppnextAd {

    private final JSONObject ad;
    private final int idx;

    AppnextAd(JSONObject ad, int idx) {
        this.ad = ad;
        this.idx = idx;
    }

    public String getAdTitle() {
        return ad.optString("name");
    }

    public String getAdPackage() {
        return ad.optString("packageName");
    }

    public String getImageURL() {
        return ad.optString("iconUrl");
    }

    public String getWideImageURL() {
        return ad.optString("imageUrl", ad.optString("iconUrl"));
    }

    public String getCategories() {
        return ad.optString("category");
    }

    public String getIdx() {
        return String.valueOf(idx);
    }

    public String getStoreRating() {
        return ad.optString("rating", "0");
    }

    public String getAdDescription() {
        return ad.optString("description");
    }

    String getClickUrl() {
        return ad.optString("clickUrl");
    }
}
