// Test-scope stand-in for the Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager
// names in its members; android-all 15 lacks it, and WallpaperManager fails to load without it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
