/*
 * Immutable set of three flags choosing which of a native ad's images NativeAdResourceLoader
 * fetches before reporting the ad: icon, main image and ad-choice icon. DEFAULT selects all three.
 * equals and hashCode compare only the flags, so two instances built with the same values are
 * equal.
 */
package com.belbelix.sdk.nativeassets.mediation;

import android.support.annotation.Keep;

@Keep
public class NativeAdResourceLoaderOptions {

    public static final NativeAdResourceLoaderOptions DEFAULT
            = new NativeAdResourceLoaderOptions(true, true, true);

    public final boolean prefetchIcon;
    public final boolean prefetchImage;
    public final boolean prefetchAdChoiceIcon;

    public NativeAdResourceLoaderOptions(boolean prefetchIcon,
                                         boolean prefetchImage,
                                         boolean prefetchAdChoiceIcon) {
        this.prefetchIcon = prefetchIcon;
        this.prefetchImage = prefetchImage;
        this.prefetchAdChoiceIcon = prefetchAdChoiceIcon;
    }

    @Override
    public int hashCode() {
        // Folds the flags in base 31; for example (true, false, true) gives 1, then 31, then 31 *
        // 31 + 1 = 962.
        int result = (prefetchIcon ? 1 : 0);
        result = 31 * result + (prefetchImage ? 1 : 0);
        result = 31 * result + (prefetchAdChoiceIcon ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The exact class must match, so a subclass instance never equals a base instance even
        // with the same flags.
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            NativeAdResourceLoaderOptions that = (NativeAdResourceLoaderOptions) o;
            return prefetchIcon == that.prefetchIcon && prefetchImage == that.prefetchImage
                    && prefetchAdChoiceIcon == that.prefetchAdChoiceIcon;
        }
    }

}
