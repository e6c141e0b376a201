package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18's wallpaper shadow names this SDK 36 type in a method
 * signature, which can't be resolved against the SDK 35 runtime used here (robolectric#11520).
 */
public final class WallpaperDescription {
}
