/*
 * Writes a bitmap as a PNG into a directory, creating the directory first, and reports success as
 * a boolean.
 */
package com.lorretra.launcher.ads;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes bitmaps to files. */
public class BitmapSaver {

    /** Saves the bitmap as dir/name.png (dir is created). False when there is no bitmap or the write fails. */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return false;
        }
        File folder = new File(dir);
        // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
        // throws and the method returns false.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect. An existing file is
            // overwritten, and the return value is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
