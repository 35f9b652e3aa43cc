/*
 * Pairs of read and write helpers for nullable values. On the same Parcel they must be called in
 * matching order, because each read consumes exactly what its write put there.
 */
package com.belbelix.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Null-safe reads and writes of parcel values.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    @Nullable
    public static String readString(Parcel in) {
        return in.readString();
    }

    public static void writeString(Parcel dest, @Nullable String value) {
        dest.writeString(value);
    }

    @Nullable
    public static Set<String> readStringSet(Parcel in) {
        final List<String> list = in.createStringArrayList();
        // A null list means a null set was written. The order of the original set is not kept.
        return list == null ? null : new HashSet<>(list);
    }

    public static void writeStringSet(Parcel dest, @Nullable Set<String> values) {
        // Parcel has no string-set writer, so the set goes over as a string list; a null set is
        // written as a null list.
        dest.writeStringList(values == null ? null : new ArrayList<>(values));
    }

    @Nullable
    public static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
        // The int written by writeParcelable comes first: 0 means null, and any other value means
        // the object's fields follow, for the given creator to read.
        return in.readInt() == 0 ? null : creator.createFromParcel(in);
    }

    public static void writeParcelable(Parcel dest, int flags, @Nullable Parcelable value) {
        if (value == null) {
            // For null only the 0 is written, so readParcelable never calls the creator on data
            // that isn't there.
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            value.writeToParcel(dest, flags);
        }
    }
}
