package android.app.wallpaper;

/**
 * Stand-in for the Android 16 class that Robolectric's ShadowWallpaperManager names in its
 * signatures: SDK 35 has none, and without it the shadow cannot load. Nothing here calls it.
 */
public final class WallpaperDescription {
}
