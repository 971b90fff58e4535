// Placeholder for an SDK 36 class that Robolectric's ShadowWallpaperManager names; SDK 35 lacks it.
package android.app.wallpaper;

public class WallpaperDescription {
}
