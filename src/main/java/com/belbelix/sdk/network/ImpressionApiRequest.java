package com.belbelix.sdk.network;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.Latency;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;
import java.util.Set;

/**
 * Represents an impression request.
 */
public class ImpressionApiRequest extends AbstractPayloadRequest<ImpressionApiRequest, ImpressionApiRequest.ImpressionPayload>
        implements Parcelable {

    /**
     * Android looks up the Parcelable creator through a public static field named CREATOR, so the
     * name must stay.
     */
    @SuppressWarnings("unused")
    public static final ImpressionCreator CREATOR = new ImpressionCreator();

    /**
     * Default constructor.
     */
    public ImpressionApiRequest() {
    }

    /**
     * Used only by ImpressionCreator. Field reading happens in the superclass constructors, in
     * their write order.
     */
    private ImpressionApiRequest(Parcel in) {
        super(in);
    }

    @NonNull @Override ImpressionApiRequest self() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields of its own, so the parcel layout is decided entirely by the superclasses.
        super.writeToParcel(dest, flags);
    }

    /**
     * Instantiate an {@link Payload} instance given the parameters
     *
     * @param adUnitId          the ad unit id
     * @param availableAdapters the available mediation adapters
     * @param adType            ad type
     * @param token             mediation token
     * @param adNetworkId       ad network id
     * @param latency           latencies
     * @return payload object
     */
    @NonNull
    protected ImpressionPayload newPayload(String adUnitId, Set<String> availableAdapters, AdType adType, String token,
                                           String adNetworkId, @NonNull Latency latency) {

        // latency must not be null. It is passed through unchanged into the payload.
        return new ImpressionPayload(adUnitId, availableAdapters, adType, token, adNetworkId, latency);
    }

    /**
     * Execute the impression API request, given the provided dependencies
     *
     * @param context    a context
     * @param httpClient an http client that will execute this request
     * @throws IOException the {@link IOException} that will be thrown if the request can't be completed
     */
    @Override
    public void execute(Context context, HttpClient httpClient) throws IOException {
        // A null payload means a required field was missing. The impression is then dropped
        // without an exception.
        ImpressionPayload payload = buildPayload();
        if (payload != null) {
            new ImpressionRequest(payload.adUnitId, payload.availableAdapters, payload.adType,
                    payload.mediationToken, payload.adNetworkId, payload.latency, httpClient).fetchResponse(context);
        }
    }

    @NonNull @Override
    protected ImpressionPayload createPayload(String adUnitId, Set<String> availableAdapters,
                                              AdType adType, String mediationToken,
                                              String adNetworkId, @NonNull Latency latency) {

        // Delegates to newPayload, so a subclass can change the payload by overriding that method
        // alone.
        return newPayload(adUnitId, availableAdapters, adType, mediationToken, adNetworkId, latency);
    }

    static class ImpressionCreator implements Parcelable.Creator<ImpressionApiRequest> {
        public ImpressionApiRequest createFromParcel(Parcel in) {
            return new ImpressionApiRequest(in);
        }

        public ImpressionApiRequest[] newArray(int size) {
            return new ImpressionApiRequest[size];
        }
    }

    /**
     * Impression API Request's payload class
     */
    static class ImpressionPayload extends LatencyPayload {

        ImpressionPayload(String adUnitId, Set<String> availableAdapters, AdType adType,
                          String mediationToken, String adNetworkId, @NonNull Latency latency) {

            // Latency is stored by LatencyPayload. This class only narrows the type used by
            // execute.
            super(adUnitId, availableAdapters, adType, mediationToken, adNetworkId, latency);
        }
    }
}
