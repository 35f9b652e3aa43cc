/*
 * A BubbleTextView, centred horizontally, that shows one icon above its title.
 */
package com.lorretra.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;

/** The hotseat's ad cell: an icon with its title under it. */
public class AdTextView extends BubbleTextView {

    public AdTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /** A null icon leaves the cell without one. */
    public void setIconAndTitle(Bitmap icon, String title) {
        // The icon goes in the top compound slot, so the title sits under it. toDrawable has
        // already set the icon-size bounds that setCompoundDrawables needs.
        setCompoundDrawables(null, icon == null ? null : BitmapUtils.toDrawable(icon), null, null);
        DeviceProfile grid = LauncherApp.getInstance().getProfileProvider().getCurrentProfile();
        // The padding is half the cell width left beside the icon: with a 48dp icon in a 64dp cell
        // it is 8dp.
        setCompoundDrawablePadding((int) ((grid.cellWidth - grid.iconSize) / 2f));
        setText(title);
    }
}
