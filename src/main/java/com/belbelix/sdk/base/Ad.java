/*
 * Common surface of an ad bound to one ad unit.
 */
package com.belbelix.sdk.base;

import android.content.Context;

/**
 * An ad of one ad unit.
 */
public interface Ad {

    String getAdUnitId();

    Context getContext();

    boolean isReady();

    void destroy();
}
