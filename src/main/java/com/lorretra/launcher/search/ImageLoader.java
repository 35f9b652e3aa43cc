/*
 * Loads an image from a path with Glide into an ImageView. It shows a placeholder resource while
 * loading, center-crops the result and disk-caches both the source and the transformed image.
 */
package com.lorretra.launcher.search;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader {

    public static void loadImage(Context context, ImageView target, String path, int defaultIcon) {
        // A null target fails fast here, before Glide is called.
        if (target == null) {
            throw new IllegalArgumentException("argument error");
        }
        Glide.with(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultIcon)
                .centerCrop()
                .into(target);
    }
}
