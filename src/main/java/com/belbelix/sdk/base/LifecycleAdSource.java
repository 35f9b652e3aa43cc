package com.belbelix.sdk.base;

import android.support.annotation.NonNull;

/**
 * An {@link AdSource} that tells a removed ad that its activity is destroyed.
 *
 * @param <T1> the ad type that receives lifecycle callbacks.
 * @param <T2> the ad type to load.
 */
public class LifecycleAdSource<T1 extends Ad & LifecycleCallback, T2 extends T1> extends AdSource<T1, T2> {

    /**
     * Each ad this source removes is sent onActivityDestroyed.
     */
    @Override
    protected void onRemove(@NonNull final T1 ad) {
        ad.onActivityDestroyed();
    }
}
