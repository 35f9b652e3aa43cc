/*
 * Makes and changes icon bitmaps at the size held in the static iconWidth and iconHeight fields.
 * toDrawable, drawableToBitmap and addCorner need those fields set first: at 0 they produce empty
 * bounds, or Bitmap.createBitmap throws on a zero size. The other helpers add a corner mark, a
 * glow or rounded corners, and scale, crop or save a bitmap. Every helper returns a new bitmap
 * except cropBitmap, which can hand back its source.
 */
package com.lorretra.launcher;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Icon bitmaps at the launcher's icon size (set by LauncherApp from the DeviceProfile). */
public class BitmapUtils {

    public static int iconWidth;
    public static int iconHeight;
    public static int iconSize;

    /** A drawable of the bitmap with its bounds set to the icon size. */
    public static Drawable toDrawable(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(LauncherApplication.getContext().getResources(), bitmap);
        prepareDrawable(drawable);
        return drawable;
    }

    public static void prepareDrawable(Drawable drawable) {
        drawable.setBounds(0, 0, iconWidth, iconHeight);
    }

    /** A copy of the drawable at the icon size. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // ARGB_8888 keeps the drawable's transparency; each call makes a fresh bitmap.
        Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are saved and put back, so a drawable that a view also uses keeps
        // its own size after this draw.
        Rect old = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, iconWidth, iconHeight);
        drawable.draw(canvas);
        drawable.setBounds(old);
        return bitmap;
    }

    /** The base with the corner bitmap drawn at its top right. */
    public static Bitmap composite(Bitmap base, Bitmap corner) {
        // The copy is mutable because a Canvas can draw only into a mutable bitmap; the base
        // itself is left untouched.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // The left edge is the result's width minus the corner's: a 24px corner on a 48px base
        // lands at x 24, y 0. A corner wider than the base starts at a negative x and is clipped.
        canvas.drawBitmap(corner, result.getWidth() - corner.getWidth(), 0, null);
        return result;
    }

    /** The icon scaled to the icon size with the corner bitmap over its top right quarter. */
    public static Bitmap addCorner(Bitmap icon, Bitmap corner) {
        Bitmap base = Bitmap.createScaledBitmap(icon, iconWidth, iconHeight, true);
        // The mark is half the icon width on both sides: a 48px icon gets a 24x24 mark even when
        // iconHeight differs.
        int side = iconWidth / 2;
        return composite(base, Bitmap.createScaledBitmap(corner, side, side, true));
    }

    /** A soft glow around the bitmap's shape. */
    public static Bitmap createGlowBitmap(Bitmap src) {
        // pad is an eighth of the source width, but at least 1. A 48x48 bitmap gets 6px on every
        // side and a 60x60 result, and the blur radius equals the pad so the glow has room in that
        // margin.
        int pad = Math.max(1, src.getWidth() / 8);
        Bitmap result = Bitmap.createBitmap(src.getWidth() + 2 * pad, src.getHeight() + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setMaskFilter(new BlurMaskFilter(pad, BlurMaskFilter.Blur.NORMAL));
        // extractAlpha gives a mask of the bitmap's shape. Drawn with the blurring paint, in the
        // paint's colour, it spreads into the margin; the source is then drawn unblurred over it
        // at the same offset.
        canvas.drawBitmap(src.extractAlpha(), pad, pad, paint);
        canvas.drawBitmap(src, pad, pad, null);
        return result;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rounded rectangle is painted first as a mask. SRC_IN then keeps the bitmap's pixels
        // only inside that mask, so the corners beyond the radius turn transparent.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /** The bitmap scaled to width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Filtering is on for smoother scaling; the aspect ratio changes when width and height
        // don't keep the source's proportions.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The centre width x height part of the bitmap; the source is recycled when asked. */
    public static Bitmap cropBitmap(Bitmap bitmap, int width, int height, boolean recycle) {
        // A wanted size larger than the source shrinks to the source's size, so the crop never
        // reaches past its edges. Cropping a 100x50 bitmap to 80x80 gives 80x50, taken from x 10,
        // y 0.
        width = Math.min(width, bitmap.getWidth());
        height = Math.min(height, bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        // Bitmap.createBitmap may return the source itself when the crop covers all of it;
        // recycling it then would also recycle the result.
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /** Writes the bitmap to dir/fileName (PNG for a .png name, else JPEG); an existing file is replaced only when asked. */
    public static boolean saveBitmap(String dir, Bitmap bitmap, String fileName, int quality, boolean overwrite) {
        File file = new File(dir, fileName);
        // An existing file with overwrite false gives false without writing, the same result as a
        // failed write.
        if (file.exists() && !overwrite) {
            return false;
        }
        // The result of mkdirs is not checked: if the directory can't be made, opening the stream
        // throws and false is returned.
        file.getParentFile().mkdirs();
        // Only the name's ending picks the format, ignoring case: "icon.PNG" is PNG, while ".webp"
        // or no extension gives JPEG. PNG ignores quality.
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // try-with-resources closes the stream on every path, including when compress returns
        // false.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
