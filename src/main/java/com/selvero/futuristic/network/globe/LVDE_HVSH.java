/*
 * Lets a MediaPlayer take the wallpaper engine's holder, so its video is drawn on the wallpaper's
 * own Surface; through this wrapper the player sees the real surface, frame and format.
 */
package com.selvero.futuristic.network.globe;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

// Wraps the wallpaper engine's SurfaceHolder and passes every call on to it, but for
// setKeepScreenOn: MediaPlayer.setDisplay calls it, and a wallpaper's holder throws there.
public class LVDE_HVSH implements SurfaceHolder {
	/**
	 * Fixed at construction, so one wrapper always speaks for the same holder.
	 */
	private final SurfaceHolder vsh;

	public LVDE_HVSH(SurfaceHolder _vsh) {
		vsh = _vsh;
	}

	/**
	 * The request is dropped rather than passed on, so nothing calling through this wrapper can
	 * keep the screen on.
	 */
	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public void addCallback(Callback callback) {
		vsh.addCallback(callback);
	}

	@Override
	public void removeCallback(Callback callback) {
		vsh.removeCallback(callback);
	}

	@Override
	public boolean isCreating() {
		return vsh.isCreating();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setType(int type) {
		vsh.setType(type);
	}

	@Override
	public void setFixedSize(int width, int height) {
		vsh.setFixedSize(width, height);
	}

	@Override
	public void setSizeFromLayout() {
		vsh.setSizeFromLayout();
	}

	@Override
	public void setFormat(int format) {
		vsh.setFormat(format);
	}

	@Override
	public Canvas lockCanvas() {
		return vsh.lockCanvas();
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return vsh.lockCanvas(dirty);
	}

	@Override
	public Canvas lockHardwareCanvas() {
		return vsh.lockHardwareCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		vsh.unlockCanvasAndPost(canvas);
	}

	@Override
	public Rect getSurfaceFrame() {
		return vsh.getSurfaceFrame();
	}

	@Override
	public Surface getSurface() {
		return vsh.getSurface();
	}
}
