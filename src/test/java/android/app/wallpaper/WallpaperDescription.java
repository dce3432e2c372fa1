/*
 * Test-only shim: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * signatures, so WallpaperManager fails to load on SDK 35 without it (robolectric issue 11520).
 * Nothing here uses it.
 */
package android.app.wallpaper;

/**
 * Needs no members: only the class's presence on the test classpath matters.
 */
public final class WallpaperDescription {
}
