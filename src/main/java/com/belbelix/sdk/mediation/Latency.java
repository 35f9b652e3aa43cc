/*
 * Records client and CDN load times in milliseconds, measured with elapsedRealtime through a
 * builder. The result can be sent in a Parcel or as JSON. A part that was never started and
 * stopped stays null.
 */
package com.belbelix.sdk.mediation;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How long an ad took to load: on the client as a whole, and for its images (CDN). Unmeasured
 * parts are null.
 */
public class Latency implements Parcelable {

    public static final Creator<Latency> CREATOR = new Creator<Latency>() {
        @Override
        public Latency createFromParcel(Parcel in) {
            // Reads client before cdn, the same order writeToParcel writes them; the two must stay
            // in step.
            return new Latency((Long) in.readValue(Long.class.getClassLoader()),
                    (Long) in.readValue(Long.class.getClassLoader()));
        }

        @Override
        public Latency[] newArray(int size) {
            return new Latency[size];
        }
    };

    @Nullable
    public final Long clientMillis;
    @Nullable
    public final Long cdnMillis;

    private Latency(@Nullable Long clientMillis, @Nullable Long cdnMillis) {
        this.clientMillis = clientMillis;
        this.cdnMillis = cdnMillis;
    }

    public JSONObject asJson() {
        try {
            // Putting a null value removes the key, so an unmeasured part is left out of the JSON
            // instead of being written as null.
            return new JSONObject().put("client", clientMillis).put("cdn", cdnMillis);
        } catch (JSONException e) {
            // A Long value cannot make put fail, so this is wrapped as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue accepts null, so a null field comes back as null.
        dest.writeValue(clientMillis);
        dest.writeValue(cdnMillis);
    }

    public static class Builder {

        /**
         * -1 means not started; the stop methods check it so a stop without a start leaves the
         * value null.
         */
        private long clientStart = -1;
        private Long clientMillis;
        private long cdnStart = -1;
        private Long cdnMillis;

        public Builder startClientMeasure() {
            clientStart = SystemClock.elapsedRealtime();
            // Clears an earlier result, so a restarted measure without a stop builds null rather
            // than a stale time.
            clientMillis = null;
            return this;
        }

        public Builder stopClientMeasure() {
            if (clientStart >= 0) {
                // For example, a start at 1000 and a stop at 1350 give 350. A second stop
                // overwrites the value with the longer time.
                clientMillis = SystemClock.elapsedRealtime() - clientStart;
            }
            return this;
        }

        public Builder startCdnMeasure() {
            cdnStart = SystemClock.elapsedRealtime();
            cdnMillis = null;
            return this;
        }

        public Builder stopCdnMeasure() {
            if (cdnStart >= 0) {
                cdnMillis = SystemClock.elapsedRealtime() - cdnStart;
            }
            return this;
        }

        public Latency build() {
            return new Latency(clientMillis, cdnMillis);
        }
    }
}
