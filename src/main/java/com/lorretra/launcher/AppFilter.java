/*
 * Creates a component filter from a class name held as a string. create returns null when the name
 * is empty, or when the class cannot be found, instantiated, accessed or cast to AppFilter, and it
 * logs the cause. Each subclass decides what accepts returns.
 */
package com.lorretra.launcher;

import android.content.ComponentName;
import android.text.TextUtils;
import android.util.Log;

public abstract class AppFilter {
    public static AppFilter create(String className) {
        if (TextUtils.isEmpty(className)) return null;

        try {
            Class<?> cls = Class.forName(className);

            // newInstance needs an accessible no-argument constructor, and a loaded class that is
            // not an AppFilter fails here on the cast.
            return (AppFilter) cls.newInstance();
        } catch (ClassNotFoundException e) {
            Log.e("AppFilter", "Bad AppFilter class", e);
        } catch (InstantiationException e) {
            Log.e("AppFilter", "Bad AppFilter class", e);
        } catch (IllegalAccessException e) {
            Log.e("AppFilter", "Bad AppFilter class", e);
        } catch (ClassCastException e) {
            Log.e("AppFilter", "Bad AppFilter class", e);
        }
        return null;
    }

    public abstract boolean accepts(ComponentName componentName);
}
