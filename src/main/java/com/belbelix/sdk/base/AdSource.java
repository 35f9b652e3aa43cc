/*
 * Caches at most one ad per ad unit id in a HashMap, guarded by the instance lock on every access.
 * Subclasses observe each ad that leaves the cache through onRemove, whether it is replaced by put
 * or taken out by remove.
 */
package com.belbelix.sdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.base.validators.AdSourceValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * Ads in use, one per ad unit id.
 *
 * @param <T1> the stored ad type.
 * @param <T2> the ad type to load.
 */
public class AdSource<T1 extends Ad, T2 extends T1> {

    private final Map<String, T1> ads = new HashMap<>();

    /**
     * Called for each ad that leaves the source.
     */
    protected void onRemove(@NonNull T1 ad) {
    }

    /**
     * Stores the ad under its ad unit id; an ad it replaces is removed.
     */
    public synchronized T1 put(@NonNull T1 ad) {
        final T1 previous = ads.put(ad.getAdUnitId(), ad);
        // Putting the same ad again returns it but does not call onRemove. For example, put(a)
        // then put(a) returns a, and a stays stored.
        if (previous != null && previous != ad) {
            onRemove(previous);
        }
        return previous;
    }

    /**
     * Returns null and calls nothing when the id has no ad.
     */
    public synchronized T1 remove(@NonNull String id) {
        final T1 ad = ads.remove(id);
        if (ad != null) {
            onRemove(ad);
        }
        return ad;
    }

    /**
     * @return the stored ad, or null when there is none or the validator rejects it.
     */
    @Nullable
    public synchronized T1 get(@NonNull String id, @NonNull AdSourceValidator<?> validator) {
        final T1 ad = ads.get(id);
        // A rejected ad stays stored; get never removes it.
        return ad != null && validator.isValid(ad) ? ad : null;
    }
}
