/*
 * Test helpers that make a Robolectric run look like a device: pictures written to disk, a content
 * provider serving them, a home activity, and a launch of the app's launcher activity with its
 * permission request granted. The idle helpers drive the main looper by polling, because some of
 * the app's work runs on other threads. launch settles queued work before it returns. mediaStore
 * should come before launch so that the provider is registered when the activity starts.
 */
package com.ixvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import com.ixvinor.host.MediaStoreStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The device around the app under Robolectric: mounted storage, the MediaStore stand-in over a
 * folder of pictures, the launcher started from the manifest and its permission request answered
 * as a user would.
 */
public final class Host {

	private Host() {
	}

	/** Writes solid-colour PNG pictures of the given sizes into dir (needs NATIVE graphics) */
	public static File pictures(File dir, int[] colors, int width, int height) throws IOException {
		dir.mkdirs();
		for (int i = 0; i < colors.length; i++) {
			// Each picture is width x height ARGB_8888 and filled entirely with colors[i].
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colors[i]);
			// The names picture0.png, picture1.png and so on are the subtitles that
			// ActivitySetImageTest expects.
			File file = new File(dir, "picture" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Newest first in the media store: picture0 gets the latest date.
			file.setLastModified(1_700_000_000_000L - i * 60_000L);
		}
		// Returned so that the call can sit directly inside mediaStore(...).
		return dir;
	}

	/** Serves folder through the MediaStore stand-in on mounted storage */
	public static void mediaStore(File folder) {
		// The mounted state is set before the provider is registered, so that checks of storage
		// state pass.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreStub.setFolder(folder);
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStoreStub.AUTHORITY);
	}

	/** Gives the device a default home app, com.example.home */
	public static void homeApp() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = "com.example.home.Home";
		// Gives a match to code that resolves ACTION_MAIN with CATEGORY_HOME, for example the
		// query behind Util.isCallable.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
	}

	/** Resolves the launcher activity from the manifest, starts it and grants what it asks */
	public static <T extends Activity> T launch() throws ClassNotFoundException {
		// An empty Intent, so the launcher starts without extras.
		return launch(new Intent());
	}

	/** As launch(), with the extras of the given intent, as another app would start it */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent extras) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits resolution to the app under test.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName()).putExtras(extras);
		// With no launcher activity in the manifest this returns null, and the next line throws.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, launcher.activityInfo.name);
		// setup runs the activity through create, start, resume and visible before returning.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(launcher.activityInfo.name), main).setup();
		Activity activity = controller.get();
		// The permission request reaches the system as an activity start: answer it as granted.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Taking the request also removes it from the shadow's queue, so later reads of started
		// activities do not see it.
		if (request != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
			String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
			// Granting in the shadow application makes later permission checks pass.
			shadowOf(app).grantPermissions(names);
			int[] granted = new int[names.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			// The result goes to every framework fragment; the activity's own
			// onRequestPermissionsResult is not called here.
			for (Fragment fragment : activity.getFragmentManager().getFragments()) {
				fragment.onRequestPermissionsResult(request.requestCode, names, granted);
			}
		}
		idle();
		return (T) activity;
	}

	/** Runs the main looper until the condition holds, giving background tasks up to 10 s */
	public static void idleUntil(BooleanSupplier condition) {
		// The 10 s cap ends the loop even if the condition never holds; no failure is raised, so
		// the caller's assertions must catch that case.
		long end = System.currentTimeMillis() + 10_000;
		do {
			// Runs the main-looper tasks that are due now; the sleep below gives background
			// threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting.
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Lets queued and background work settle */
	public static void idle() {
		// A one-element array so that the lambda can change the counter.
		long[] quiet = {0};
		// The condition first holds on the 11th check, which means 11 looper passes with 20 ms
		// sleeps between them, about 200 ms.
		idleUntil(() -> ++quiet[0] > 10);
	}

	/** Taps the item of the latest list dialog that reads label */
	public static void chooseItem(String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// If no item reads label, indexOf gives -1.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(label));
		idle();
	}

	/** Lays out the activity's window at the display size and draws it to a PNG */
	public static void screenshot(Activity activity, File png) throws IOException {
		android.view.View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY at the display size makes the decor view fill the bitmap even if no window has
		// laid it out.
		root.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates missing parent folders such as target.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
