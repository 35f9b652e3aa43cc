/*
 * Reads the device advertising identifier and the limit-ad-tracking setting from Google Play
 * Services through reflection, so the code runs even when that library is absent. Each public path
 * first checks that Play Services reports success, then loads the advertising-id client and asks
 * it for an info object, from which the id or the tracking flag is read. Any failure falls back to
 * an empty id or to tracking not limited.
 */
package com.appnext.core;

import android.content.Context;

public class AdvertisingIdHelper {

    /**
     * The class names are kept as strings and loaded with Class.forName, so a missing library
     * surfaces as a caught exception rather than a link error.
     */
    private static String  playServicesUtilClassName    = "com.google.android.gms.common.GooglePlayServicesUtil";
    private static String  advertisingIdClientClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    static boolean isPlayServicesAvailable(Context context) {
	boolean playServicesAvailable = false;
	try {
	    Class<?> playServicesUtil = Class.forName(playServicesUtilClassName);

	    Object oConnectionResult = new AdStatsManager.ReflectiveCall(null, "isGooglePlayServicesAvailable")
		    .forClass(playServicesUtil)
		    .withParameter(Context.class, context)
		    .invoke();
	    // 0 is the success code; a result that is not an Integer throws on the cast and is caught,
	    // leaving false.
	    if (oConnectionResult != null && (int) oConnectionResult == 0) { //ConnectionResult.SUCCESS
		playServicesAvailable = true;
	    }
	} catch (Throwable t) {
	    // do nothing, Google Play Services is not available.
	}
	return playServicesAvailable;
    }

    static String getAdvertisingId(Context context) {
	String advertisingId = "";
	if (isPlayServicesAvailable(context)) {
	    // This repeats the availability check and fetches a second info object before the id
	    // itself is fetched below.
	    if (isAdTrackingLimited(context)) {
		return "";
	    } else {
		try {
		    Class<?> advertisingIdClient = Class.forName(advertisingIdClientClassName);

		    Object oAdInfo = new AdStatsManager.ReflectiveCall(null, "getAdvertisingIdInfo")
			    .forClass(advertisingIdClient)
			    .withParameter(Context.class, context)
			    .invoke();
		    if (oAdInfo != null) {
			// The default passed is null, so a failure inside getId yields null here, not the
			// empty string.
			advertisingId = extractAdvertisingId(oAdInfo, null);
		    }
		} catch (Throwable t) {
		    // do nothing, failed to obtain advertising identifier.
		}
	    }
	}
	return advertisingId;
    }

    public static boolean isAdTrackingLimited(Context context) {
	boolean adTrackingLimited = false;
	if (isPlayServicesAvailable(context)) {
	    try {
		Class<?> advertisingIdClient = Class.forName(advertisingIdClientClassName);

		Object oAdInfo = new AdStatsManager.ReflectiveCall(null, "getAdvertisingIdInfo")
			.forClass(advertisingIdClient)
			.withParameter(Context.class, context)
			.invoke();
		if (oAdInfo != null) {
		    adTrackingLimited = extractAdTrackingLimited(oAdInfo, false);
		}
	    } catch (Throwable t) {
		// do nothing, failed to obtain limit ad tracking preference.
	    }
	}
	return adTrackingLimited;
    }

    static String extractAdvertisingId(Object advertisingInfo, String defaultValue) {
	String advertisingId;
	try {
	    advertisingId = (String) new AdStatsManager.ReflectiveCall(advertisingInfo, "getId").invoke();
	} catch (Throwable t) {
	    advertisingId = defaultValue;
	}
	return advertisingId;
    }

    static boolean extractAdTrackingLimited(Object advertisingInfo, boolean defaultValue) {
	boolean adTrackingLimited;
	try {
	    Boolean limitTracking = (Boolean) new AdStatsManager.ReflectiveCall(advertisingInfo, "isLimitAdTrackingEnabled").invoke();
	    // A null Boolean falls back to the default instead of throwing on unboxing.
	    adTrackingLimited = (limitTracking != null) ? limitTracking : defaultValue;
	} catch (Throwable t) {
	    adTrackingLimited = defaultValue;
	}
	return adTrackingLimited;
    }

}
