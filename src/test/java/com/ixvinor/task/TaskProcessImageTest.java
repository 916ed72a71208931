/*
 * Runs the main screen's image-processing buttons on one generated picture. start writes a 40x30
 * PNG with the top-left 20x15 quadrant in A and the rest in B, registers it and launches. process
 * selects that picture, presses a button and, when asked, picks an entry in the dialog the button
 * opens. It then waits until the task appends a new image to the cache's list and decodes that
 * file. The tests check the size, orientation and colours of the result, allowing one level per
 * channel for rounding.
 */
package com.ixvinor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixvinor.Host;
import com.ixvinor.activity.ActivitySetImage;
import com.ixvinor.cache.ImageCache;
import com.ixvinor.util.Image;
import com.ixvinor.wallpaperwizardrii.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The process bar of the main screen over a 40x30 picture whose top-left quadrant is A and the
 * rest B.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskProcessImageTest {

	private static final int A = Color.rgb(200, 100, 50);
	private static final int B = Color.rgb(100, 50, 200);

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ActivitySetImage activity;

	private void start() throws Exception {
		File dir = temp.newFolder("Pictures");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(B);
		// Fills x 0..19 and y 0..14, which is 300 of the 1200 pixels, the quarter that the
		// histogram test depends on.
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 15; y++) {
				bitmap.setPixel(x, y, A);
			}
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, "picture.png"))) {
			// PNG is lossless and ignores the quality argument, so the file holds exactly A and B.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Host.mediaStore(dir);
		activity = Host.launch();
		Host.idleUntil(() -> activity.recyclerView.getChildCount() > 0);
	}

	/** Presses the button on the first picture and decodes what the task adds to the list */
	private Bitmap process(int button, int item) {
		activity.littleImageGallery.performItemClick(null, 0, 0);
		Host.idleUntil(() -> activity.recyclerSetImage.getCurrentPosition() == 0);
		// The wait below relies on this list growing when the task adds its result.
		ArrayList<Image> images = ImageCache.getInstance().getAllImageArrayList();
		// The current last entry; once a different entry is last, the task has added its output.
		Image last = images.get(images.size() - 1);
		activity.findViewById(button).performClick();
		// A negative item means the button acts at once; otherwise it opens a list dialog and item
		// is the row picked.
		if (item >= 0) {
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
		}
		Host.idleUntil(() -> images.get(images.size() - 1) != last);
		// One more idle lets the updates that follow the append settle before the file is decoded.
		Host.idle();
		return BitmapFactory.decodeFile(images.get(images.size() - 1).getImageUri().getPath());
	}

	private static void assertColor(int expected, int actual) {
		// Compares RGB only, with a tolerance of 1 per channel for filter rounding; alpha is
		// ignored.
		assertTrue(String.format("expected %08x, was %08x", expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) <= 1
				&& Math.abs(Color.green(expected) - Color.green(actual)) <= 1
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) <= 1);
	}

	@Test
	public void rotateTurnsThePictureAndShowsItLast() throws Exception {
		start();
		// Clockwise rotation moves the A quadrant to the top-right of the 30x40 result, (29, 0),
		// while (0, 0) comes from the original bottom-left, which is B.
		Bitmap clock = process(R.id.btnRotateClock, -1);
		assertEquals(2, activity.recyclerSetImage.getItemCount());
		assertEquals(2, activity.littleImageGalleryAdapter.getCount());
		// The result is appended after the original and the pager moves to it, at position 1.
		assertEquals(1, activity.recyclerSetImage.getCurrentPosition());
		String processed = ImageCache.getInstance().getAllImageArrayList().get(1).getImageUri().getPath();
		// The processed file is written under the application's cache directory, not beside the
		// original.
		assertTrue(processed.startsWith(activity.getApplicationContext().getCacheDir().getPath()));
		assertEquals(30, clock.getWidth());
		assertEquals(40, clock.getHeight());
		assertColor(A, clock.getPixel(29, 0));
		assertColor(B, clock.getPixel(0, 0));

		// process selects the original again, and the count stays 2, so the new result replaces
		// the earlier one; counter-clockwise puts A at the bottom-left, (0, 39).
		Bitmap counter = process(R.id.btnRotateCounter, -1);
		assertEquals(2, activity.recyclerSetImage.getItemCount());
		assertEquals(30, counter.getWidth());
		assertColor(A, counter.getPixel(0, 39));
		assertColor(B, counter.getPixel(0, 0));
	}

	@Test
	public void flipMirrorsThePicture() throws Exception {
		start();
		// A vertical flip moves A to the bottom-left, so (0, 29) is A and (0, 0) is B.
		Bitmap vertical = process(R.id.btnFlipVertical, -1);
		assertEquals(40, vertical.getWidth());
		assertColor(A, vertical.getPixel(0, 29));
		assertColor(B, vertical.getPixel(0, 0));

		Bitmap horizontal = process(R.id.btnFlipHorizontal, -1);
		// A horizontal flip moves A to the top-right, (39, 0).
		assertColor(A, horizontal.getPixel(39, 0));
		assertColor(B, horizontal.getPixel(0, 0));
	}

	@Test
	public void colourFiltersChangeEachPixel() throws Exception {
		// Every check here reads (0, 0), which is A = (200, 100, 50); greyscale gives 42.6 + 71.5
		// + 3.6 = 117.7, about 118.
		start();
		// luminance 0.213 R + 0.715 G + 0.072 B
		assertColor(Color.rgb(118, 118, 118), process(R.id.btnGreyscale, -1).getPixel(0, 0));
		// Invert takes each channel from 255: 55, 155, 205. Gamma 2 gives 255·√(200/255) ≈ 225.8,
		// 255·√(100/255) ≈ 159.7 and 255·√(50/255) ≈ 112.9, each within one of 225, 159 and 112.
		// Saturation 50 around grey 118 gives 118 + 82/2 = 159, 118 − 18/2 = 109 and 118 − 68/2 =
		// 84.
		assertColor(Color.rgb(55, 155, 205), process(R.id.btnInvert, -1).getPixel(0, 0));
		// "Light light" is gamma 2: each level becomes 255 * sqrt(level / 255)
		assertColor(Color.rgb(225, 159, 112), process(R.id.btnGamma, 3).getPixel(0, 0));
		// "50" keeps half of each channel's distance from the grey level
		assertColor(Color.rgb(159, 109, 84), process(R.id.btnSaturation, 4).getPixel(0, 0));
	}

	@Test
	public void levelFiltersSpreadAndSplitTheLevels() throws Exception {
		start();
		// A quarter of the pixels are A: each level maps to 255 times its share at or below it
		Bitmap equalised = process(R.id.btnHistogramEQ, -1);
		// Red: B's 100 covers 900 of 1200 pixels, so 255·0.75 ≈ 191, and A's 200 reaches all of
		// them, 255. Green works the same with 50 and 100. Blue has A lower at 50, so 255·0.25 ≈
		// 63, and B at 200 gives 255.
		assertColor(Color.rgb(255, 255, 63), equalised.getPixel(0, 0));
		assertColor(Color.rgb(191, 191, 255), equalised.getPixel(39, 29));

		Bitmap binary = process(R.id.btnBinarize, -1);
		// Exact equality: these binary pixels are pure white and pure black, with A white and B
		// black.
		assertEquals(Color.WHITE, binary.getPixel(0, 0));
		assertEquals(Color.BLACK, binary.getPixel(39, 29));
	}
}
