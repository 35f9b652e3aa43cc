/*
 * Turns a remote logger JSON object into fixed settings: the Builder reads endpoint, level, batch
 * size and send interval, and build() yields settings only when both an endpoint and a level
 * exist, filling defaults for the numbers.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.logger.LogLevel;

import org.json.JSONObject;

public class RemoteLoggerSettings {

    @Nullable
    public final String endpoint;

    @NonNull
    public final LogLevel level;

    public final int sendBatchSize;

    public final long sendIntervalMillis;

    private RemoteLoggerSettings(@Nullable String endpoint,
                                 @NonNull LogLevel level,
                                 int sendBatchSize,
                                 long sendIntervalMillis) {
        this.endpoint = endpoint;
        this.level = level;
        this.sendBatchSize = sendBatchSize;
        this.sendIntervalMillis = sendIntervalMillis;
    }

    public static class Builder {

        private final String endpoint;
        @Nullable
        private LogLevel level;
        @Nullable
        private Integer batchSize;
        @Nullable
        private Long sendIntervalMillis;

        public Builder(JSONObject remoteLoggerSettingsJson) {
            endpoint = remoteLoggerSettingsJson.optString("endpoint", null);

            if (remoteLoggerSettingsJson.optString("level", null) != null) {
                level = LogLevel.parse(remoteLoggerSettingsJson.optString("level"));
            }

            // The -1 fallback marks an absent key, so a stored -1 is also treated as absent; other
            // negatives are kept until build().
            if (remoteLoggerSettingsJson.optInt("batchSize", -1) != -1) {
                batchSize = remoteLoggerSettingsJson.optInt("batchSize");
            }

            if (remoteLoggerSettingsJson.optInt("sendInterval", -1) != -1) {
                // The interval arrives in seconds; 30 becomes 30000 ms, and the long multiplier
                // keeps large values from overflowing int.
                sendIntervalMillis = remoteLoggerSettingsJson.optInt("sendInterval") * 1000L;
            }
        }

        @Nullable
        public RemoteLoggerSettings build() {
            final RemoteLoggerSettings settings;
            // An empty endpoint or a missing or unparsed level gives null, so callers must handle
            // having no remote logger.
            if (TextUtils.isEmpty(endpoint) || level == null) {
                settings = null;
            } else {
                // Zero is kept; only absent or negative sizes fall back to 100.
                if (batchSize == null || batchSize < 0) {
                    batchSize = 100;
                }

                if (sendIntervalMillis == null || sendIntervalMillis < 0) {
                    sendIntervalMillis = 10 * 1000L;
                }

                settings = new RemoteLoggerSettings(endpoint, level, batchSize, sendIntervalMillis);
            }

            return settings;
        }

    }
}
