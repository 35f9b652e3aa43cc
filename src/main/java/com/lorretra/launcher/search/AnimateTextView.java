/*
 * Text view that paints a white, anti-aliased circle centred at (10, 0) with the radius held in
 * its field; both constructors set up the paint before any drawing can happen.
 */
package com.lorretra.launcher.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnimateTextView extends TextView {
    private Paint paint;
    private float radius=0;
    private int alpha=180;
    public AnimateTextView(Context context) {
        super(context);
        initPaint();
    }

    public AnimateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    /**
     * View.draw calls dispatchDraw after onDraw, so the circle is painted over the text rather
     * than under it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.drawCircle(10, 0, radius, paint);
        canvas.restore();
        super.dispatchDraw(canvas);
    }
}
