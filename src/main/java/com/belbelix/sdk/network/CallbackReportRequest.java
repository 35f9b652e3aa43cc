/*
 * Fires a stored callback URL with a plain HTTP request and can be parceled so that it can be
 * queued. Only the url is parceled: writeToParcel writes it, and the private Parcel constructor
 * reads it back. execute does nothing but log when the url is empty. It throws IOException on any
 * status of 400 or above, and RequestHandler treats IOException as a failure it may retry.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.HttpResponse;
import com.belbelix.sdk.utils.ParcelUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A {@link Request} that triggers callback urls.
 *
 */
public class CallbackReportRequest extends Request implements Parcelable {

    @NonNull
    public static final CallbackReportRequest.ParcelCreator CREATOR = new CallbackReportRequest.ParcelCreator();

    private String url;

    /**
     * Public constructor
     */
    public CallbackReportRequest() {
    }

    private CallbackReportRequest(Parcel in) {
        // This constructor reads back exactly the one string that writeToParcel writes.
        url = ParcelUtils.readString(in);
    }

    /**
     * @param url callback url to trigger
     * @return this request
     */
    public CallbackReportRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeString(parcel, url);
    }

    @Override
    public void execute(Context context, HttpClient httpClient) throws IOException {
        // A null or empty url only logs a warning and returns normally, so no retry follows.
        if (TextUtils.isEmpty(url)) {
            Logger.warn("CallbackReportRequest | [url] is empty");
        } else {
            Logger.debug("CallbackReportRequest | " + "Triggering callback url [" + url + "]");

            // The request is built from the url alone, and the response body is not read.
            HttpResponse httpResponse = httpClient.execute(new HttpRequest.Builder().setUrl(url).build());
            int statusCode = httpResponse.getStatusCode();

            Logger.debug("CallbackReportRequest | " + "Callback url [" + url + "]" +
                    ", statusCode [" + httpResponse.getStatusCode() + "]");

            // HTTP_BAD_REQUEST is 400. A 404 or 500 throws, while a 200 or a 302 returns normally.
            if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("Server response status is: " + statusCode);
            }
        }
    }

    static class ParcelCreator implements Parcelable.Creator<CallbackReportRequest> {

        @Override
        public CallbackReportRequest createFromParcel(Parcel parcel) {
            return new CallbackReportRequest(parcel);
        }

        @Override
        public CallbackReportRequest[] newArray(int i) {
            return new CallbackReportRequest[i];
        }
    }
}
