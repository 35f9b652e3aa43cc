// Stand-in for the Mobvista native ad handler: loads the "mobvista" ads of the market stand-in.
package com.mobvista.msdk.out;

import android.content.Context;
import android.view.View;

import com.lorretra.stubs.NetworkAds;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {

    private final Map<String, Object> properties;
    private final Context context;
    private NativeListener.NativeAdListener listener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
        this.context = context;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Object num = properties.get("ad_num");
        NetworkAds.load("mobvista", num instanceof Integer ? (Integer) num : 0, new NetworkAds.Callback() {
            @Override
            public void onLoaded(List<JSONObject> ads) {
                List<Campaign> campaigns = new ArrayList<>();
                for (JSONObject ad : ads) {
                    campaigns.add(new Campaign(ad));
                }
                if (listener != null) {
                    listener.onAdLoaded(campaigns, 0);
                }
            }

            @Override
            public void onError(String message) {
                if (listener != null) {
                    listener.onAdLoadError(message);
                }
            }
        });
    }

    /** A click on the view tells the listener and opens the campaign's click URL. */
    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(campaign);
                }
                NetworkAds.open(context, campaign.getClickUrl());
            }
        });
    }
}
