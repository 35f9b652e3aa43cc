/*
 * Fetches mediation commands for an ad unit. When the storage holds no valid handshake, it first
 * runs a HandshakeCall inside checkAvailability, and a failed handshake aborts the mediation call.
 * A request cooldown in the storage then stops the call with a ServerException before anything is
 * sent. The URL comes from Endpoints, and the body is parsed into a MediationResponse.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.MediationResponse;
import com.belbelix.sdk.network.parsers.ResponseParsingException;

import java.io.IOException;
import java.util.Set;

/**
 * Asks the ad unit's endpoint for its mediation commands, after a handshake when the ad unit has
 * none yet.
 */
public class MediationCall extends HandshakeRequest<MediationResponse> {

    private final HandshakeCall handshakeCall;

    public MediationCall(@NonNull String adUnitId, @NonNull Set<String> adapters, @NonNull AdType adType,
                         @NonNull AdUnitStorage storage, @NonNull HttpClient httpClient) {
        super(adUnitId, adapters, adType, storage, httpClient);
        // Built once with the same unit, adapters, type, storage and client, so the two calls
        // share state through the storage.
        handshakeCall = new HandshakeCall(adUnitId, adapters, adType, storage, httpClient);
    }

    @Override
    protected void checkAvailability(Context context) throws IOException {
        if (!adUnitStorage.hasValidHandshake()) {
            // Its IOException propagates, so the mediation request is not sent when the handshake
            // fails.
            handshakeCall.execute(context);
        }
        // Checked after the handshake step, so it reads whatever storage state that step leaves.
        if (adUnitStorage.isRequestTimeout()) {
            throw new ServerException("Request cooldown for <" + adUnitId + ">");
        }
    }

    @Override
    protected String getUrl(@NonNull Context context) {
        return Endpoints.mediationUrl(adUnitId);
    }

    @NonNull
    @Override
    protected MediationResponse parseResponse(@NonNull String response) throws ResponseParsingException {
        // The cast relies on this parser returning a MediationResponse.
        return (MediationResponse) new MediationResponse.Parser(response).parse();
    }
}
