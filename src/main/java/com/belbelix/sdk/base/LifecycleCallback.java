package com.belbelix.sdk.base;

/**
 * Groups a set of interfaces that contain lifecycle callbacks.
 */
public interface LifecycleCallback extends ActivityDestroyedCallback,
        ActivityPausedCallback,
        ActivityResumedCallback{

}
