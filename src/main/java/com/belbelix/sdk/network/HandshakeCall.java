/*
 * Performs the handshake for one ad unit. The URL is built from the ad unit id and the device id.
 * The call is refused while the storage is in do-not-disturb. The reply is parsed into an
 * EndpointResponse and applied in three steps: the endpoint is registered for this ad unit in the
 * shared EndpointMap, the remote logger settings are updated, and any returned settings are
 * written into adUnitStorage. Other code, such as DynamicLayoutTemplateLoadable, reads that
 * storage after calling execute.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.base.EndpointMap;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.device.StaticDeviceData;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.EndpointResponse;
import com.belbelix.sdk.network.parsers.Response;
import com.belbelix.sdk.network.parsers.ResponseParsingException;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a Handshake call to API.
 */
public class HandshakeCall extends BaseAdRequest {

    public HandshakeCall(@NonNull String adUnitId,
                         @NonNull Set<String> availableAdapters,
                         @NonNull AdType adType,
                         @NonNull AdUnitStorage adUnitStorage,
                         @NonNull HttpClient httpClient) {
        super(adUnitId, availableAdapters, adType, adUnitStorage, httpClient);
    }

    @Override protected String buildUrl(Context context) {
        // The device id comes from the StaticDeviceData singleton and is part of the URL, not of
        // the body.
        final String deviceId = StaticDeviceData.getInstance(context).getDeviceId().id;
        return Endpoints.handshakeUrl(adUnitId, deviceId);
    }

    @NonNull @Override
    protected JSONObject buildParams(Context context) throws JSONException {
        // Here adPlace is built from the id and ad type only, without a context or banner size.
        return super.buildParams(context)
                .put("adPlace", AdPlaceFormatter.format(adUnitId, adType));
    }

    @Override
    protected void checkAvailability(Context context) throws IOException {
        // Aborts with ServerException before any request is made while the stored do-not-disturb
        // state is set.
        if (adUnitStorage.isDoNotDisturb()) {
            throw new ServerException("DoNotDisturb for <" + adUnitId + ">");
        }
    }

    @NonNull @Override protected EndpointResponse parseResponse(@NonNull String response) throws ResponseParsingException {
        return parseHandshake(response);
    }

    @Override
    protected void onResponse(@NonNull Context context, @NonNull Response response) {
        // The cast holds because parseResponse in this class always produces an EndpointResponse.
        applyResponse(context, (EndpointResponse) response);
    }

    @NonNull
    protected EndpointResponse parseHandshake(@NonNull String response) throws ResponseParsingException {
        return (EndpointResponse) new EndpointResponse.Parser(response).parse();
    }

    protected void applyResponse(@NonNull Context context, @NonNull EndpointResponse response) {
        EndpointMap.getInstance().putEndpoint(adUnitId, response.getEndpoint());
        // The application context, not the caller's context, is handed to the logger settings.
        Logger.setSettings(context.getApplicationContext(), response.getRemoteLoggerSettings());

        // A reply without settings leaves the previously stored settings untouched.
        if (response.settings != null) {
            adUnitStorage.set(response.settings);
        }
    }
}
