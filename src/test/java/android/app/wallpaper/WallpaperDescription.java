/*
 * Test-only stand-in for android.app.wallpaper.WallpaperDescription (API 36), which
 * Robolectric 4.18.1's ShadowWallpaperManager names but android-all 35 lacks.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
	/**
	 * A new, empty array on each call, so no crop hints are ever reported.
	 */
	public SparseArray<Rect> getCropHints() {
		return new SparseArray<Rect>();
	}
}
