package com.lorretra.launcher.floating.rollviewpager;

/** Shows which of a pager's pages is current. */
public interface PageIndicator {
    /** One dot per page; gravity 0 left, 1 centre, 2 right. */
    void setupDots(int length, int gravity);

    void setCurrent(int current);
}
