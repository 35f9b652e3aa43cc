// Stand-in for Facebook Audience Network's native ad: one entry of the market stand-in's "facebook" ads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import com.lorretra.stubs.NetworkAds;

import org.json.JSONObject;

public class NativeAd implements Ad {

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Rating {
        private final double value;

        Rating(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }

    private final Context context;
    private final JSONObject ad;
    private AdListener listener;

    NativeAd(Context context, JSONObject ad) {
        this.context = context;
        this.ad = ad;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** A click on the view tells the listener and opens the ad's click URL. */
    public void registerViewForInteraction(View view) {
        // Only clicks are wired up here, and onLoggingImpression is never called, unlike Audience
        // Network, which reports an impression once the registered view is seen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
                NetworkAds.open(context, ad.optString("clickUrl"));
            }
        });
    }

    public String getAdTitle() {
        return ad.optString("name");
    }

    public String getAdBody() {
        return ad.optString("description");
    }

    public String getId() {
        return ad.optString("id", ad.optString("packageName"));
    }

    public Image getAdIcon() {
        return new Image(ad.optString("iconUrl"));
    }

    public Image getAdCoverImage() {
        return new Image(ad.optString("imageUrl", ad.optString("iconUrl")));
    }

    public Rating getAdStarRating() {
        return new Rating(ad.optDouble("rating", 0));
    }
}
