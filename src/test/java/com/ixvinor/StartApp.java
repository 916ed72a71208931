/*
 * A runnable test that goes through the real launch path over a chosen picture folder and reports
 * what the first screen shows. When the launched activity is ActivitySetImage, it waits for the
 * list to get a child before taking the screenshot, so the PNG shows a picture. Any other activity
 * is captured at once and reported with 0 images.
 */
package com.ixvinor;

import android.app.Activity;

import com.ixvinor.activity.ActivitySetImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as Android does, over the folder of pictures named by -Dpictures (see README):
 * prints the action bar's title and subtitle and the number of images shown, and writes a PNG of
 * the screen to -Dscreenshot (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Without -Dpictures the current working folder is served.
		Host.mediaStore(new File(System.getProperty("pictures", ".")).getAbsoluteFile());
		Activity activity = Host.launch();
		if (activity instanceof ActivitySetImage) {
			ActivitySetImage main = (ActivitySetImage) activity;
			// idleUntil gives up after 10 s, so an empty folder still produces a screenshot.
			Host.idleUntil(() -> main.recyclerView.getChildCount() > 0);
		}
		// The default path is relative to the working folder.
		File png = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
		Host.screenshot(activity, png);
		System.out.println("Title: " + activity.getActionBar().getTitle());
		System.out.println("Subtitle: " + activity.getActionBar().getSubtitle());
		System.out.println("Images shown: " + (activity instanceof ActivitySetImage
				? ((ActivitySetImage) activity).recyclerSetImage.getItemCount() : 0));
		System.out.println("Screen: " + png);
	}
}
