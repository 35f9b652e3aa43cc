/*
 * Derives icon and cell sizes in pixels from a display's density at construction. Every value is
 * final, so a profile describes one density and orientation. The device counts as a tablet when
 * its smallest side is at least 600dp.
 */
package com.lorretra.launcher;

import android.util.DisplayMetrics;

/** Sizes of the home screen's grid and icons for this display. */
public class DeviceProfile {

    public final boolean isLandscape;
    private final boolean tablet;
    public final int iconSizePx;
    public final int iconSize;
    public final float iconTextSize = 12;
    public final int iconTopMargin;
    public final int cellWidth;
    public final int cellSize;
    public final float numHotseatIcons = 5;
    /** The hotseat cell that holds the ad: the middle one. */
    public final int hotseatAdRank = 2;

    DeviceProfile(DisplayMetrics dm, boolean landscape) {
        isLandscape = landscape;
        // Dividing the smaller side by the density gives dp: a 1200x1920 display at density 2 has
        // 600dp and counts as a tablet.
        tablet = Math.min(dm.widthPixels, dm.heightPixels) / dm.density >= 600;
        // 48dp in pixels, 144 at density 3; iconSize holds the same value.
        iconSizePx = Math.round(48 * dm.density);
        iconSize = iconSizePx;
        // 8dp, 24px at density 3, which makes cellWidth 144 + 48 = 192px there.
        iconTopMargin = Math.round(8 * dm.density);
        // The gap between icon and label, (cellWidth - iconSize) / 2, is the icon's top margin, where
        // BubbleTextView draws the progress overlay; five cells span a 320dp wide screen.
        cellWidth = iconSizePx + 2 * iconTopMargin;
        // A cell's height: the icon, the gap and the label's line.
        cellSize = Math.round(80 * dm.density);
    }

    public boolean isTablet() {
        return tablet;
    }
}
