/*
 * Polls registered views on the main thread and reports each view's impression once it has stayed
 * visible for its required time. add queues a tracker and restarts the check at once. checkViews
 * walks all trackers under the list lock, resets or starts each one's visible-since time, and
 * removes those that reached their minimum. It then re-posts itself at the smallest check interval
 * among the trackers still waiting. Listeners are called only after the lock is released, and
 * clear drops every tracker and the pending check.
 */
package com.belbelix.sdk.mediation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks the registered views on the main thread and records each one's impression once it has
 * been visible long enough; a recorded view is no longer tracked.
 */
public class ViewImpressionTrackerManager {

    /**
     * Bound to the main looper, so every check runs on the UI thread whichever thread calls add.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor because add and clear may be called from threads other than the
     * one running checks.
     */
    private final List<ViewImpressionTracker> trackers = new ArrayList<>();

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkViews();
        }
    };

    public ViewImpressionTrackerManager() {
    }

    public void add(View view, ViewImpressionTracker.Listener listener, ImpressionOptions options,
                    VisibilityChecker visibilityChecker) {
        synchronized (trackers) {
            trackers.add(new ViewImpressionTracker(view, listener, options, visibilityChecker));
        }
        // Removing before posting keeps at most one pending check, so repeated adds do not start
        // parallel polling loops.
        handler.removeCallbacks(check);
        handler.post(check);
    }

    public void clear() {
        synchronized (trackers) {
            trackers.clear();
        }
        handler.removeCallbacks(check);
    }

    private void checkViews() {
        final List<ViewImpressionTracker> seen = new ArrayList<>();
        // Long.MAX_VALUE stays when no tracker is left waiting, and then no further check is
        // posted.
        long nextCheckMillis = Long.MAX_VALUE;
        synchronized (trackers) {
            final long now = SystemClock.elapsedRealtime();
            for (Iterator<ViewImpressionTracker> it = trackers.iterator(); it.hasNext(); ) {
                final ViewImpressionTracker tracker = it.next();
                if (!tracker.visibilityChecker.isVisible(tracker.view, tracker.options)) {
                    // Any check that finds the view hidden resets its timer, so visibility must be
                    // continuous: visible at 0, hidden at 500 and visible again at 600 restarts
                    // the count from 600.
                    tracker.visibleSinceMillis = -1;
                } else if (tracker.visibleSinceMillis < 0) {
                    tracker.visibleSinceMillis = now;
                }
                // Example: minVisibleMillis 1000 with the view visible since 2000 and now at 3100
                // gives 1100 >= 1000, so the tracker is removed and its impression is recorded.
                if (tracker.visibleSinceMillis >= 0
                        && now - tracker.visibleSinceMillis >= tracker.options.minVisibleMillis) {
                    it.remove();
                    seen.add(tracker);
                } else {
                    // One shared re-check serves all waiting trackers at the soonest interval;
                    // intervals of 200 and 500 give a re-check after 200.
                    nextCheckMillis = Math.min(nextCheckMillis, tracker.options.checkIntervalMillis);
                }
            }
        }
        if (nextCheckMillis != Long.MAX_VALUE) {
            handler.postDelayed(check, nextCheckMillis);
        }
        // Runs after the synchronized block, so listener code never holds the tracker lock while
        // add or clear wait on it.
        for (ViewImpressionTracker tracker : seen) {
            tracker.listener.recordImpression(tracker.view);
        }
    }
}
