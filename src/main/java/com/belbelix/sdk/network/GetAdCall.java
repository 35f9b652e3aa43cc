/*
 * Builds the GetAd API call for one ad unit on top of HandshakeRequest. It extends the inherited
 * parameters with a placement description, the request data and the mediation token, plus a
 * TEST_MODE flag when test mode is on. The reply is parsed as a GetAdResponse. The same
 * mediationToken is used twice: it is sent in the request body and it is handed to the parser.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.GetAdResponse;
import com.belbelix.sdk.network.parsers.Response;
import com.belbelix.sdk.network.parsers.ResponseParsingException;

import java.util.Collections;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a GetAd call to API.
 */
public class GetAdCall extends HandshakeRequest {

    private final String mediationToken;
    private final String requestData;
    /**
     * Used only inside the adPlace value; unlike the handshake's adPlace, this one also takes the
     * context and the banner size.
     */
    @NonNull private final BannerSize bannerSize;

    public GetAdCall(@NonNull String adUnitId,
                     @NonNull Set<String> availableAdapters,
                     @NonNull AdType adType,
                     @NonNull BannerSize bannerSize,
                     @NonNull String mediationToken,
                     @Nullable String requestData,
                     @NonNull AdUnitStorage adUnitStorage,
                     @NonNull HttpClient httpClient) {
        super(adUnitId, availableAdapters, adType, adUnitStorage, httpClient);
        this.bannerSize = bannerSize;
        this.mediationToken = mediationToken;
        this.requestData = requestData;
    }

    @Override protected String buildUrl(Context context) {
        return Endpoints.getAdUrl(adUnitId);
    }

    @NonNull @Override
    protected JSONObject buildParams(Context context) throws JSONException {
        // requestData may be null; with org.json, putting a null value removes the key instead of
        // writing a JSON null, so the field is then left out.
        final JSONObject params = super.buildParams(context)
                .put("adPlace", AdPlaceFormatter.format(context, adUnitId, bannerSize, adType))
                .put("requestData", requestData)
                .put("mediationToken", mediationToken);

        // In test mode a "parameters" array holding the single entry "TEST_MODE" is added;
        // otherwise the key is absent.
        if (Belbelix.isTestMode()) {
            params.put("parameters", new JSONArray(Collections.singletonList("TEST_MODE")));
        }
        return params;
    }

    @NonNull @Override
    protected Response parseResponse(@NonNull String response) throws ResponseParsingException {
        return parseGetAd(response);
    }

    @NonNull
    protected GetAdResponse parseGetAd(@NonNull String response) throws ResponseParsingException {
        // The parser is given the token this call sent, and its generic result is cast to
        // GetAdResponse.
        return (GetAdResponse) new GetAdResponse.Parser(response)
                .withToken(mediationToken)
                .parse();
    }
}
