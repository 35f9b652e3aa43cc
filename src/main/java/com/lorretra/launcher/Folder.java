/*
 * A FrameLayout with nothing beyond the context constructor; FolderIcon holds one as its content.
 */
package com.lorretra.launcher;

import android.content.Context;
import android.widget.FrameLayout;

/** The open view of a folder: rows whose first child is a CellLayout holding the folder's icons. */
public class Folder extends FrameLayout {

    public Folder(Context context) {
        super(context);
    }
}
