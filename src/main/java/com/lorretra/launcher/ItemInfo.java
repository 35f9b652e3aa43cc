package com.lorretra.launcher;

/** An item on the home screen. */
public class ItemInfo {

    public static final int TYPE_APP = 0;
    public static final int TYPE_AD = 1;

    public int itemType;
    public CharSequence title;
}
