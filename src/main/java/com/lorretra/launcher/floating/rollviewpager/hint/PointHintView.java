/*
 * Supplies the focused and unfocused dot drawables for a dot indicator. Both create methods go
 * through dot, which decodes one of the two image resources afresh on every call and scales it
 * with filtering to a size-by-size square.
 */
package com.lorretra.launcher.floating.rollviewpager.hint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lorretra.launcher.floating.rollviewpager.indicator.DotIndicatorBase;

/** Dots drawn from two image resources, each scaled to a square of the given size. */
public class PointHintView extends DotIndicatorBase {

    private final int focusRes;
    private final int normalRes;
    /**
     * Side length in pixels of both dots; width and height are both forced to this value, so a
     * 20x10 image becomes 24x24 when size is 24.
     */
    private final int size;

    public PointHintView(Context context, int focusRes, int normalRes, int size) {
        super(context);
        this.focusRes = focusRes;
        this.normalRes = normalRes;
        this.size = size;
    }

    @Override
    public Drawable createFocusDrawable() {
        return dot(focusRes);
    }

    @Override
    public Drawable createNormalDrawable() {
        return dot(normalRes);
    }

    private Drawable dot(int res) {
        Bitmap b = BitmapFactory.decodeResource(getResources(), res);
        return new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(b, size, size, true));
    }
}
