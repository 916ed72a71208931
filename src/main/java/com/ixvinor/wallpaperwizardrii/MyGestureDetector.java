/*
 * Turns horizontal flings into image steps on one of three viewers. It checks
 * PluginMainView.plugin first, then DirMainView.dir, and otherwise uses MainView. A fling that
 * drifts too far vertically, or is too short or too slow, does nothing.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private static final String DEBUG_TAG = "MyGestureDetector";
	/**
	 * Distances are in pixels and the velocity threshold in pixels per second, compared against
	 * the raw event values.
	 */
	private static final int SWIPE_MIN_DISTANCE = 15;
	private static final int SWIPE_MAX_OFF_PATH = 150;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	
	private Activity activity = null;
	
	public static GestureDetector gestureDetector;
	public static View.OnTouchListener gestureListener;
	
	MyGestureDetector(Activity activity){
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// A vertical drift over 150 pixels is not treated as a horizontal swipe.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
			{
				return false;
			}
			
			// A leftward fling calls previousImage: a start at x 300 and an end at 250 with
			// velocity -400 gives a distance of 50 and speed 400, both over their thresholds.
			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (PluginMainView.plugin) {
					PluginMainView.previousImage(activity);					
				} else if (DirMainView.dir) {
					DirMainView.previousImage(activity);
				} else {
					MainView.previousImage(activity);
				}
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if (PluginMainView.plugin) {
					PluginMainView.nextImage(activity);					
				} else if (DirMainView.dir) {
					DirMainView.nextImage(activity);
				} else {
					MainView.nextImage(activity);
				}
			}
		} catch (NullPointerException npe) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ onFling : Unknown - NullPointerException");
			npe.printStackTrace();
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ onFling : Unknown - Exception");
			e.printStackTrace();
		} catch (OutOfMemoryError oom) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ onFling : Unknown - OutOfMemoryError");
			oom.printStackTrace();
		}
		// False is returned on every path, including after a step, so the fling is never reported
		// as consumed.
		return false;
	}
}
