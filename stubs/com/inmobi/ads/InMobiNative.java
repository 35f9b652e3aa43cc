// Stand-in for InMobi's native ad: loads the first of the market stand-in's "inmobi" ads.
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorretra.stubs.NetworkAds;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class InMobiNative {

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdFullScreenDismissed(InMobiNative ad);

        void onAdFullScreenWillDisplay(InMobiNative ad);

        void onAdFullScreenDisplayed(InMobiNative ad);

        void onUserWillLeaveApplication(InMobiNative ad);

        void onAdImpressed(InMobiNative ad);

        void onAdClicked(InMobiNative ad);

        void onMediaPlaybackComplete(InMobiNative ad);

        void onAdStatusChanged(InMobiNative ad);
    }

    private final Context context;
    private final NativeAdListener listener;
    private JSONObject ad = new JSONObject();

    /**
     * placementId is ignored in this stub, whereas InMobi uses it to choose which ads to load.
     */
    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        NetworkAds.load("inmobi", 1, new NetworkAds.Callback() {
            @Override
            public void onLoaded(List<JSONObject> ads) {
                ad = ads.get(0);
                listener.onAdLoadSucceeded(InMobiNative.this);
            }

            @Override
            public void onError(String message) {
                listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(message));
            }
        });
    }

    public String getAdTitle() {
        return ad.optString("name");
    }

    public String getAdDescription() {
        return ad.optString("description");
    }

    /** The ad's custom content; its screenshot is the ad's image. */
    public JSONObject getCustomAdContent() {
        try {
            return new JSONObject().put("screenshots",
                    new JSONObject().put("url", ad.optString("imageUrl", ad.optString("iconUrl"))));
        } catch (JSONException e) {
            return null;
        }
    }

    public float getAdRating() {
        return (float) ad.optDouble("rating", 0);
    }

    /** The ad's main view: its title, the given width wide. */
    public View getPrimaryViewOfWidth(View convertView, ViewGroup parent, int width) {
        // convertView and parent are ignored, and a new view is built on every call, whereas
        // InMobi reuses convertView when it can.
        TextView view = new TextView(context);
        view.setText(getAdTitle());
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The impression is reported as soon as the view is built, whether or not it is ever
        // shown.
        listener.onAdImpressed(this);
        return view;
    }

    public void reportAdClickAndOpenLandingPage() {
        listener.onAdClicked(this);
        NetworkAds.open(context, ad.optString("clickUrl"));
    }
}
