/*
 * Holds the state for tracking one view's impression: the view, its listener, the rules, the
 * checker and when it became visible.
 */
package com.belbelix.sdk.mediation;

import android.view.View;

/**
 * Tracks one view until it has been visible enough to count as an impression.
 */
public final class ViewImpressionTracker {

    public interface Listener {
        void recordImpression(View view);
    }

    final View view;
    final Listener listener;
    final ImpressionOptions options;
    final VisibilityChecker visibilityChecker;

    /**
     * elapsedRealtime at which the view became visible, or -1 while it is not.
     */
    long visibleSinceMillis = -1;

    ViewImpressionTracker(View view, Listener listener, ImpressionOptions options,
                          VisibilityChecker visibilityChecker) {
        this.view = view;
        this.listener = listener;
        this.options = options;
        this.visibilityChecker = visibilityChecker;
    }
}
