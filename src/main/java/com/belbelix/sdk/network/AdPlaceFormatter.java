/*
 * Builds the JSON objects that name an ad place in a request: the ad unit id and the ad type's
 * enum name, plus the banner size's enum name for banners.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.Nullable;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request values that name the ad place.
 */
final class AdPlaceFormatter {

    private AdPlaceFormatter() {
    }

    static JSONObject format(String adUnitId, AdType adType) throws JSONException {
        // Example: unit "u1" gives an object with "id" set to "u1" and "type" set to the enum
        // constant's name.
        return new JSONObject().put("id", adUnitId).put("type", adType.name());
    }

    static JSONObject formatAdPlace(String adUnitId, AdType adType) throws JSONException {
        return format(adUnitId, adType);
    }

    static JSONObject format(Context context, String adUnitId, BannerSize bannerSize, AdType adType)
            throws JSONException {
        // The size is put on the object that format returns, so the result has three keys.
        return format(adUnitId, adType).put("size", bannerSize.name());
    }

    @Nullable
    static Object formatHandshake(@Nullable String handshakeKey) {
        // Returns the key unchanged, null included.
        return handshakeKey;
    }
}
