/*
 * CommonHeader subclass for search events, with op fixed to "search" plus the words, position and
 * type fields.
 */
package com.lorretra.launcher.point;

public class SearchHeader extends CommonHeader {

    String op = "search";
    /**
     * 搜索词
     */
    String words;
    String position;
    String type;
}
