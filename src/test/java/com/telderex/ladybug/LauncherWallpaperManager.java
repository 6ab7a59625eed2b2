package com.telderex.ladybug;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * The host's part: on a device the launcher suggests the wallpaper's desired size and
 * WallpaperManager reports it back; Robolectric drops it, so this shadow keeps it.
 */
@Implements(WallpaperManager.class)
public class LauncherWallpaperManager extends ShadowWallpaperManager {
	/**
	 * Static, so every WallpaperManager instance sees one size; both are 0 until a size is
	 * suggested.
	 */
	private static int sWidth;
	private static int sHeight;

	@Implementation
	protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
		sWidth = minimumWidth;
		sHeight = minimumHeight;
	}

	@Implementation
	protected int getDesiredMinimumWidth() {
		return sWidth;
	}

	@Implementation
	protected int getDesiredMinimumHeight() {
		return sHeight;
	}
}
