/*
 * Prefetches the icon, main image and ad-choice icon of a native ad, as the options select. It
 * reports the ad once every selected image has a drawable, or reports the first failure. load
 * replaces any pending ad, wraps the new one in a PendingAd, and queues one ImageLoadable per
 * still-missing URL on a single dispatcher. Each loader callback merges its bitmap into the
 * PendingAd's data through builders; the PendingAd rechecks completeness and hands a copy to a
 * wrapper, which clears the pending state and forwards to the caller. Two locks are used, the
 * loader's monitor and each PendingAd's, and listeners run outside the latter.
 */
package com.belbelix.sdk.nativeassets.mediation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.network.ImageLoadable;
import com.belbelix.sdk.network.Loader;
import com.belbelix.sdk.network.LoaderSingleThreadDispatcher;

import java.io.IOException;

@Keep
public class NativeAdResourceLoader {

    @Keep
    public interface Listener {

        void onAdDataLoaded(@NonNull NativeAdData.AdData adData);

        void onError(@NonNull IOException e);

    }

    /**
     * All image loads go through this one dispatcher, which cancelPending cancels and clear
     * releases.
     */
    private final Context context;
    private final LoaderSingleThreadDispatcher dispatcher;

    /**
     * The ad being prefetched, or null, guarded by this loader's lock. An ad that finishes through
     * a loader callback resets it to null. An ad that completes inside load stays here with its
     * data already cleared until the next load or clear.
     */
    private PendingAd pendingAd;

    public NativeAdResourceLoader(@NonNull Context context) {
        // Each loader instance creates its own dispatcher.
        this(context, new LoaderSingleThreadDispatcher("Belbelix_Loader_NativeAssetsAdResources"));
    }

    private NativeAdResourceLoader(@NonNull Context context, @NonNull LoaderSingleThreadDispatcher dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
    }

    public synchronized void load(@NonNull NativeAdData.AdData adData,
                                  @NonNull NativeAdResourceLoaderOptions options,
                                  @NonNull final Listener listener) {
        // The old ad is dropped before the new PendingAd is built, so pendingAd is null if the
        // constructor reports at once.
        if (pendingAd != null) {
            cancelPending();
        }

        // The wrapper clears the pending state before notifying, so the caller may start another
        // load from inside the callback. A late callback of an ad that a later load replaced is
        // dropped, so it leaves the new ad alone.
        pendingAd = new PendingAd(adData, options, new PendingAd.PendingAdListener() {
                    @Override
                    public void onAdDataLoaded(@NonNull NativeAdData.AdData adData) {
                        if (finishPending(this)) {
                            listener.onAdDataLoaded(adData);
                        }
                    }

                    @Override
                    public void onError(@NonNull IOException e) {
                        if (finishPending(this)) {
                            listener.onError(e);
                        }
                    }
                }
        );

        // Runs after the assignment so the loaders capture the new ad. If the ad already completed
        // in its constructor, its data is null and nothing is queued.
        enqueueImages();
    }

    /**
     * Called only from load, so it runs under the loader's lock. Example: with DEFAULT options and
     * only the icon lacking a drawable, exactly one ImageLoadable is queued.
     */
    private void enqueueImages() {
        // Each URL is read separately. A load that finishes in between can already have cleared
        // the data, so later URLs come back null and are skipped.
        final String iconUrl = pendingAd == null ? null : pendingAd.getIconUrl();
        if (iconUrl != null) {
            dispatcher.enqueue(
                    new ImageLoadable(context, iconUrl),
                    new IconLoader(pendingAd, context.getResources()));
        }
        final String imageUrl = pendingAd == null ? null : pendingAd.getImageUrl();
        if (imageUrl != null) {
            dispatcher.enqueue(
                    new ImageLoadable(context, imageUrl),
                    new ImageLoader(pendingAd, context.getResources()));
        }

        final String adChoiceUrl = pendingAd == null ? null : pendingAd.getAdChoiceIconUrl();
        if (adChoiceUrl != null) {
            dispatcher.enqueue(
                    new ImageLoadable(context, adChoiceUrl),
                    new AdChoiceLoader(pendingAd, context.getResources()));
        }
    }

    /**
     * Unlike cancelPending, this releases the dispatcher rather than only canceling it.
     */
    public synchronized void clear() {
        this.pendingAd = null;
        dispatcher.release();
    }

    /**
     * Reentrant locking lets load and finishPending call this while they already hold the lock.
     */
    private synchronized void cancelPending() {
        this.pendingAd = null;
        dispatcher.cancel();
    }

    /**
     * Cancels the pending state for the ad of the given wrapper, or returns false when a later
     * load has replaced that ad. While the PendingAd constructor reports, none is pending yet.
     */
    private synchronized boolean finishPending(@NonNull PendingAd.PendingAdListener owner) {
        // Example: ad A is replaced by ad B. A's wrapper then arrives while pendingAd is B, so
        // this returns false and A's result is dropped.
        if (pendingAd != null && pendingAd.listener != owner) {
            return false;
        }
        cancelPending();
        return true;
    }

    /**
     * Holds one ad's data while its images load. adData becomes null once the ad is reported or
     * failed, and every later loader callback then does nothing.
     */
    private static class PendingAd {

        interface PendingAdListener {

            void onAdDataLoaded(@NonNull NativeAdData.AdData adData);

            void onError(@NonNull IOException e);

        }

        private final NativeAdResourceLoaderOptions options;
        private final PendingAdListener listener;

        /**
         * Replaced by setAdData after each merged bitmap; guarded by this object's lock.
         */
        private NativeAdData.AdData adData;

        private PendingAd(final @NonNull NativeAdData.AdData adData,
                          @NonNull NativeAdResourceLoaderOptions options,
                          @NonNull PendingAdListener listener) {
            this.options = options;
            this.listener = listener;
            // Reports at once when no selected image needs fetching, so the listener can fire
            // before the constructor returns.
            setAdData(adData);
        }

        /**
         * True only for an image with a non-empty URL and no drawable yet. A null image or an
         * empty URL counts as nothing to fetch.
         */
        private static boolean needsPrefetch(@Nullable NativeAdData.AdData.Image image) {
            return image != null && !TextUtils.isEmpty(image.url) && image.drawable == null;
        }

        private synchronized NativeAdData.AdData getAdData() {
            return this.adData;
        }

        /**
         * Synchronized so that loaders finishing on different threads cannot lose each other's
         * images. The listener gets a fresh copy, and the held data is then cleared so it is
         * reported only once. The listener is called outside this lock, since it takes the
         * loader's lock, which load holds while it reads this ad's URLs.
         */
        private void setAdData(final @NonNull NativeAdData.AdData adData) {
            final NativeAdData.AdData loaded;
            synchronized (this) {
                this.adData = adData;
                // Incomplete data is only stored, and the next merged bitmap checks again.
                if (!isComplete()) {
                    return;
                }
                loaded = this.adData.newBuilder().build();
                this.adData = null;
            }
            listener.onAdDataLoaded(loaded);
        }

        /**
         * Any single image failure fails the whole ad, once; like other late callbacks, a failure
         * after that is a no-op. The listener is called outside this lock, as in setAdData.
         */
        private void onError(@NonNull IOException e) {
            synchronized (this) {
                if (this.adData == null) {
                    return;
                }
                this.adData = null;
            }
            listener.onError(e);
        }

        /**
         * Images that are not selected are ignored even when they lack drawables. Example: with
         * options (true, false, true), a loaded icon and a missing main image, the ad is complete
         * once the ad-choice icon has a drawable or no URL.
         */
        private synchronized boolean isComplete() {
            if (options.prefetchIcon && needsPrefetch(getIcon())) {
                return false;
            }
            if (options.prefetchImage && needsPrefetch(getImage())) {
                return false;
            }
            if (options.prefetchAdChoiceIcon && needsPrefetch(getAdChoiceIcon())) {
                return false;
            }
            return true;
        }

        /**
         * Returns a URL only for a selected image that still needs fetching, otherwise null. The
         * image and ad-choice getters below follow the same rule.
         */
        @Nullable
        private synchronized String getIconUrl() {
            if (options.prefetchIcon) {
                final NativeAdData.AdData.Image image = getIcon();
                if (PendingAd.needsPrefetch(image)) {
                    return image.url;
                }
            }
            return null;
        }

        @Nullable
        private synchronized String getImageUrl() {
            if (options.prefetchImage) {
                final NativeAdData.AdData.Image image = getImage();
                if (PendingAd.needsPrefetch(image)) {
                    return image.url;
                }
            }
            return null;
        }

        @Nullable
        private synchronized String getAdChoiceIconUrl() {
            if (options.prefetchAdChoiceIcon) {
                final NativeAdData.AdData.Image image = getAdChoiceIcon();
                if (PendingAd.needsPrefetch(image)) {
                    return image.url;
                }
            }
            return null;
        }

        /**
         * Not synchronized itself, but both callers, isComplete and getIconUrl, hold this object's
         * lock; the same holds for getImage.
         */
        @Nullable
        private NativeAdData.AdData.Image getIcon() {
            return adData != null ? adData.icon : null;
        }

        @Nullable
        private NativeAdData.AdData.Image getImage() {
            return adData != null ? adData.image : null;
        }

        @Nullable
        private synchronized NativeAdData.AdData.Image getAdChoiceIcon() {
            // Null when either the data or its ad-choice block is missing.
            return adData != null && adData.adChoice != null ? adData.adChoice.icon : null;
        }

    }

    /**
     * Merges the downloaded icon into the latest data, taking the drawable and pixel size from the
     * bitmap; a 64x64 bitmap yields width 64 and height 64.
     */
    private static class IconLoader extends BitmapLoadCallback {

        private final PendingAd pendingAd;
        private final Resources resources;

        private IconLoader(PendingAd pendingAd, Resources resources) {
            this.pendingAd = pendingAd;
            this.resources = resources;
        }

        @Override
        protected final void onBitmapLoaded(final @NonNull Bitmap bitmap) {
            final NativeAdData.AdData currentAdData = pendingAd.getAdData();
            // Null data means the ad was already reported or failed, so the bitmap is discarded.
            if (currentAdData != null) {
                pendingAd.setAdData(currentAdData.newBuilder().setIcon(
                                new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                                    @Override
                                    public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder imageBuilder) {
                                        return imageBuilder.setDrawable(new BitmapDrawable(resources, bitmap))
                                                .setSizePixels(new NativeAdData.AdData.Image.SizePixels.Builder()
                                                        .setWidth(bitmap.getWidth())
                                                        .setHeight(bitmap.getHeight()));
                                    }
                                }
                        ).build()
                );
            }
        }

        @Override
        protected void onLoadFailed(final @NonNull IOException e) {
            // Any failure, cancel or null bitmap fails the whole ad through PendingAd.onError.
            pendingAd.onError(e);
        }

    }

    /**
     * Same steps as IconLoader, applied to the main image.
     */
    private static class ImageLoader extends BitmapLoadCallback {

        private final PendingAd pendingAd;
        private final Resources resources;

        private ImageLoader(PendingAd pendingAd, Resources resources) {
            this.pendingAd = pendingAd;
            this.resources = resources;
        }

        @Override
        protected final void onBitmapLoaded(final @NonNull Bitmap bitmap) {
            final NativeAdData.AdData currentAdData = pendingAd.getAdData();
            if (currentAdData != null) {
                pendingAd.setAdData(currentAdData.newBuilder().setImage(
                                new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                                    @Override
                                    public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder imageBuilder) {
                                        return imageBuilder.setDrawable(new BitmapDrawable(resources, bitmap))
                                                .setSizePixels(new NativeAdData.AdData.Image.SizePixels.Builder()
                                                        .setWidth(bitmap.getWidth())
                                                        .setHeight(bitmap.getHeight()));
                                    }
                                }
                        ).build()
                );
            }
        }

        @Override
        protected void onLoadFailed(final @NonNull IOException e) {
            pendingAd.onError(e);
        }

    }

    /**
     * Same steps as IconLoader, but the drawable and size go into the icon nested inside the
     * ad-choice block.
     */
    private static class AdChoiceLoader extends BitmapLoadCallback {

        private final PendingAd pendingAd;
        private final Resources resources;

        private AdChoiceLoader(PendingAd pendingAd, Resources resources) {
            this.pendingAd = pendingAd;
            this.resources = resources;
        }

        @Override
        protected final void onBitmapLoaded(final @NonNull Bitmap bitmap) {
            final NativeAdData.AdData currentAdData = pendingAd.getAdData();
            if (currentAdData != null) {
                pendingAd.setAdData(currentAdData.newBuilder().setAdChoice(
                                new NativeAdData.Setter<NativeAdData.AdData.AdChoice.Builder>() {
                                    @Override
                                    public NativeAdData.AdData.AdChoice.Builder set(@NonNull final NativeAdData.AdData.AdChoice.Builder adChoiceBuilder) {
                                        return adChoiceBuilder.setIcon(
                                                new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                                                    @Override
                                                    public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder imageBuilder) {
                                                        return imageBuilder.setDrawable(new BitmapDrawable(resources, bitmap))
                                                                .setSizePixels(new NativeAdData.AdData.Image.SizePixels.Builder()
                                                                        .setWidth(bitmap.getWidth())
                                                                        .setHeight(bitmap.getHeight()));
                                                    }
                                                }
                                        );
                                    }
                                }
                        ).build()
                );
            }
        }

        @Override
        protected void onLoadFailed(final @NonNull IOException e) {
            pendingAd.onError(e);
        }

    }

    /**
     * Maps the three loader outcomes to two: a bitmap, or an IOException for errors, cancels and
     * null bitmaps. The methods are final, so subclasses handle only those two cases.
     */
    abstract static class BitmapLoadCallback implements Loader.Callback {

        @Override
        public final void onLoadCanceled(@NonNull Loader.Loadable loadable) {
            // A cancel counts as a failure, so a canceled load fails its ad unless that ad's data
            // was already cleared.
            onLoadFailed(new IOException("Load canceled"));
        }

        @Override
        public final void onLoadCompleted(@NonNull Loader.Loadable loadable) {
            // The cast holds because every load queued by this loader is an ImageLoadable.
            final Bitmap bitmap = ((ImageLoadable) loadable).getBitmap();
            if (bitmap == null) {
                onLoadFailed(new IOException("Bitmap is null"));
            } else {
                onBitmapLoaded(bitmap);
            }
        }

        @Override
        public final void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
            onLoadFailed(exception);
        }

        protected abstract void onBitmapLoaded(final @NonNull Bitmap bitmap);

        protected abstract void onLoadFailed(final @NonNull IOException e);

    }

}
