/*
 * Robolectric tests of the home screen built by Start.startLauncher. The icons helper walks every
 * workspace page and treats each page as a CellLayout and each of its shortcut children as a
 * BubbleTextView. The tests check the labels, the activity a tap starts, and the loading animation
 * on the market icon.
 */
package com.lorretra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    /**
     * Icons are collected page by page in child order, and the tests' positions 0, 2 and 4 rely on
     * that order. A child that is not a BubbleTextView throws ClassCastException.
     */
    private static List<BubbleTextView> icons(Launcher launcher) {
        List<BubbleTextView> icons = new ArrayList<>();
        for (int p = 0; p < launcher.workspace.getChildCount(); p++) {
            ViewGroup page = ((CellLayout) launcher.workspace.getChildAt(p)).getShortcutsAndWidgets();
            for (int i = 0; i < page.getChildCount(); i++) {
                icons.add((BubbleTextView) page.getChildAt(i));
            }
        }
        return icons;
    }

    @Test
    public void homeScreenShowsOneLabelledIconPerLaunchableApp() {
        Launcher launcher = Start.startLauncher();
        List<String> labels = new ArrayList<>();
        for (BubbleTextView icon : icons(launcher)) {
            labels.add(icon.getText().toString());
            Start.assertShownWhole(icon);
        }
        // the device's apps, by label
        assertEquals(List.of("Browser", "Calculator", "Camera", "Contacts", "Market", "Settings"), labels);
    }

    @Test
    public void tapOnIconStartsThatApp() {
        Launcher launcher = Start.startLauncher();
        // In the label order asserted above, index 2 is Camera.
        BubbleTextView camera = icons(launcher).get(2);
        camera.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.android.camera2.CameraActivity", started.getComponent().getClassName());
    }

    @Test
    public void marketIconPlaysTheLoadingAnimation() throws Exception {
        Launcher launcher = Start.startLauncher();
        // Waits until the animation exists and has at least 44 frames, then requires exactly 44.
        Start.waitFor(() -> launcher.frameAnimation != null && launcher.frameAnimation.getNumberOfFrames() >= 44);
        assertEquals(44, launcher.frameAnimation.getNumberOfFrames());
        // Runs 100 ms of main-looper work before the drawables are compared.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        BubbleTextView market = icons(launcher).get(4);
        // Index 4 is Market: its top drawable must be the very same animation object, while
        // Browser's at index 0 must not be.
        assertSame(launcher.frameAnimation, market.getCompoundDrawables()[1]);
        assertTrue(icons(launcher).get(0).getCompoundDrawables()[1] != launcher.frameAnimation);
    }
}
