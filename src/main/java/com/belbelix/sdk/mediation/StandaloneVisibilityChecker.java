/*
 * Decides visibility from the view's own window rectangle compared against ImpressionOptions.
 */
package com.belbelix.sdk.mediation;

import android.graphics.Rect;
import android.view.View;

/**
 * Measures a view's visible share from its own window alone.
 */
public class StandaloneVisibilityChecker implements VisibilityChecker {

    /**
     * Reused by every call, and each call overwrites it.
     */
    private final Rect rect = new Rect();

    public StandaloneVisibilityChecker() {
    }

    @Override
    public boolean isVisible(View view, ImpressionOptions options) {
        // A hidden, detached or fully clipped view is not visible, whatever its share.
        if (!view.isShown() || view.getWindowToken() == null || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Long math keeps width × height × 100 from overflowing an int on large views.
        final long area = (long) view.getWidth() * view.getHeight();
        final long visibleArea = (long) rect.width() * rect.height();
        // For example, a 200×100 view with 200×50 showing gives 10000 × 100 ≥ 20000 × 50 and
        // passes at 50%. The area > 0 check keeps a zero-sized view from passing as 0 ≥ 0.
        return area > 0 && visibleArea * 100 >= area * options.minVisiblePercent;
    }
}
