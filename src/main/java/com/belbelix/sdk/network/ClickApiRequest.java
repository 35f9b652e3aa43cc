package com.belbelix.sdk.network;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;
import java.util.Set;

/**
 * Represents a click request.
 */
public class ClickApiRequest extends BaseApiRequest<ClickApiRequest, ClickApiRequest.ClickPayload>
        implements Parcelable {

    /**
     * Android looks up the Parcelable creator through a public static field named CREATOR, so the
     * name must stay.
     */
    @SuppressWarnings("unused")
    public static final ClickCreator CREATOR = new ClickCreator();

    /**
     * Default constructor.
     */
    public ClickApiRequest() {
    }

    /**
     * Used only by ClickCreator. All field reading happens in the base constructor, in the base
     * write order.
     */
    private ClickApiRequest(Parcel in) {
        super(in);
    }

    @NonNull @Override ClickApiRequest self() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds no fields of its own, so the parcel layout is exactly the base class layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Instantiate a {@link Payload} instance given the parameters
     *
     * @param adUnitId          the ad unit id
     * @param availableAdapters the available mediation adapters
     * @param adType            ad type
     * @param token             mediation token
     * @param adNetworkId       ad network id
     * @return payload object
     */
    protected ClickPayload newPayload(String adUnitId, Set<String> availableAdapters,
                                      AdType adType, String token, String adNetworkId) {

        // Reached through createPayload. Overriding this changes what buildPayload returns.
        return new ClickPayload(adUnitId, availableAdapters, adType, token, adNetworkId);
    }

    /**
     * Execute the click API request, given the provided dependencies
     *
     * @param context            a context
     * @param httpClient         an http client that will execute this request
     * @throws IOException the {@link IOException} that will be thrown if the request can't be completed
     */
    @Override
    public void execute(Context context, HttpClient httpClient) throws IOException {
        // A null payload means a required field was empty and already logged. The click is then
        // dropped silently instead of throwing.
        ClickPayload payload = buildPayload();
        if (payload != null) {
            new ClickRequest(payload.adUnitId, payload.availableAdapters, payload.adType,
                    payload.mediationToken, payload.adNetworkId, httpClient).fetchResponse(context);
        }
    }

    /**
     * Delegates to newPayload, so a subclass can change the payload by overriding that method
     * alone.
     */
    @Override protected ClickPayload createPayload(String adUnitId, Set<String> availableAdapters, AdType adType,
                                                   String mediationToken, String adNetworkId) {

        return newPayload(adUnitId, availableAdapters, adType, mediationToken, adNetworkId);
    }

    static class ClickCreator implements Parcelable.Creator<ClickApiRequest> {
        public ClickApiRequest createFromParcel(Parcel in) {
            return new ClickApiRequest(in);
        }

        public ClickApiRequest[] newArray(int size) {
            return new ClickApiRequest[size];
        }
    }

    /**
     * Click API Request's payload class
     */
    static class ClickPayload extends Payload {

        ClickPayload(String adUnitId, Set<String> availableAdapters,
                     AdType adType, String mediationToken, String adNetworkId) {
            super(adUnitId, availableAdapters, adType, mediationToken, adNetworkId);
        }
    }
}
