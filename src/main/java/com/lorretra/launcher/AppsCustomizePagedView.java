/*
 * A static, mutable flag that other code can read or change; it starts false.
 */
package com.lorretra.launcher;

/** The all-apps page switch: this launcher keeps the all-apps rank in the hotseat. */
public class AppsCustomizePagedView {

    public static boolean DISABLE_ALL_APPS = false;
}
