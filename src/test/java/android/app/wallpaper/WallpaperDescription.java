package android.app.wallpaper;

/**
 * Stand-in for the SDK 36 class that Robolectric's ShadowWallpaperManager names in its method
 * signatures; SDK 35's android-all lacks it, so WallpaperManager could not load without it. Never
 * used on SDK 35.
 */
public final class WallpaperDescription {
}
