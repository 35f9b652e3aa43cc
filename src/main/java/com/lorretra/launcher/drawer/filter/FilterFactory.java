package com.lorretra.launcher.drawer.filter;

import android.content.Context;

/** Makes the image filters by type, and adjusts a filter's strength by a percentage. */
public class FilterFactory {

    public enum FilterType {
        BRIGHTNESS
    }

    private static final String BRIGHTNESS_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float brightness;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  gl_FragColor = vec4(color.rgb + vec3(brightness) * color.a, color.a);\n"
            + "}\n";

    public static ImageFilter create(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
            default:
                return new ImageFilter(BRIGHTNESS_SHADER, "brightness", 0f);
        }
    }

    public static class FilterAdjuster {

        private final ImageFilter filter;

        public FilterAdjuster(ImageFilter filter) {
            this.filter = filter;
        }

        /** 0..1, spread over the filter's range (brightness -1..1). */
        public void setPercentage(float percentage) {
            if (filter != null) {
                filter.setValue(-1f + 2f * percentage);
            }
        }
    }
}
