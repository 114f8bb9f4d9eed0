/*
 * Checks the path from the wallpaper to its settings. A double tap starts LVDE_SettingsActivity in
 * a new task, and unchecking its boxes turns off the double tap and the sound of running engines.
 * A third engine opens settings instead of playing, and the package manager finds the service with
 * its settings activity named. Boxes are toggled on an activity that Robolectric builds, so each
 * change goes through the preferences file the engine reads.
 */
package com.selvero.futuristic.network.globe;

import static com.selvero.futuristic.network.globe.LVDE_TestHost.playing;
import static com.selvero.futuristic.network.globe.LVDE_TestHost.service;
import static com.selvero.futuristic.network.globe.LVDE_TestHost.show;
import static com.selvero.futuristic.network.globe.LVDE_TestHost.showAgain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.preference.CheckBoxPreference;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LVDE_TestHost.class)
@SuppressWarnings("deprecation")
public class LVDE_SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		LVDE_TestHost.reset();
	}

	private static void doubleTap(WallpaperService.Engine engine, long time) {
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// The events run down, up, down, up at time, +50, +100 and +150; (i / 2) * 100 gives
			// both events of a tap one down time, time for the first tap and time + 100 for the
			// second, inside GestureDetector's double-tap timeout.
			long down = time + (i / 2) * 100;
			engine.onTouchEvent(MotionEvent.obtain(down, time + i * 50, actions[i], 100, 100, 0));
		}
	}

	/**
	 * Takes the next intent started on the application, or null when none is left, so each call
	 * uses one up.
	 */
	private Intent startedActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void doubleTapOpensSettingsUntilItIsTurnedOff() {
		WallpaperService.Engine engine = show(service(), 1920, 1080);
		doubleTap(engine, 1000);
		Intent intent = startedActivity();
		assertEquals(LVDE_SettingsActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		CheckBoxPreference doubleTapPref = (CheckBoxPreference) Robolectric
				.buildActivity(LVDE_SettingsActivity.class).setup().get().findPreference("check_box_double_tap");
		// The test expects the engine to stop opening settings as soon as the box is unchecked,
		// without being shown again.
		doubleTapPref.setChecked(false);
		// Starting at 5000 keeps these taps far from the first pair, so they can't join them as a
		// double tap.
		doubleTap(engine, 5000);
		assertNull(startedActivity());
	}

	@Test
	public void uncheckingSoundMutesTheRunningWallpaper() {
		WallpaperService.Engine engine = show(service(), 1920, 1080);
		assertNotNull(playing("sound"));
		engine.onVisibilityChanged(false);

		LVDE_SettingsActivity activity = Robolectric.buildActivity(LVDE_SettingsActivity.class).setup().get();
		CheckBoxPreference sound = (CheckBoxPreference) activity.findPreference("check_box_sound");
		// Both boxes begin checked with nothing stored, so their defaults are on.
		assertTrue(sound.isChecked());
		assertTrue(((CheckBoxPreference) activity.findPreference("check_box_double_tap")).isChecked());
		sound.setChecked(false);
		assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
				.getBoolean("check_box_sound", true));

		// The engine was hidden before the change; showing it again must bring back the video
		// without the sound.
		showAgain(engine);
		assertNull(playing("sound"));
		assertNotNull(playing("land"));
	}

	@Test
	public void furtherEngineOpensSettingsInsteadOfPlaying() {
		LVDE_WallpaperService service = service();
		LVDE_TestHost.preview = true;
		show(service, 1920, 1080);
		show(service, 1920, 1080);
		LVDE_TestHost.preview = false;
		// Two preview engines come first; clearing the list then leaves only players the third
		// engine might make.
		LVDE_TestHost.players.clear();

		// The settings screen opens as the engine is made, before the wallpaper is shown.
		WallpaperService.Engine further = LVDE_TestHost.create(service, 1080, 1920);
		// Idling 334 ms lets any delayed start run, so an empty list shows that none was made.
		ShadowLooper.idleMainLooper(334, TimeUnit.MILLISECONDS);
		assertEquals(LVDE_SettingsActivity.class.getName(), startedActivity().getComponent().getClassName());
		assertTrue(LVDE_TestHost.players.isEmpty());
		// Nothing is asserted: the tap only has to go through without throwing.
		doubleTap(further, 1000);
	}

	@Test
	public void pickerFindsTheServiceAndItsSettings() throws Exception {
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		assertEquals(1, found.size());
		ServiceInfo info = found.get(0).serviceInfo;
		assertEquals(LVDE_WallpaperService.class.getName(), info.name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, info.permission);

		XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt(WallpaperService.SERVICE_META_DATA));
		// Skips the document start and any text up to the root element's start tag.
		while (xml.next() != XmlResourceParser.START_TAG) { }
		assertEquals(LVDE_SettingsActivity.class.getName(),
				xml.getAttributeValue("http://schemas.android.com/apk/res/android", "settingsActivity"));
	}
}
