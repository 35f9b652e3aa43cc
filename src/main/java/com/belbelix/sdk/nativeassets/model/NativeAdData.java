/*
 * Parses a SHOW_AD params object into an immutable native ad and lets callers derive copies that
 * carry loaded image drawables and sizes. Builder(JSONObject) reads the fields and wraps the image
 * URLs in AdData.Image, and build rejects an ad without a title or ad data. newBuilder and the
 * nested builders start from an existing instance and replace one part at a time through Setter
 * callbacks, so the original instance is never changed. openDestinationUrl launches the click URL
 * through an ACTION_VIEW intent.
 */
package com.belbelix.sdk.nativeassets.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belbelix.sdk.logger.Logger;

import org.json.JSONObject;

/**
 * The native ad of a SHOW_AD command, read from its params: "title", "text", "rating",
 * "clickUrl", "icon" and "image" (image URLs) and "adChoice" {"icon", "clickUrl"}.
 */
public class NativeAdData implements NativeAssets {

    /**
     * Receives a builder already filled from the current value; whatever builder it returns is
     * built immediately, so the callback can either edit the given builder or return a fresh one.
     */
    public interface Setter<T> {
        T set(T value);
    }

    private final String title;
    private final String text;
    @Nullable
    private final Rating rating;
    @Nullable
    private final ClickUrl clickUrl;
    /**
     * Final, so different ad data needs a new instance through
     * newBuilder().setAdData(...).build().
     */
    public final AdData adData;

    private NativeAdData(String title, String text, @Nullable Rating rating,
                         @Nullable ClickUrl clickUrl, AdData adData) {
        this.title = title;
        this.text = text;
        this.rating = rating;
        this.clickUrl = clickUrl;
        this.adData = adData;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public AdData.Image getIcon() {
        return adData.icon;
    }

    @Override
    public AdData.Image getImage() {
        return adData.image;
    }

    @Nullable
    @Override
    public Rating getRating() {
        return rating;
    }

    @Nullable
    @Override
    public ClickUrl getClickUrl() {
        return clickUrl;
    }

    @Nullable
    public AdChoice getAdChoice() {
        return adData.adChoice;
    }

    /**
     * Opens the click's destination in a browser.
     */
    public void openDestinationUrl(Context context) {
        // Does nothing when the click URL is missing or null or empty.
        if (clickUrl != null && !TextUtils.isEmpty(clickUrl.destinationUrl)) {
            try {
                // FLAG_ACTIVITY_NEW_TASK allows a context that is not an activity, such as the
                // application context, to start the viewer.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl.destinationUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // When no app can handle the URL, the error is only logged and does not reach the
                // caller.
                Logger.error("No activity to open " + clickUrl.destinationUrl, e);
            }
        }
    }

    /**
     * The builder takes this instance's field values, so editing it leaves this instance
     * unchanged.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Holds the parsed number as given, with no range check.
     */
    public static class Rating {
        private final double value;

        Rating(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }

    public static class ClickUrl {
        private final String destinationUrl;

        ClickUrl(String destinationUrl) {
            this.destinationUrl = destinationUrl;
        }

        public String getDestinationUrl() {
            return destinationUrl;
        }
    }

    public static class Builder {

        private String title;
        private String text;
        private Rating rating;
        private ClickUrl clickUrl;
        private AdData adData;

        public Builder(@NonNull JSONObject params) {
            // With a null fallback, a missing key gives null, so build can reject an ad that has
            // no title.
            title = params.optString("title", null);
            text = params.optString("text", null);
            // has is checked first so a missing rating stays null; a present value that is not
            // numeric becomes Rating(NaN), because optDouble returns NaN.
            if (params.has("rating")) {
                rating = new Rating(params.optDouble("rating"));
            }
            // The first read only tests whether the key is present; the second read takes the
            // value.
            if (params.optString("clickUrl", null) != null) {
                clickUrl = new ClickUrl(params.optString("clickUrl"));
            }
            final JSONObject adChoice = params.optJSONObject("adChoice");
            // Image.of turns a missing or empty URL into null, so icon and image may be null on an
            // ad that builds. AdChoice exists only when the "adChoice" object is present, and its
            // clickUrl may still be null. On this path adData is never null, so only a missing
            // title makes build fail.
            adData = new AdData(AdData.Image.of(params.optString("icon", null)),
                    AdData.Image.of(params.optString("image", null)),
                    adChoice == null ? null : new AdData.AdChoice(
                            AdData.Image.of(adChoice.optString("icon", null)),
                            adChoice.optString("clickUrl", null)));
        }

        /**
         * Takes the origin's references as they are; the parts are final, so sharing them is how
         * the copy starts before one part is replaced.
         */
        private Builder(NativeAdData origin) {
            title = origin.title;
            text = origin.text;
            rating = origin.rating;
            clickUrl = origin.clickUrl;
            adData = origin.adData;
        }

        /**
         * Passing null makes build return null.
         */
        public Builder setAdData(@Nullable AdData adData) {
            this.adData = adData;
            return this;
        }

        /**
         * @return null when there is no native ad: no title or no ad data.
         */
        @Nullable
        public NativeAdData build() {
            // Example: an empty title with ad data present gives null, and title "Shoes" with null
            // ad data also gives null; text, rating and click URL may be null.
            return TextUtils.isEmpty(title) || adData == null
                    ? null : new NativeAdData(title, text, rating, clickUrl, adData);
        }
    }

    /**
     * The ad's images.
     */
    public static class AdData {

        @Nullable
        public final Image icon;
        @Nullable
        public final Image image;
        @Nullable
        public final AdChoice adChoice;

        /**
         * All three parts are optional, and an AdData with every part null still lets a
         * NativeAdData build.
         */
        AdData(@Nullable Image icon, @Nullable Image image, @Nullable AdChoice adChoice) {
            this.icon = icon;
            this.image = image;
            this.adChoice = adChoice;
        }

        public Builder newBuilder() {
            return new Builder(this);
        }

        public static class Builder {

            private Image icon;
            private Image image;
            private AdChoice adChoice;

            public Builder(@NonNull AdData origin) {
                icon = origin.icon;
                image = origin.image;
                adChoice = origin.adChoice;
            }

            public Builder setIcon(Setter<Image.Builder> setter) {
                // The setter gets a builder copied from the current icon, or an empty one when
                // there is none. Example: a setter that calls setDrawable(d) keeps the parsed URL
                // and adds d.
                icon = setter.set(new Image.Builder(icon)).build();
                return this;
            }

            public Builder setImage(Setter<Image.Builder> setter) {
                image = setter.set(new Image.Builder(image)).build();
                return this;
            }

            public Builder setAdChoice(Setter<AdChoice.Builder> setter) {
                adChoice = setter.set(new AdChoice.Builder(adChoice)).build();
                return this;
            }

            public AdData build() {
                return new AdData(icon, image, adChoice);
            }
        }

        public static class Image {

            @Nullable
            public final String url;
            @Nullable
            public final Drawable drawable;
            @Nullable
            public final SizePixels sizePixels;

            Image(@Nullable String url, @Nullable Drawable drawable, @Nullable SizePixels sizePixels) {
                this.url = url;
                this.drawable = drawable;
                this.sizePixels = sizePixels;
            }

            @Nullable
            static Image of(@Nullable String url) {
                // A null or empty URL gives null rather than an Image without an address.
                return TextUtils.isEmpty(url) ? null : new Image(url, null, null);
            }

            public String getUrl() {
                return url;
            }

            public Drawable getDrawable() {
                return drawable;
            }

            public static class Builder {

                /**
                 * Final, so the builders change only the drawable and the size and never the
                 * parsed URL.
                 */
                private final String url;
                private Drawable drawable;
                private SizePixels sizePixels;

                Builder(@Nullable Image origin) {
                    // A null origin gives a builder with every field null, so a setter can create
                    // an image where the JSON had none, though without a URL.
                    url = origin == null ? null : origin.url;
                    drawable = origin == null ? null : origin.drawable;
                    sizePixels = origin == null ? null : origin.sizePixels;
                }

                public Builder setDrawable(Drawable drawable) {
                    this.drawable = drawable;
                    return this;
                }

                /**
                 * Builds the given size builder right away; a width or height that was never set
                 * is 0.
                 */
                public Builder setSizePixels(SizePixels.Builder sizePixels) {
                    this.sizePixels = sizePixels.build();
                    return this;
                }

                /**
                 * Package-private, so outside code gets built images only through the AdData and
                 * AdChoice setters.
                 */
                Image build() {
                    return new Image(url, drawable, sizePixels);
                }
            }

            public static class SizePixels {

                public final int width;
                public final int height;

                SizePixels(int width, int height) {
                    this.width = width;
                    this.height = height;
                }

                public static class Builder {

                    private int width;
                    private int height;

                    public Builder setWidth(int width) {
                        this.width = width;
                        return this;
                    }

                    public Builder setHeight(int height) {
                        this.height = height;
                        return this;
                    }

                    SizePixels build() {
                        return new SizePixels(width, height);
                    }
                }
            }
        }

        public static class AdChoice implements com.belbelix.sdk.nativeassets.model.AdChoice {

            @Nullable
            public final Image icon;
            /**
             * May be null when the "adChoice" object had no "clickUrl".
             */
            private final String clickUrl;

            AdChoice(@Nullable Image icon, String clickUrl) {
                this.icon = icon;
                this.clickUrl = clickUrl;
            }

            @Override
            public String getClickUrl() {
                return clickUrl;
            }

            public static class Builder {

                private Image icon;
                /**
                 * Final, so only the icon can change through this builder.
                 */
                private final String clickUrl;

                Builder(@Nullable AdChoice origin) {
                    icon = origin == null ? null : origin.icon;
                    clickUrl = origin == null ? null : origin.clickUrl;
                }

                public Builder setIcon(Setter<Image.Builder> setter) {
                    icon = setter.set(new Image.Builder(icon)).build();
                    return this;
                }

                AdChoice build() {
                    return new AdChoice(icon, clickUrl);
                }
            }
        }
    }
}
