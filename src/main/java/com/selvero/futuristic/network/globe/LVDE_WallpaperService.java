/*
 * Runs a live wallpaper that loops a muted video on each engine's surface, picking the landscape
 * or portrait clip from the surface's width-to-height ratio. Engines that are not previews also
 * loop a sound clip at half volume when the sound setting is on. Surface and visibility changes
 * stop the video and schedule a restart 333 ms later through a Handler, which replays using the
 * last stored ratio. The video player is a service field shared by all engines, while the sound
 * player and both flags are static. The flags are read from the package-named preferences when an
 * engine is built and refreshed on every change.
 */
package com.selvero.futuristic.network.globe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.selvero.lib_overall_png.Launcher_ShortCut_LW_Chooser;

import java.io.IOException;

public class LVDE_WallpaperService extends WallpaperService {
	/**
	 * There is one video player for the service, and starting playback in any engine first
	 * releases the one already playing.
	 */
	private MediaPlayer mp = null;
	private GestureDetector gs = null;
	private Context main_app_cxt = null;
	private int my_create = 1;

	/**
	 * All engines share this player, so stopping sound in one engine stops it for every engine.
	 */
	private static MediaPlayer mps = null;
	static boolean bSound = true;
	static boolean bDoubleTap = true;

	private void SetGestureDetector(Context _cxt) {
		gs = new GestureDetector(_cxt, new LVDE_GestureListener(_cxt));
	}
	
	 /**
	  * Clears the field after release, so repeated calls do nothing until a new player is made.
	  */
	 private void kill_mp()     
	    {     
	        if(mp!=null)     
	        {     
	            mp.stop();     
	            mp.release();     
	            mp = null;     
	        }     
	    }
	 
	// _ratio 2 plays the landscape video, 0 the portrait one
	private void mp_create_start_play(SurfaceHolder _vsh,int _ratio) 
    {     
        try     
        {     
        	kill_mp();
            mp = new MediaPlayer();     
            
	            mp.reset();
	            mp.setDisplay(_vsh);
	            mp.setLooping(true);
	            	AssetFileDescriptor afd= null;
	            		if(_ratio==2) afd=main_app_cxt.getResources().openRawResourceFd(R.raw.land);
	            		if(_ratio==0) afd=main_app_cxt.getResources().openRawResourceFd(R.raw.port);
	            		// The raw resource is read through its offset and declared length inside
	            		// the package file, so afd can be closed once the data source is set.
	            		mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),   afd.getDeclaredLength());             
	                    // The video stays muted, and audio comes only from the separate sound
	                    // player.
	                    mp.setVolume(0.0f,0.0f);
	          	       	afd.close();
	                    mp.prepare();
	                    mp.start();
        }     
        catch (IOException ioe) {}
        
    }
	
	public static void kill_mps()     
	    {     
	        if(mps!=null)     
	        {     
	            mps.stop();     
	            mps.release();     
	            mps = null;     
	        }     
	    }
	
public static void mps_create_start_play(Context _cxt) 
    {     
        try     
        {     
        	kill_mps();
        	mps = new MediaPlayer();     
            
        	 	mps.reset();
        	 	mps.setDisplay(null);
        	    mps.setLooping(true);
	            AssetFileDescriptor afd=_cxt.getResources().openRawResourceFd(R.raw.sound);
			    mps.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),   afd.getDeclaredLength());             
			     mps.setVolume(0.5f,0.5f);
			     afd.close();
			     mps.prepare();
			     mps.start();
                 
        }     
        catch (IOException ioe) {
        }     
        
    }
    

	@Override
	public void onCreate() {
		super.onCreate();
		
		Launcher_ShortCut_LW_Chooser.init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new BODY_Engine();
	}

	private class BODY_Engine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private LVDE_HVSH new_vsh;
		private Handler mHandle = null;
		
		BODY_Engine() {
			 sprefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			 sprefs.registerOnSharedPreferenceChangeListener(this);

			 // Both flags default to true when the keys have never been written.
			 bSound = sprefs.getBoolean("check_box_sound", true);
			 bDoubleTap = sprefs.getBoolean("check_box_double_tap", true);

			 setTouchEventsEnabled(true);
		}

		 boolean bLetStop = true;
		 boolean bLetStart = false;
		 float mRatio = 0.0f;
	     
		 /**
		  * It drops its handler reference and then starts playback for the ratio stored by the
		  * last surface change.
		  */
		 private Runnable rPOST = new Runnable() {

			@Override
			public void run() {
				try {
					mHandle.removeCallbacks(rPOST);
					mHandle = null;
					play_ratio(mRatio);
				} catch (Exception e) {
				}
			}
			 
		 };
		
		 private void Launch_POST(int _time) {
			 // Each call makes a new Handler on the calling thread's looper, and rPOST runs after
			 // _time milliseconds.
			 mHandle = new Handler();
			 mHandle.postDelayed(rPOST, _time);
		 }
		 
		 private void play_ratio(float _ratio) {
			 // For example, 1920 by 1080 gives 1.78 and plays the landscape clip, 1080 by 1920
			 // gives 0.5625 and plays the portrait clip, and a square surface counts as landscape.
			 if(_ratio>=1.0f) {
				 mp_create_start_play(new_vsh,2);
			 } else {
				 mp_create_start_play(new_vsh,0);
			 }
			 // Preview engines get video only, so a preview never starts the shared sound.
			 if(isPreview()==false)
			 {
				 if(bSound) mps_create_start_play(main_app_cxt);
			}
		 }
		
		@Override
		public void onCreate(SurfaceHolder holder) {
			main_app_cxt = LVDE_WallpaperService.this.getApplicationContext();

			// my_create starts at 1 and is lowered when such an engine is destroyed, so at most two
			// engines at a time get a surface and player.
			if(my_create<=2)
			{
				my_create = my_create + 1;
				new_vsh = new LVDE_HVSH(holder);
			super.onCreate(new_vsh);
			if(isPreview()== false) {
				SetGestureDetector(main_app_cxt);
				
				Toast.makeText(main_app_cxt, "  LOADING ...  ", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Further engines only open the settings activity
				LVDE_GestureListener.Launch_LW_SettingsActivity(main_app_cxt);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Only engines that took a surface slot in onCreate give that slot back.
			if(new_vsh!=null) my_create = my_create - 1;
			if(isPreview()==false) {
				kill_mp();
				if(bSound) kill_mps();
			 }
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			if(isPreview()==false) {
				kill_mp();
				if(bSound) kill_mps();
			 }
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// Playback restarts with the new ratio, now if the wallpaper is visible, else when it is shown
			kill_mp();
				float wd = width;
				float hg = height;
				// Converting to float first keeps the fraction, whereas integer division would
				// truncate the ratio.
				mRatio = wd/hg;
				if(isVisible()) Launch_POST(333);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			
			// bLetStop and bLetStart alternate, so each hide stops playback once and the next show
			// restarts it once. The first show after creation does nothing here, since
			// onSurfaceChanged starts playback.
			if(bLetStart==true && visible == true)
			{
				bLetStart = false;
				bLetStop = true;
				Launch_POST(333);
			}
			if(bLetStop == true && visible == false)
			{
				bLetStart = true;
				bLetStop = false;
				// Cancels any pending restart so that it cannot start the players while the
				// wallpaper is hidden.
				if(mHandle!=null) mHandle.removeCallbacks(rPOST);
				 kill_mp();
				 if(bSound) kill_mps();
			}
		}

		private SharedPreferences sprefs = null;
	    @Override
	    public void onTouchEvent(MotionEvent event)
		{
		// gs is only created outside preview, and not by an engine that only opens settings.
		if(isPreview() == false && gs != null) gs.onTouchEvent(event);
        }

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Both keys are re-read on any change, whichever key changed.
			bSound = sharedPreferences.getBoolean("check_box_sound", true);
			bDoubleTap = sharedPreferences.getBoolean("check_box_double_tap", true);
		}
	}

}
