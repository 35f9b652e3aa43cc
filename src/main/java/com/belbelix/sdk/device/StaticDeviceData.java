/*
 * Provides a single process-wide holder of a device id. The id is a random UUID made on the first
 * run and stored in the app's private preferences, then read back on later runs. Creation is
 * synchronized, so concurrent first calls build only one instance.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.UUID;

/**
 * Device data that stays the same for the life of the app install.
 */
public final class StaticDeviceData {

    private static StaticDeviceData instance;

    private final DeviceId deviceId;

    private StaticDeviceData(Context context) {
        // An id made once and kept in the SDK's preferences.
        final SharedPreferences prefs = context.getSharedPreferences("belbelix", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes asynchronously; the id in memory is used at once either way.
            prefs.edit().putString("deviceId", id).apply();
        }
        deviceId = new DeviceId(id);
    }

    public static synchronized StaticDeviceData getInstance(@NonNull Context context) {
        if (instance == null) {
            // Only the application context reaches the constructor, and it is not stored after the
            // id is read.
            instance = new StaticDeviceData(context.getApplicationContext());
        }
        return instance;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public static final class DeviceId {
        /**
         * A random UUID string, not derived from any hardware value.
         */
        public final String id;

        DeviceId(String id) {
            this.id = id;
        }
    }
}
