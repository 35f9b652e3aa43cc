/*
 * Draws a white progress ring with the percentage number in the middle and a smaller % sign after
 * it, from a fraction set through setPercent. For example, 0.5 gives a 180-degree arc and the text
 * "50".
 */
package com.lorretra.launcher.floating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MySinkingView extends FrameLayout {
    private Paint paint;
    private float percent;
    private int textSize = 16;// 默认为16
    private float strokeWidth = 2;
    Rect percentBounds;
    Rect signBounds;

    public MySinkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        paint = new Paint();
        percentBounds = new Rect();
        signBounds = new Rect();
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    /**
     * postInvalidate lets callers on any thread request a redraw.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        postInvalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.rgb(0xff, 0xff, 0xff));
        // The oval is a square of the view's width, inset by half the stroke so the stroke stays
        // inside the view.
        RectF oval = new RectF(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2, width - strokeWidth / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Starts at the top and sweeps clockwise in whole-percent steps; 33 percent gives
        // 33*360/100 = 118 degrees after integer division.
        canvas.drawArc(oval, -90, (int) (percent * 100) * 360 / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        int percentVal = (int) (percent * 100);
        float textWidth=paint.measureText(percentVal+"");
        paint.getTextBounds(percentVal + "",0,(percentVal + "").length(), percentBounds);
        Paint.FontMetricsInt percentFontMetricsInt = paint.getFontMetricsInt();
        // Centers the text box vertically: half of the height minus the font's total height,
        // shifted down by the distance from top to baseline.
        int baseline = (getMeasuredHeight() - percentFontMetricsInt.bottom + percentFontMetricsInt.top) / 2 - percentFontMetricsInt.top;
        canvas.drawText(percentVal + "", getMeasuredHeight() / 2 - textWidth / 2 - 3, baseline, paint);//文字部分长度修正3
        // The % sign uses a fixed size of 10, sits just right of the number's centered width, and
        // has its baseline 2 pixels higher.
        paint.setTextSize(10);
        paint.getTextBounds("%",0,"%".length(),signBounds);
        Paint.FontMetricsInt signFontMetricsInt = paint.getFontMetricsInt();
        int signBaseline = (getMeasuredHeight() - signFontMetricsInt.bottom + signFontMetricsInt.top) / 2 - signFontMetricsInt.top-2;
        canvas.drawText("%", getMeasuredHeight()/2+textWidth / 2-3 , signBaseline, paint);//误差修正
    }
}
