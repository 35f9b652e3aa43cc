package com.appnext.core;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * a helper to get the Advertising ID from Google Play Services
 *
 */
public class AdvertisingIdUtil {

    // returns an empty string on the main thread, when tracking is limited or on failure
    protected static String getAdvertisingId(Context c) {
        String s = "";
        // getAdvertisingIdInfo blocks on Play Services and must not run on the main thread, so it
        // is skipped there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(c);
                String advertId;
                // A null info also yields the empty string.
                if (idInfo == null)
                    return s;
                else if (!idInfo.isLimitAdTrackingEnabled())
                    advertId = idInfo.getId();
                else
                    advertId = "";
                s = advertId;
            } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            }
        }
        return s;
    }

}
