/*
 * reset() clears the shared static state before each test and sets up the media shadows: each raw
 * clip is keyed by its start offset, and a create listener records every MediaPlayer made. create,
 * show and showAgain build an engine and run its callbacks, and playing() then finds a started
 * player by clip name.
 */
package com.selvero.futuristic.network.globe;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// Does the system's part in the tests: it answers isPreview() and isVisible() for the engines,
// as the attach that Robolectric can't run would, drives an engine's callbacks in the order
// Android calls them, and names the raw clip that each MediaPlayer plays.
@Implements(WallpaperService.Engine.class)
public class LVDE_TestHost {
	/**
	 * One flag answers every engine's isPreview() and is read at each call, so changing it also
	 * changes engines already made.
	 */
	static boolean preview;
	/**
	 * Every MediaPlayer made since the last reset, in order of creation.
	 */
	static final List<MediaPlayer> players = new ArrayList<>();

	@Implementation
	protected boolean isPreview() {
		return preview;
	}

	/**
	 * Kept per shadow, so each engine has its own answer.
	 */
	private boolean visible;

	// The system sets what isVisible() answers before it calls onVisibilityChanged.
	@Implementation
	protected void onVisibilityChanged(boolean visible) {
		this.visible = visible;
	}

	@Implementation
	protected boolean isVisible() {
		return visible;
	}

	static void reset() throws IOException {
		preview = false;
		players.clear();
		LVDE_WallpaperService.kill_mps();
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Map<Long, String> clips = new HashMap<>();
		// The clips are keyed by start offset because the transform below is handed the descriptor
		// and its offset, and each raw clip starts at its own offset in the packaged file.
		for (int raw : new int[] {R.raw.land, R.raw.port, R.raw.sound}) {
			try (AssetFileDescriptor afd = res.openRawResourceFd(raw)) {
				clips.put(afd.getStartOffset(), res.getResourceEntryName(raw));
			}
		}
		DataSource.setFileDescriptorTransform((fd, offset) -> clips.get(offset));
		// Default media info for any source, so the shadow accepts every clip the service sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	static LVDE_WallpaperService service() {
		return Robolectric.setupService(LVDE_WallpaperService.class);
	}

	// Creates an engine with a surface of the given size, not yet shown.
	static WallpaperService.Engine create(LVDE_WallpaperService service, int width, int height) {
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
		// A shown-then-hidden pair follows onSurfaceChanged, ending hidden so that the test picks
		// when the engine is shown.
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		return engine;
	}

	static WallpaperService.Engine show(LVDE_WallpaperService service, int width, int height) {
		WallpaperService.Engine engine = create(service, width, height);
		showAgain(engine);
		return engine;
	}

	static void showAgain(WallpaperService.Engine engine) {
		engine.onVisibilityChanged(true);
		// Idling 334 ms runs whatever the engine posted to the main looper with a delay of up to
		// that long.
		ShadowLooper.idleMainLooper(334, TimeUnit.MILLISECONDS);
	}

	// The player that is playing the named clip, or null.
	static MediaPlayer playing(String clip) {
		MediaPlayer found = null;
		// If several started players share a clip, the one made last is returned.
		for (MediaPlayer player : players) {
			ShadowMediaPlayer shadow = Shadows.shadowOf(player);
			if (shadow.getState() == ShadowMediaPlayer.State.STARTED
					&& shadow.getDataSource().equals(DataSource.toDataSource(clip))) found = player;
		}
		return found;
	}
}
