/*
 * Checks, through Robolectric's MediaPlayer shadow, which clips the wallpaper plays and on which
 * surface. A wide surface gets land and a tall one gets port, drawn through an LVDE_HVSH, and the
 * sound track plays outside preview while its check box is on. Before each test, reset() stops the
 * players left by earlier tests, and playing() then finds a started player by its clip name.
 */
package com.selvero.futuristic.network.globe;

import static com.selvero.futuristic.network.globe.LVDE_TestHost.playing;
import static com.selvero.futuristic.network.globe.LVDE_TestHost.service;
import static com.selvero.futuristic.network.globe.LVDE_TestHost.show;
import static com.selvero.futuristic.network.globe.LVDE_TestHost.showAgain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LVDE_TestHost.class)
public class LVDE_PlaybackTest {
	@Before
	public void setUp() throws Exception {
		LVDE_TestHost.reset();
	}

	/**
	 * MediaPlayer has no getter for its holder, so the private mSurfaceHolder is read by
	 * reflection; its Surface tells which engine the video draws on.
	 */
	private static Surface surface(MediaPlayer player) {
		return ((SurfaceHolder) ReflectionHelpers.getField(player, "mSurfaceHolder")).getSurface();
	}

	@Test
	public void videoFollowsTheSurfaceShape() {
		LVDE_WallpaperService service = service();
		WallpaperService.Engine home = show(service, 1920, 1080);
		assertEquals("  LOADING ...  ", ShadowToast.getTextOfLatestToast());
		MediaPlayer land = playing("land");
		assertNotNull(land);
		assertTrue(land.isLooping());
		// The video is muted at left volume 0.0, while the sound player below plays at 0.5.
		assertEquals(0.0f, shadowOf(land).getLeftVolume(), 0.0f);
		assertTrue(ReflectionHelpers.getField(land, "mSurfaceHolder") instanceof LVDE_HVSH);

		// At 1080 wide by 1920 high the surface is taller than wide, so this engine gets the port
		// clip.
		WallpaperService.Engine other = show(service, 1080, 1920);
		assertNotNull(playing("port"));

		// Each engine plays on its own surface, and both delayed starts run.
		other.onVisibilityChanged(false);
		home.onVisibilityChanged(false);
		showAgain(home);
		assertSame(home.getSurfaceHolder().getSurface(), surface(playing("land")));
		home.onVisibilityChanged(false);
		// home's start stays queued while other is shown; the 334 ms idle in showAgain runs both,
		// and port must still end up on other's surface.
		home.onVisibilityChanged(true);
		showAgain(other);
		assertSame(other.getSurfaceHolder().getSurface(), surface(playing("port")));
	}

	@Test
	public void soundTrackPlaysOnlyOutsidePreviewWithSoundOn() {
		show(service(), 1920, 1080);
		MediaPlayer sound = playing("sound");
		assertNotNull(sound);
		assertTrue(sound.isLooping());
		assertEquals(0.5f, shadowOf(sound).getLeftVolume(), 0.0f);

		// Stops the first service's players, so the null below tests only what the preview engine
		// starts.
		LVDE_WallpaperService.kill_mps();
		LVDE_TestHost.preview = true;
		show(service(), 1920, 1080);
		assertNull(playing("sound"));

		LVDE_TestHost.preview = false;
		LVDE_WallpaperService service = service();
		// commit() writes at once, before the engine reads the file named after the package.
		service.getSharedPreferences(service.getPackageName(), Context.MODE_PRIVATE).edit()
				.putBoolean("check_box_sound", false).commit();
		show(service, 1080, 1920);
		assertNull(playing("sound"));
		assertNotNull(playing("port"));
	}

	@Test
	public void hidingDestroyingAndResizingStopThePlayers() {
		LVDE_WallpaperService service = service();
		WallpaperService.Engine engine = show(service, 1920, 1080);
		// Hide, show, hide: idling 334 ms must then find nothing started, so the last hide wins
		// over the show's queued start.
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		ShadowLooper.idleMainLooper(334, TimeUnit.MILLISECONDS);
		assertNull(playing("land"));
		assertNull(playing("sound"));

		showAgain(engine);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertNull(playing("land"));
		assertNull(playing("sound"));

		engine = show(service, 1920, 1080);
		engine.onDestroy();
		assertNull(playing("land"));
		assertNull(playing("sound"));

		// A destroyed engine's place is free again, and a visible one restarts on a new shape.
		engine = show(service, 1920, 1080);
		// The new shape stops land at once; port starts only after the idle, on the same engine's
		// surface.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 1080, 1920);
		assertNull(playing("land"));
		ShadowLooper.idleMainLooper(334, TimeUnit.MILLISECONDS);
		assertSame(engine.getSurfaceHolder().getSurface(), surface(playing("port")));
	}
}
