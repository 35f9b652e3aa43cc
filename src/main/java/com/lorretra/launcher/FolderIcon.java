/*
 * A FrameLayout that keeps the Folder it was created with; getFolder always returns that same
 * Folder, since the reference is final.
 */
package com.lorretra.launcher;

import android.content.Context;
import android.widget.FrameLayout;

/** A folder on a workspace page; its content is the Folder. */
public class FolderIcon extends FrameLayout {

    private final Folder folder;

    public FolderIcon(Context context, Folder folder) {
        super(context);
        this.folder = folder;
    }

    public Folder getFolder() {
        return folder;
    }
}
