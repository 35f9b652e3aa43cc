// Test-only: ShadowWallpaperManager (Robolectric 4.18.1) names this Android 16 class, which SDK 35's android-all lacks.
package android.app.wallpaper;

/**
 * An empty final class: its presence on the test classpath is all that is needed.
 */
public final class WallpaperDescription {
}
