package com.lorretra.launcher.drawer.shapeImage;

import android.util.Property;

/** The "scale" of a FunnyButton, for its pop-in animator. */
public class ScaleProperty extends Property<FunnyButton, Float> {

    public ScaleProperty(FunnyButton button, Class<Float> type, String name) {
        super(type, name);
    }

    @Override
    public Float get(FunnyButton button) {
        return button.getScale();
    }

    @Override
    public void set(FunnyButton button, Float value) {
        button.setScale(value);
    }
}
