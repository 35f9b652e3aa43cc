/*
 * The base of home-screen items: a public, mutable itemType code and title.
 */
package com.lorretra.launcher;

/** An item on the home screen. */
public class ItemInfo {

    /**
     * Types as the icon popup menu reads them: 0 a system app (info only), 1 an app (all options),
     * 2 to 7 a download in that status (DownloadManager's codes), then an ad.
     */
    public static final int TYPE_SYSTEM_APP = 0;
    public static final int TYPE_APP = 1;
    public static final int TYPE_AD = 8;

    /**
     * Launcher sets this to the download status on a download icon, which is where the values 2 to
     * 7 come from.
     */
    public int itemType;
    public CharSequence title;
}
