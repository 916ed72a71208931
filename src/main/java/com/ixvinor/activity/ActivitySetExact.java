/*
 * Shows one image, named by a URI passed in the launching intent, as a preview whose on-screen
 * size a seek bar scales, and hands the actual wallpaper setting to ActivitySetWallpaper. onCreate
 * reads the extras, decodes a preview bitmap and wires the seek bar and the set button. The button
 * packs the URI, the sizes held in WallpaperUtil's static fields and the options in StaticConfig
 * into a new intent and starts it for a result. A RESULT_OK back raises wallpaperSet, and finish
 * then reports RESULT_OK to this activity's own caller; the other exits shown report
 * RESULT_CANCELED.
 */
package com.ixvinor.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.ixvinor.theme.Theme;
import com.ixvinor.util.Image;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;
import com.ixvinor.wallpaperwizardrii.ActivitySetWallpaper;
import com.ixvinor.wallpaperwizardrii.R;

import java.io.FileNotFoundException;

public class ActivitySetExact extends Activity
{

	/**
	 * Tag passed to the logger so entries name this class.
	 */
	private static final String DEBUG_TAG = ActivitySetExact.class.getSimpleName();

	/**
	 * Lets the listeners and lambdas reach the activity; it is null until onCreate assigns it.
	 */
	private Activity thisActivity = null;

	private ImageView imgWallpaper = null;

	private Uri wallpaperURI = null;
	/**
	 * Read from the TYPE extra and only forwarded as the setWallpaperType extra; stays 0 when the
	 * intent had no extras.
	 */
	private int setType = 0;
	/**
	 * Read by finish to choose the result code; only a RESULT_OK for the wallpaper request sets it
	 * true.
	 */
	private boolean wallpaperSet = false;

	/**
	 * Extra keys callers use when starting this activity.
	 */
	public static String IMAGE_URI = "imageUri";
	public static String POSITION = "position";
	public static String TYPE = "type";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate and setContentView so the inflated layout
		// picks it up.
		Theme.getInstance().setTheme(this, PreferenceManager.getDefaultSharedPreferences(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_exact);

		final ActionBar actionBar = getActionBar();
		try
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		catch (NullPointerException e)
		{
		}
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);

		thisActivity = this;

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			// The URI arrives as a string and is parsed here; without extras wallpaperURI stays
			// null.
			wallpaperURI = Uri.parse(extras.getString(IMAGE_URI));
			setType = extras.getInt(TYPE);
		}
		else
		{
			Toast.makeText(this, "Error loading extras in Activity.", Toast.LENGTH_SHORT).show();
		}

		imgWallpaper = findViewById(R.id.img_wallpaper);

		Image wallpaper = new Image();
		wallpaper.setImageUri(wallpaperURI);

		Bitmap wallpaperMap = null;
		try
		{
			// A missing file is logged and leaves the bitmap null, which falls through to the
			// badfile placeholder below.
			wallpaperMap = wallpaper.decode(1280, Bitmap.Config.RGB_565);
		}
		catch (FileNotFoundException e)
		{
			com.ixvinor.util.Log.e(DEBUG_TAG, "Failed to find file", e);
		}
		if (wallpaperMap != null)
		{
			imgWallpaper.setImageBitmap(wallpaperMap);
		}
		else
		{
			imgWallpaper.setImageResource(R.drawable.badfile);
		}

		SeekBar skbImageSize = (SeekBar) findViewById(R.id.seekbar_scale);
		// Progress runs 0 to 100 and is read as a percentage of the display wallpaper size.
		skbImageSize.setMax(100);

		skbImageSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				imgWallpaper.setAdjustViewBounds(true);
				// For example, displayWPHeight 1920 at progress 50 gives a max height of 960, and
				// progress 0 gives 0; width uses the same ratio.
				double displayMaxHeight = WallpaperUtil.displayWPHeight * ((double) progress / 100);
				double displayMaxWidth = WallpaperUtil.displayWPWidth * ((double) progress / 100);
				imgWallpaper.setMaxHeight((int) displayMaxHeight);
				imgWallpaper.setMaxWidth((int) displayMaxWidth);
				imgWallpaper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		});

		Button setImageButton = findViewById(R.id.button_set);
		setImageButton.setOnClickListener(v -> {
			try
			{
				Intent startSetWallpaperIntent = new Intent(thisActivity, ActivitySetWallpaper.class);

				// A null wallpaperURI makes toString throw here; that NullPointerException lands
				// in the RuntimeException branch and is only logged.
				startSetWallpaperIntent.putExtra("imageUri", wallpaperURI.toString());

				startSetWallpaperIntent.putExtra("origWPWidth", WallpaperUtil.origWPWidth);
				startSetWallpaperIntent.putExtra("origWPHeight", WallpaperUtil.origWPHeight);
				startSetWallpaperIntent.putExtra("displayWPWidth", WallpaperUtil.displayWPWidth);
				startSetWallpaperIntent.putExtra("displayWPHeight", WallpaperUtil.displayWPHeight);
				startSetWallpaperIntent.putExtra("androidWPWidth", WallpaperUtil.androidWPWidth);
				startSetWallpaperIntent.putExtra("androidWPHeight", WallpaperUtil.androidWPHeight);

				// The preview's height is taken as it stands at click time.
				startSetWallpaperIntent.putExtra("ivHeight", imgWallpaper.getHeight());
				startSetWallpaperIntent.putExtra("bgColor", StaticConfig.backGroundColor);
				startSetWallpaperIntent.putExtra("imageSize", StaticConfig.imageSize);
				startSetWallpaperIntent.putExtra("highDef", StaticConfig.highDef);
				startSetWallpaperIntent.putExtra("wallpaperHistory", StaticConfig.doWallpaperHist);
				startSetWallpaperIntent.putExtra("wallpaperHistoryCount", StaticConfig.wallpaperHistoryCount);

				startSetWallpaperIntent.putExtra("setWallpaperType", setType);
				startSetWallpaperIntent.putExtra("cachePath", StaticConfig.cachePath);
				startSetWallpaperIntent.putExtra(StaticConfig.LOCKSCREEN, StaticConfig.doLockScreen);
				startSetWallpaperIntent.putExtra("debug", Log.debug);
				// The result returns to onActivityResult under REQUEST_SETWALLPAPER.
				thisActivity.startActivityForResult(startSetWallpaperIntent, StaticConfig.REQUEST_SETWALLPAPER);
			}
			catch (ActivityNotFoundException e)
			{
				com.ixvinor.util.Log.e(DEBUG_TAG, "Failed to find activity to start", e);
			}
			catch (RuntimeException e)
			{
				com.ixvinor.util.Log.e(DEBUG_TAG, "Failed runtime", e);
			}
			catch (Exception e)
			{
				com.ixvinor.util.Log.e(DEBUG_TAG, "Failed with starting set Wallpaper activity", e);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for other request codes are ignored; on cancel the user stays here to adjust and
		// try again.
		if (resultCode == RESULT_CANCELED)
		{
			if (requestCode == StaticConfig.REQUEST_SETWALLPAPER)
			{
				wallpaperSet = false;
				Toast.makeText(thisActivity, this.getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
			}
		}
		else if (resultCode == RESULT_OK)
		{
			if (requestCode == StaticConfig.REQUEST_SETWALLPAPER)
			{
				wallpaperSet = true;
				// The flag must be set before finish, which reads it to pick RESULT_OK.
				finish();
			}
		}
	}

	@Override
	public void finish()
	{
		// The up button ends up here, so the caller gets a result code either way.
		if (wallpaperSet)
		{
			try
			{
				setResult(RESULT_OK, new Intent());
			}
			catch (ClassCastException e)
			{
				com.ixvinor.util.Log.e(DEBUG_TAG, "Failed to pass success wallpaper set", e);
			}
		}
		else
		{
			setResult(RESULT_CANCELED, new Intent());
		}
		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = false;
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Leaving by the up button counts as cancelled.
				wallpaperSet = false;
				finish();
				result = true;
				break;
		}

		return result;
	}

}
