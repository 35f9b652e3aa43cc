/*
 * One shared renderer, built on the first getInstance call with that Context's screen density;
 * later calls ignore their Context. drawShadow takes the alpha mask of the bitmap and clears the
 * canvas. It then draws the mask twice: first blurred outward in the glow colour, then sharp in
 * the outline colour.
 */
package com.lorretra.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/** Turns the drawing of an icon into its outline with a soft glow, for the pressed state. */
public class ShadowRenderer {

    private static ShadowRenderer instance;
    public final int shadowPadding;
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint erasePaint = new Paint();

    private ShadowRenderer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 8 dp in pixels, for example 24 px at density 3.0. The blur radius is half of that, 12
        // px, so the outer glow fits inside this padding.
        shadowPadding = Math.round(8 * density);
        glowPaint.setMaskFilter(new BlurMaskFilter(shadowPadding / 2f, BlurMaskFilter.Blur.OUTER));
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public static synchronized ShadowRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new ShadowRenderer(context);
        }
        return instance;
    }

    /** Replaces the bitmap's content by its outline and glow in the given colours. */
    public void drawShadow(Bitmap bitmap, Canvas canvas, int glowColor, int outlineColor) {
        // The mask is taken before the canvas is cleared, since the canvas draws into this same
        // bitmap. extractAlpha allocates a new bitmap, which is recycled once both passes are
        // drawn.
        Bitmap alpha = bitmap.extractAlpha();
        canvas.drawPaint(erasePaint);
        glowPaint.setColor(glowColor);
        canvas.drawBitmap(alpha, 0, 0, glowPaint);
        outlinePaint.setColor(outlineColor);
        canvas.drawBitmap(alpha, 0, 0, outlinePaint);
        alpha.recycle();
    }
}
