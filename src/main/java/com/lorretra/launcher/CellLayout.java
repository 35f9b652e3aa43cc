/*
 * A ViewGroup whose only direct child is the PageContainer made in its constructor. Icons are
 * added to and cleared from that container, and removeAllViewsInLayout is overridden so the
 * container itself is never removed. onMeasure sizes the grid as the DeviceProfile's cell width
 * and height times countX and countY, and the container fills that area. onDraw paints the
 * highlight backdrop and the pressed icon's background, and because a ViewGroup draws itself
 * before its children, both appear under the icons.
 */
package com.lorretra.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the home screen (or the hotseat's row): a grid of cells. Its one child, the PageContainer,
 * holds the icons; the pressed icon's glow and the highlighted view's backdrop are drawn under them.
 */
public class CellLayout extends ViewGroup {

    private int countX = 4;
    private int countY = 4;
    private boolean isHotseat;
    private final PageContainer container;
    private BubbleTextView pressedOrFocusedIcon;
    private View highLight;
    private final Paint highLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this call neither the highlight nor the
        // pressed background would show.
        setWillNotDraw(false);
        // White at alpha 0x40, about a quarter opacity, so the icons stay visible through the
        // backdrop.
        highLightPaint.setColor(Color.argb(0x40, 0xff, 0xff, 0xff));
        container = new PageContainer(context, this);
        addView(container);
    }

    public static class CellParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;
        public boolean canReorder = true;

        public CellParams(int cellX, int cellY, int spanX, int spanY) {
            // MATCH_PARENT is only the base size; Launcher.onDownloadEvent reads cellX and cellY
            // back to find which cells are used.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }
    }

    public void setGridSize(int x, int y) {
        countX = x;
        countY = y;
        // A new size changes the measured size, so a layout pass is requested; children already
        // placed keep their cells even when those now fall outside the grid.
        requestLayout();
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public void setIsHotseat(boolean isHotseat) {
        this.isHotseat = isHotseat;
    }

    public PageContainer getShortcutsAndWidgets() {
        return container;
    }

    /** Empties the cells; the PageContainer stays. */
    @Override
    public void removeAllViewsInLayout() {
        container.removeAllViewsInLayout();
    }

    public boolean addViewToCellLayout(View child, int index, int childId, CellParams lp, boolean markCells) {
        // Only the start cell is checked against the grid: a cell outside it makes the call return
        // false and adds nothing. On a 4x4 grid, cellX 4 is refused.
        if (lp.cellX < 0 || lp.cellY < 0 || lp.cellX >= countX || lp.cellY >= countY) {
            return false;
        }
        // The id is set before the view is added. Launcher passes the app's index in its sorted
        // list, or View.NO_ID for a download icon.
        child.setId(childId);
        // An index of -1 appends the view after the container's other children.
        container.addView(child, index, lp);
        return true;
    }

    /** Draws a backdrop behind this view until setBgStop(true). */
    public void setHightLight(View view) {
        // The backdrop is taken from the view's bounds at each draw, so it follows the view;
        // invalidate schedules that draw.
        highLight = view;
        invalidate();
    }

    public void setBgStop(boolean stop) {
        // setBgStop(false) keeps the current highlight and only redraws.
        if (stop) {
            highLight = null;
        }
        invalidate();
    }

    public void setPressedOrFocusedIcon(BubbleTextView icon) {
        pressedOrFocusedIcon = icon;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The parent check skips a view that was removed or now sits on another page. A child's
        // bounds are relative to the container, which is laid out at 0,0, so they match this
        // canvas.
        if (highLight != null && highLight.getParent() == container) {
            // The corner radius is 12 pixels, not scaled by density.
            canvas.drawRoundRect(new RectF(highLight.getLeft(), highLight.getTop(), highLight.getRight(),
                    highLight.getBottom()), 12, 12, highLightPaint);
        }
        if (pressedOrFocusedIcon != null) {
            Bitmap b = pressedOrFocusedIcon.getPressedOrFocusedBackground();
            if (b != null) {
                // The background is drawn padding pixels up and to the left of the icon's top-left
                // corner, so a background with that margin on each side sits centred on the icon.
                int padding = pressedOrFocusedIcon.getPressedOrFocusedBackgroundPadding();
                canvas.drawBitmap(b, pressedOrFocusedIcon.getLeft() - padding,
                        pressedOrFocusedIcon.getTop() - padding, null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DeviceProfile grid = LauncherApp.getInstance().getDeviceProfile();
        // resolveSize asks for the full grid unless the parent's spec limits it: 4 columns of 64dp
        // ask for 256dp, and an EXACTLY spec replaces that.
        int width = resolveSize(grid.cellWidth * countX, widthMeasureSpec);
        // cellSize is a cell's height, so 4 rows of 80dp ask for 320dp.
        int height = resolveSize(grid.cellSize * countY, heightMeasureSpec);
        // The container is measured to exactly this view's size, so it can place icons across the
        // whole grid.
        container.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout coordinates are relative to this view, so the container starts at 0,0 and takes
        // the full width and height.
        container.layout(0, 0, r - l, b - t);
    }
}
