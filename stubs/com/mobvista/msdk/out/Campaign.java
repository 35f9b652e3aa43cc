// Stand-in for the Mobvista SDK's campaign: one entry of the market stand-in's "mobvista" ads.
package com.mobvista.msdk.out;

import org.json.JSONObject;

public class Campaign {

    private final JSONObject ad;

    Campaign(JSONObject ad) {
        this.ad = ad;
    }

    public String getAppName() {
        return ad.optString("name");
    }

    public String getPackageName() {
        return ad.optString("packageName");
    }

    public String getIconUrl() {
        return ad.optString("iconUrl");
    }

    public String getImageUrl() {
        return ad.optString("imageUrl", ad.optString("iconUrl"));
    }

    public String getId() {
        return ad.optString("id", ad.optString("packageName"));
    }

    public String getAppDesc() {
        return ad.optString("description");
    }

    /** 1 = the network's own ad (3 and 6 are ads it mediates). */
    public int getType() {
        return ad.optInt("type", 1);
    }

    public double getRating() {
        return ad.optDouble("rating", 0);
    }

    String getClickUrl() {
        return ad.optString("clickUrl");
    }
}
