/*
 * Opens the settings screen on a double tap over the wallpaper, but only while
 * LVDE_WallpaperService.bDoubleTap is true; the flag is read at each tap, so a change counts from
 * the next one.
 */
package com.selvero.futuristic.network.globe;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class LVDE_GestureListener extends GestureDetector.SimpleOnGestureListener {
	private final Context cxt;

	public LVDE_GestureListener(Context _cxt) {
		cxt = _cxt;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if(LVDE_WallpaperService.bDoubleTap) Launch_LW_SettingsActivity(cxt);
		return LVDE_WallpaperService.bDoubleTap;
	}

	// The context is the application's, so the activity starts in a new task.
	public static void Launch_LW_SettingsActivity(Context _cxt) {
		Intent intent = new Intent(_cxt, LVDE_SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_cxt.startActivity(intent);
	}
}
