/*
 * Reports that a video finished playing for one ad unit and network, and parses the reply into a
 * VideoCompletedResponse. The shorter constructor resolves the ad unit's storage and delegates to
 * the full one. fetchResponse runs the request synchronously on the calling thread.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.parsers.ResponseParsingException;
import com.belbelix.sdk.network.parsers.VideoCompletedResponse;

import java.io.IOException;
import java.util.Set;

class VideoCompletedRequest extends AdNetworkRequest<VideoCompletedResponse> {

    VideoCompletedRequest(@NonNull String adUnitId, @NonNull Set<String> adapters, @NonNull AdType adType,
                          @NonNull String mediationToken, @NonNull String adNetworkId,
                          @NonNull HttpClient httpClient) {

        // Storage is obtained from AdUnitStorage for the same ad unit id and type that the request
        // carries.
        this(adUnitId, adapters, adType, mediationToken, adNetworkId, AdUnitStorage.getInstance(adUnitId, adType), httpClient);
    }

    VideoCompletedRequest(@NonNull String adUnitId, @NonNull Set adapters, @NonNull AdType adType,
                          @NonNull String mediationToken, @NonNull String adNetworkId, @NonNull AdUnitStorage storage,
                          @NonNull HttpClient httpClient) {

        super(adUnitId, adapters, adType, mediationToken, adNetworkId, storage, httpClient);
    }

    public VideoCompletedResponse fetchResponse(@NonNull Context context) throws IOException {
        // This blocks for the whole exchange, and network or parsing failures surface as
        // IOException.
        return super.execute(context);
    }

    @NonNull
    @Override
    protected String getUrl(@NonNull Context context) {
        // The URL is the ad unit's stored endpoint with "videoCompleted" appended, or null when no
        // endpoint is stored.
        return Endpoints.videoCompletedUrl(adUnitId);
    }

    @NonNull
    @Override
    protected VideoCompletedResponse parseResponse(@NonNull String jsonString) throws ResponseParsingException {
        // Uses the parser nested in VideoCompletedResponse to turn the body text into the typed
        // response.
        return new VideoCompletedResponse.VideoCompletedResponseParser(jsonString).parse();
    }
}
