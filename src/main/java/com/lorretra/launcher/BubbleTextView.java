/*
 * Builds one launcher cell: a one-line label with the icon as its top compound drawable, plus
 * three overlays drawn in onDraw. These are a bottom-anchored clip of a darkened icon copy that
 * shows download progress, a dot beside the label of opened apps, and corner badges baked into ad
 * icons. applyIconInfo or applyQrInfo compose the bitmaps, store the item tag and call setOpened
 * to derive the dot and badge flags; setProgress later moves the clip level. Touch and focus build
 * a padded glow bitmap, and notifyPressedState hands this view (or null) to the grandparent
 * CellLayout depending on whether that bitmap exists. draw() paints the saved background itself
 * and renders visible text twice with two shadows.
 */
package com.lorretra.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.download.DownloadManager;
import com.lorretra.launcher.qr.QrBitmapUtils;
import com.lorretra.launcher.utils.AppUtils;

/**
 * Launcher icon label that also draws a download progress overlay, a mark for
 * opened apps and corner marks for ad items.
 */
@SuppressLint("AppCompatCustomView")
public class BubbleTextView extends TextView implements View.OnHoverListener {

    /**
     * Last alpha forwarded by onSetAlpha; -1 lies outside the 0..255 alpha range, so the first
     * call always goes through.
     */
    @SuppressWarnings("unused")
    private int lastAlpha = -1;

    /**
     * Set by setFrame when position or size changes; draw() then resizes the background to the
     * view and clears the flag.
     */
    private boolean backgroundBoundsDirty;
    /**
     * Background captured at construction and painted by draw(); verifyDrawable and the
     * attach/detach callbacks keep its invalidations reaching this view.
     */
    private Drawable backgroundDrawable;

    /**
     * While true, losing the pressed state in drawableStateChanged keeps the glow bitmap instead
     * of clearing it.
     */
    private boolean stayPressed;
    @SuppressWarnings("unused")
    private boolean textVisible;

    private Drawable iconDrawable;
    /**
     * Padded glow bitmap; whether it is null decides what notifyPressedState reports to the
     * CellLayout.
     */
    private Bitmap pressedOrFocusedBackground;
    /**
     * SRC_ATOP paint, so a bitmap drawn with it only lands where the destination already has
     * opaque pixels.
     */
    public Paint xferPaint;

    private int pressedGlowColor;
    private int pressedOutlineColor;
    private int focusedGlowColor;
    private int focusedOutlineColor;
    /**
     * Last color given to setTextColor, restored by setTextVisibility(true) after the label was
     * hidden.
     */
    private int textColor;

    /**
     * Shared canvas for every glow bitmap; createGlowBitmap detaches its bitmap after drawing.
     */
    private final Canvas glowCanvas = new Canvas();
    private final Rect clipBounds = new Rect();

    private ShadowRenderer shadowRenderer;
    /**
     * When false, draw() skips the manual background and the two shadow passes and uses plain
     * TextView drawing.
     */
    @SuppressWarnings("unused")
    private boolean shadowsEnabled = true;

    private PressHelper pressHelper;
    /**
     * True when ACTION_DOWN found the view already pressed and notified, so drawableStateChanged
     * does not notify a second time.
     */
    private boolean touchPressed;
    /**
     * Darkened icon clipped from the bottom; null means onDraw draws no progress overlay.
     */
    private ClipDrawable progressDrawable;
    private ItemTag itemInfo;

    // 启动加载动画
    private Handler handler = new Handler() {
        // Starts the Launcher's frame animation on any message, whatever its content.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Launcher.getInstance().frameAnimation.start();
        }
    };
    /**
     * Dot starts hidden until setOpened sees an opened item.
     */
    private boolean openedMarkHidden = true;
    private boolean hasCornerMark = false;

    /**
     * Each constructor ends in initDefaults so the press helper, paints and shadow exist however
     * the view is created.
     */
    public BubbleTextView(Context context) {
        super(context);
        initDefaults();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        LauncherApp app = LauncherApp.getInstance();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, app.getProfileProvider().getCurrentProfile().iconTextSize);
        setTextColor(getResources().getColor(R.color.workspace_icon_text_color));
        setLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        this.setOnHoverListener(this);
    }

    /**
     * Runs after the super constructor has applied any background, so getBackground() returns the
     * one draw() will paint manually.
     */
    private void initDefaults() {
        pressHelper = new PressHelper(this);

        backgroundDrawable = getBackground();
        shadowRenderer = ShadowRenderer.getInstance(getContext());

        pressedOutlineColor = focusedOutlineColor = pressedGlowColor = focusedGlowColor = getContext().getResources().getColor(R.color.outline_color);
        // Same shadow that draw() reapplies for its first text pass.
        setShadowLayer(4, 0, 2, 0xdd000000);
        if (xferPaint == null) {
            xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }


    }

    /**
     * Puts a QR bitmap on an opaque white tile with a thin border. For iconWidth 72 the QR is
     * resized to 66x66 and drawn at (3,3), leaving 3px of white per side; for iconWidth 60 it
     * becomes 58x58 at (1,1). The white tile is fully opaque, so the SRC_ATOP draw keeps the whole
     * QR.
     */
    public void applyQrInfo(ItemTag info, Bitmap bitmapSrc) {
        this.itemInfo = info;
        setOpened(info);
        ensurePaint();
        Bitmap bgBitmap = Bitmap.createBitmap(BitmapUtils.iconWidth,
                BitmapUtils.iconHeight, Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(bgBitmap);
        localCanvas.drawColor(Color.parseColor("#ffffffff"));
        // overlay
        Bitmap bitmap = null;
        // This threshold must match the one in overlayBitmapsOffset so the offset stays half of
        // the shrink.
        if (BitmapUtils.iconWidth > 62) {
            bitmapSrc = QrBitmapUtils.resize(bitmapSrc, BitmapUtils.iconWidth - 6, BitmapUtils.iconHeight - 6);
            bitmap = overlayBitmapsOffset(bgBitmap, bitmapSrc);
        } else {
            bitmapSrc = QrBitmapUtils.resize(bitmapSrc, BitmapUtils.iconWidth - 2, BitmapUtils.iconHeight - 2);
            bitmap = overlayBitmapsOffset(bgBitmap, bitmapSrc);
        }

        iconDrawable = new BitmapDrawable(null, bitmap);
        // set progressbar
        progressDrawable = new ClipDrawable(iconDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);

        LauncherApp app = LauncherApp.getInstance();
        DeviceProfile grid = app.getProfileProvider().getCurrentProfile();
        // set bitmap to bubbletextview
        Drawable drawable = BitmapUtils.toDrawable(bitmap);
        this.setCompoundDrawables(null, drawable, null, null);
        // Padding is half the spare cell width; cellWidth 96 and iconSize 72 give 12px.
        this.setCompoundDrawablePadding((int) ((grid.cellWidth - grid.iconSize) / 2f));

        // set tag
        this.setTag(info);
    }

    /**
     * The progress overlay is the icon covered with black at alpha 0xB3 (about 70%), drawn
     * SRC_ATOP so only the icon's opaque pixels darken. The compound drawable uses the undarkened
     * icon, optionally with a corner badge composited in.
     */
    public void applyIconInfo(ItemTag info, IconCache iconCache, boolean isQRRemove) {
        Bitmap bgBitmap = info.loadIcon(iconCache);
        this.itemInfo = info;
        setOpened(info);
        ensurePaint();

        Bitmap fgBitmap = Bitmap.createBitmap(BitmapUtils.iconWidth,
                BitmapUtils.iconHeight, Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(fgBitmap);
        localCanvas.drawColor(Color.parseColor("#B3000000"));

        // overlay
        Bitmap bitmap = overlayBitmaps(bgBitmap, fgBitmap);
        iconDrawable = new BitmapDrawable(null, bitmap);
        // set progressbar
        progressDrawable = new ClipDrawable(iconDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);

        LauncherApp app = LauncherApp.getInstance();
        DeviceProfile grid = app.getProfileProvider().getCurrentProfile();
        // set bitmap to bubbletextview
        if (info.intent.getComponent().getPackageName().equals("com.lorretra.market") && !BootConfig.getChannel().equals("d41dd41d")) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_market);
            BitmapUtils.prepareDrawable(drawable);
            this.setCompoundDrawables(null, drawable, null, null);
            this.setCompoundDrawablePadding((int) ((grid.cellWidth - grid.iconSize) / 2f));
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(Launcher.getInstance().frameAnimation != null){
                        BitmapUtils.prepareDrawable(Launcher.getInstance().frameAnimation);
                        BubbleTextView.this.setCompoundDrawables(null, Launcher.getInstance().frameAnimation, null, null);
                        BubbleTextView.this.setCompoundDrawablePadding((int) ((grid.cellWidth - grid.iconSize) / 2f));
                    }
                }
            }, 60);
        } else {
            // Ad items on channels without this prefix get one fixed corner image; channels with
            // the prefix look up a per-package mark id and get no badge when the map lacks the
            // package or the id is unknown.
            if (hasCornerMark && !BootConfig.getChannel().startsWith("cd5e")) {
                Bitmap corner = BitmapFactory.decodeResource(getResources(), R.drawable.xyp_recom_corner);
                bgBitmap = BitmapUtils.composite(bgBitmap, corner);
            } else if (hasCornerMark && BootConfig.getChannel().startsWith("cd5e")) {
                Bitmap corner = null;
                if (Launcher.getInstance().packageMarkIds != null && Launcher.getInstance().packageMarkIds.size() > 0) {
                    Integer markId = Launcher.getInstance().packageMarkIds.get(info.intent.getComponent().getPackageName());
                    if (markId != null)
                        corner = loadMarkBitmap(markId);
                }
                if (corner != null)
                    bgBitmap = BitmapUtils.composite(bgBitmap, corner);
            }
            Drawable drawable = BitmapUtils.toDrawable(bgBitmap);
            this.setCompoundDrawables(null, drawable, null, null);
            this.setCompoundDrawablePadding((int) ((grid.cellWidth - grid.iconSize) / 2f));
        }
        // Installed apps count as status 6 and show their title; otherwise the download status
        // picks the label: 5 installing, 4 paused, 3 downloading, 2 waiting, any other value the
        // title.
        int status = 0;
        if (AppUtils.isAppInstalled(info.getIntent().getComponent().getPackageName())) {
            status = 6;// 设备已安装
        } else {
            status = DownloadManager.getInstance(this.getContext()).getAppStatus(info.getIntent().getComponent().getPackageName());
        }
        switch (status) {
            case 6:
                this.setText(info.title);
                break;
            case 5:
                this.setText(R.string.xyaz_ad_installing);
                break;
            case 4:
                this.setText(R.string.xyaz_ad_pause);
                break;
            case 3:
                this.setText(R.string.xyaz_ad_downloading);
                break;
            case 2:
                this.setText(R.string.xyaz_ad_wait);
                break;
            default:
                this.setText(info.title);
                break;
        }
        // set tag
        this.setTag(info);
    }

    /**
     * Maps mark ids 5 to 8 to badge drawables; any other id leaves resId 0 and returns null, so no
     * badge is drawn.
     */
    private Bitmap loadMarkBitmap(int markId) {
        int resId = 0;
        switch (markId) {
            case 5:
                resId = R.drawable.tag_ad;
                break;
            case 6:
                resId = R.drawable.tag_hot;
                break;
            case 7:
                resId = R.drawable.tag_ad2;
                break;
            case 8:
                resId = R.drawable.tag_new;
                break;
            default:
                break;
        }
        if (resId == 0)
            return null;
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * Drops only the progress overlay, so onDraw stops painting it; the compound icon stays.
     */
    public void clearIcon() {
        iconDrawable = null;
        progressDrawable = null;
    }

    /**
     * Rebuilds the paint when the public field was set to null, keeping the SRC_ATOP compositing
     * the overlay methods rely on.
     */
    private void ensurePaint() {
        if (xferPaint == null) {
            xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            xferPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * Result is always iconWidth x iconHeight whatever the input sizes; both inputs are drawn from
     * the top-left, the top one only over opaque pixels of the bottom.
     */
    public Bitmap overlayBitmaps(Bitmap bottom, Bitmap top) {
        Bitmap result = Bitmap.createBitmap(BitmapUtils.iconWidth, BitmapUtils.iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, xferPaint);
        return result;
    }

    public Bitmap overlayBitmapsOffset(Bitmap bottom, Bitmap top) {
        Bitmap result = Bitmap.createBitmap(BitmapUtils.iconWidth, BitmapUtils.iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, 0, 0, null);
        // Offsets of 3 or 1 are half the 6 or 2 pixels applyQrInfo shrinks the QR by, which
        // centers it on the tile.
        if (BitmapUtils.iconWidth > 62) {
            canvas.drawBitmap(top, 3, 3, xferPaint);
        } else
            canvas.drawBitmap(top, 1, 1, xferPaint);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (progressDrawable != null) {

            LauncherApp app = LauncherApp.getInstance();
            DeviceProfile grid = app.getProfileProvider().getCurrentProfile();
            // Centers the overlay horizontally and ends it iconTopMargin above the compound top
            // padding. With compoundPaddingTop 100, iconTopMargin 12 and iconHeight 72 the rect
            // runs from 16 to 88.
            int left = this.getMeasuredWidth() / 2 - BitmapUtils.iconWidth / 2;
            int top = this.getCompoundPaddingTop() - grid.iconTopMargin - BitmapUtils.iconHeight;
            int right = left + BitmapUtils.iconWidth;
            int bottom = top + BitmapUtils.iconHeight;
            Rect rect = new Rect(left, top, right, bottom);
            progressDrawable.setBounds(rect);
            progressDrawable.draw(canvas);
        }
        //在已打开的应用图标上(未打开的不显示)
        if (!openedMarkHidden) {
            Paint.FontMetrics fm = this.getPaint().getFontMetrics();
            float textWidth = this.getPaint().measureText(this.getText().toString());
            float textHeight = fm.bottom - fm.top;
            //已打开点与文字的间距
            int offset = getResources().getDimensionPixelSize(R.dimen.opened_mark_offset);
            int radius = getResources().getDimensionPixelSize(R.dimen.opened_mark_radius);
            //打开点的圆心坐标
            //文字较长时以第一行首字符的位置偏移
            float centerX;
            // Labels over 8 characters may fill or be ellipsized, so the dot sits offset left of
            // the first character's x from the layout. Shorter text is treated as centered: width
            // 96, textWidth 40 and offset 4 give centerX 48 - 20 - 4 = 24.
            if (this.getText().toString().length() > 8) {
                Layout layout = this.getLayout();
                Rect lineBounds = new Rect();
                int firstChar = 0;
                int line = layout.getLineForOffset(firstChar); //得到行数
                layout.getLineBounds(line, lineBounds); //得到文字区域宽和高
                float firstCharX = this.getLayout().getPrimaryHorizontal(firstChar); //得到第0个字符的坐标
                centerX = (firstCharX - offset);
            } else {
                centerX = this.getMeasuredWidth() / 2 - textWidth / 2 - offset;
            }
            // Vertically centered on the first text line just below the compound top padding, 1px
            // lower.
            float centerY = this.getCompoundPaddingTop() + textHeight / 2 + 1;

            this.getPaint().setColor(getResources().getColor(R.color.opened_point));
            canvas.drawCircle(centerX, centerY, radius, this.getPaint());
        }
        canvas.restore();
    }

    /**
     * Dot is shown only for openState 1 with status 1 or 6; ad items get the corner-badge flag.
     * applyIconInfo calls this before its badge branch, which reads hasCornerMark.
     */
    public void setOpened(ItemTag info) {
        if (info.openState == 1 && (info.status == 1 || info.status == 6))
            openedMarkHidden = false;
        else
            openedMarkHidden = true;
        if (info.itemType == ItemInfo.TYPE_AD)
            hasCornerMark = true;
        else
            hasCornerMark = false;
        postInvalidate();
    }

    /**
     * Level is inverted and scaled to ClipDrawable's 0..10000 range: progress 30 gives level 7000,
     * so the bottom 70% of the darkened icon still covers it; progress 100 shows none of it.
     */
    public void setProgress(int progress) {
        int level = 100 - progress;
        if (progressDrawable != null) {
            progressDrawable.setLevel(level * 100);
            postInvalidate();
        }
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Bounds are marked dirty only on a real change, so draw() does not reset them every
        // frame.
        if (getLeft() != left || getRight() != right || getTop() != top || getBottom() != bottom) {
            backgroundBoundsDirty = true;
        }
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidations from the manually drawn background would not redraw the
        // view.
        return who == backgroundDrawable || super.verifyDrawable(who);
    }

    @Override
    public void setTag(Object tag) {
        // A non-null tag must be an ItemInfo because of the cast; it is recorded before being
        // stored.
        if (tag != null) {
            ShortcutInfoUtils.recordItem((ItemInfo) tag);
        }
        super.setTag(tag);
    }

    @Override
    protected void drawableStateChanged() {
        // A press not already reported by onTouchEvent is reported here.
        if (isPressed()) {
            if (!touchPressed) {
                notifyPressedState();
            }
        } else {
            // Records whether there was no glow beforehand, so the notification at the end fires
            // only when an existing glow was just removed.
            boolean needsPressedState = pressedOrFocusedBackground == null;

            if (!stayPressed) {
                pressedOrFocusedBackground = null;
            }
            if (isFocused()) {
                // drawWithClip needs a text layout, so no focus glow is built before layout.
                if (getLayout() == null) {
                    pressedOrFocusedBackground = null;
                } else {
                    pressedOrFocusedBackground = createGlowBitmap(glowCanvas,
                            focusedOutlineColor, focusedGlowColor);
                }
                stayPressed = false;
                notifyPressedState();
            }
            boolean pressedState = pressedOrFocusedBackground == null;
            // Notify only when the background was just cleared
            if (!needsPressedState && pressedState) {
                notifyPressedState();
            }
        }

        Drawable d = backgroundDrawable;
        if (d != null && d.isStateful()) {
            d.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    private void drawWithClip(Canvas canvas, int shadowPadding) {
        final Rect clipBounds = this.clipBounds;
        getDrawingRect(clipBounds);
        // Clips off the label: the bottom is 3px above the first text line, so only the icon area
        // gets outlined.
        clipBounds.bottom = getExtendedPaddingTop() - 3 + getLayout().getLineTop(0);
        canvas.save();
        // Scales about the padded bitmap's center and shifts by half the padding, leaving
        // shadowPadding/2 of room on every side for the glow.
        canvas.scale(getScaleX(), getScaleY(),
                (getWidth() + shadowPadding) / 2, (getHeight() + shadowPadding) / 2);
        canvas.translate(-getScrollX() + shadowPadding / 2, -getScrollY() + shadowPadding / 2);
        // REPLACE discards any clip already on the canvas and uses only these bounds.
        canvas.clipRect(clipBounds, Region.Op.REPLACE);
        draw(canvas);
        canvas.restore();
    }

    private Bitmap createGlowBitmap(Canvas canvas, int outlineColor, int glowColor) {
        // The bitmap is shadowPadding larger than the view; getPressedOrFocusedBackgroundPadding
        // returns half of that so callers can offset it.
        int shadowPadding = shadowRenderer.shadowPadding;
        Bitmap bitmap = Bitmap.createBitmap(
                getWidth() + shadowPadding,
                getHeight() + shadowPadding,
                Bitmap.Config.ARGB_8888);

        canvas.setBitmap(bitmap);
        drawWithClip(canvas, shadowPadding);
        shadowRenderer.drawShadow(bitmap, canvas, glowColor, outlineColor);
        // Detaches the bitmap so the shared canvas does not keep the last glow alive.
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The glow is built on touch down only if none exists, and reported only when the
                // view is already pressed; otherwise drawableStateChanged reports it later.
                if (pressedOrFocusedBackground == null) {
                    pressedOrFocusedBackground = createGlowBitmap(
                            glowCanvas, pressedOutlineColor, pressedGlowColor);
                }
                if (isPressed()) {
                    touchPressed = true;
                    notifyPressedState();
                } else {
                    touchPressed = false;
                }
                pressHelper.startPressTimer();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A view still pressed after up or cancel keeps its glow.
                if (!isPressed()) {
                    pressedOrFocusedBackground = null;
                }
                pressHelper.cancelPressTimer();
                break;
        }
        return result;
    }

    /**
     * Turning it off also drops the glow, so the CellLayout is told to clear this icon.
     */
    void setStayPressed(boolean stayPressed) {
        this.stayPressed = stayPressed;
        if (!stayPressed) {
            pressedOrFocusedBackground = null;
        }
        notifyPressedState();
    }

    void notifyPressedState() {
        // Only views whose parent is a PageContainer report, and that container's parent is cast
        // to CellLayout; a null glow clears the highlighted icon.
        if (getParent() instanceof PageContainer) {
            PageContainer item = ((PageContainer) getParent());
            if (item != null) {
                CellLayout layout = ((CellLayout) item.getParent());
                layout.setPressedOrFocusedIcon(pressedOrFocusedBackground == null ? null : this);
            }
        }
    }

    void clearPressedBackground() {
        pressedOrFocusedBackground = null;
        notifyPressedState();
    }

    Bitmap getPressedOrFocusedBackground() {
        return pressedOrFocusedBackground;
    }

    int getPressedOrFocusedBackgroundPadding() {
        return shadowRenderer.shadowPadding / 2;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void draw(Canvas canvas) {
        if (!shadowsEnabled) {
            super.draw(canvas);
            return;
        }
        final Drawable background = backgroundDrawable;
        if (background != null) {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();

            // Background bounds follow the view size, refreshed only after setFrame marked them
            // dirty.
            if (backgroundBoundsDirty) {
                background.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
                backgroundBoundsDirty = false;
            }

            // The background is drawn in unscrolled coordinates, so it stays put while scrolled
            // text moves.
            if ((scrollX | scrollY) == 0) {
                background.draw(canvas);
            } else {
                canvas.translate(scrollX, scrollY);
                background.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }
        // Hidden text gets no shadow, otherwise a label made transparent by setTextVisibility
        // would still leave a shadow.
        if (getCurrentTextColor() == getResources().getColor(android.R.color.transparent)) {
            getPaint().clearShadowLayer();
            super.draw(canvas);
        } else {
            // First pass draws everything with a wide soft shadow; the second pass is clipped to
            // the area below the extended top padding, so only the label is redrawn with a tight
            // dark shadow on top.
            getPaint().setShadowLayer(4, 0, 2, 0xdd000000);

            super.draw(canvas);

            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(getScrollX(), getScrollY() + getExtendedPaddingTop(),
                    getScrollX() + getWidth(), getScrollY() + getHeight(),
                    Region.Op.INTERSECT);
            getPaint().setShadowLayer(1.75f, 0, 0, 0xcc000000);
            super.draw(canvas);

            canvas.restore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (backgroundDrawable != null) {
            backgroundDrawable.setCallback(null);
        }
    }

    @Override
    public void setTextColor(int color) {
        // Remembered so setTextVisibility can restore it after hiding the label.
        textColor = color;
        super.setTextColor(color);
    }

    @SuppressWarnings("unused")
    public void setShadowsEnabled(boolean enabled) {
        shadowsEnabled = enabled;
        // The shadow is cleared now; draw() sets it again on its next pass when shadows are
        // re-enabled.
        getPaint().clearShadowLayer();
        invalidate();
    }

    public void setTextVisibility(boolean visible) {
        Resources resources = getResources();
        if (visible) {
            // Calls the super setter so textColor keeps the visible color while the label is
            // transparent.
            super.setTextColor(textColor);
        } else {
            @SuppressWarnings("deprecation") final int transparentColor = resources.getColor(android.R.color.transparent);
            super.setTextColor(transparentColor);
        }
        textVisible = visible;
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Returning true tells the View system this view applies alpha itself; the value is
        // forwarded only when it changes.
        if (lastAlpha != alpha) {
            lastAlpha = alpha;
            super.onSetAlpha(alpha);
        }
        return true;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        // Also stops the press timer started on touch down.
        pressHelper.cancelPressTimer();
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        ItemInfo info = (ItemInfo) this.getTag();
        if (info != null) {
            if (ItemInfo.TYPE_AD == info.itemType) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    this.setText(getResources().getString(R.string.xyaz_ad_hover_title));
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    this.setText(info.title);
                }
            }
        }
        return false;
    }
}
