/*
 * Shows a promotional dialog linking to two apps' Play Store pages, unless the user earlier ticked
 * its "never again" box. A boolean preference gates the display, and the box writes it. A static
 * flag records whether the dialog is on screen, and other code reads it through isDisplayed().
 * showDialog builds a fresh Dialog on each call and sets the flag only after showing it. The store
 * links, the close button and a back-button cancel each clear the flag.
 */
package com.ixvinor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.wallpaperwizardrii.R;

/**
 * The instance itself is not shown. showDialog creates and shows a separate Dialog, and this class
 * only keeps the activity it needs.
 */
public class DialogOtherIxviNor extends Dialog
{
	private static final String DEBUG_TAG = "DialogOtherIxviNor";
	
	private Activity activity;
	/**
	 * Static, so it is shared by all instances. It is true from a successful show() until one of
	 * the close paths clears it.
	 */
	private static boolean isDisplayed = false;

	
	public DialogOtherIxviNor(final Activity activity)
	{
		super(activity);
		this.activity = activity;
	}
	
	public static boolean isDisplayed()
	{
		return isDisplayed;
	}

    public void showDialog()
    {
    	try
    	{
    		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        	// Defaults to true, so the dialog appears on first run and keeps appearing until the
        	// box stores false.
        	final boolean showDialog = preferences.getBoolean("goprodialog", true);
    		if(showDialog)
    		{
				final Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    			dialog.setContentView(R.layout.dialog_othertwistedapps);
    			
    			
    			// Open Home Manager in the Play Store
    			final LinearLayout home_manager = (LinearLayout) dialog.findViewById(R.id.layout_home_manager);
    			home_manager.setOnClickListener(new View.OnClickListener()
    			{
    				@Override
					public void onClick(final View v)
    				{
    			        try
    			    	{
    	   	            	// The flag is cleared only after startActivity returns. If a
    	   	            	// NullPointerException is raised, the catch still clears the flag and
    	   	            	// logs it.
    	   	            	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.twsitedapps.homemanager")));
    	   	            	dialog.dismiss();
    	   	            	isDisplayed = false;
    	   	            }
    	   	            catch(final NullPointerException e)
    	   	            {
    	   	            	isDisplayed = false;
    	   	            	Log.e(DEBUG_TAG, "layout_home_manager.OnClickListener : NullPointerException", e);
    	   	            }
    						
    				}
    			});
    			
    			// Open OMNII in the Play Store
    			final LinearLayout omnii = (LinearLayout) dialog.findViewById(R.id.layout_omnii);
    			omnii.setOnClickListener(new View.OnClickListener()
    			{
    				@Override
					public void onClick(final View v)
    				{
    			        try
    			    	{
    	   	            	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixvinor.omni")));
    	   	            	dialog.dismiss();
    		           	        isDisplayed = false;
    	   	            }
    	   	            catch(final NullPointerException e)
    	   	            {
						isDisplayed = false;
    	   	            	Log.e(DEBUG_TAG, "layout_omnii.OnClickListener : NullPointerException", e);
    	   	            }
    				}
    			});
    			
    			// Close button
    			final Button closeButton = (Button) dialog.findViewById(R.id.btnww);
    			closeButton.setOnClickListener(new android.view.View.OnClickListener()
    			{
    				@Override
					public void onClick(final android.view.View v)
    				{
    					try
    					{
    	   						// The close button clears the flag whether dismiss succeeds or
    	   						// throws IllegalArgumentException.
    	   						dialog.dismiss();
    			           	    isDisplayed = false;
    	   					}
    	   					catch(final IllegalArgumentException e)
    	   					{
			           	        isDisplayed = false;
    	   						Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
    	   					}
    				}
    			});	     
    			
    	        // The checkbox writes the same "goprodialog" key read above: checked ("never again")
    	        // stores false, unchecked stores true. The close button colour follows the box state.
    	        final CheckBox neverAgainCBScroll = (CheckBox) dialog.findViewById(R.id.neverAgainCheckBoxScroll);
    	        neverAgainCBScroll.setOnClickListener(new View.OnClickListener()
    	        {
    	        	public void onClick(final View v)
    	        	{
    	        		try
    	        		{
    	        			if(((CheckBox)v).isChecked())
    	        			{
    	        				// The write goes through StaticConfig.preferences, not the
    	        				// preferences object read at the start of showDialog. apply()
    	        				// saves in the background, so the click does not wait on disk.
    	        				final SharedPreferences.Editor editor = StaticConfig.preferences.edit();
    	        				editor.putBoolean("goprodialog", false);
    	        				editor.apply();
    	        				closeButton.setTextColor(Color.RED);
    	        			}
    	        			else
    	        			{
    	        				final SharedPreferences.Editor editor = StaticConfig.preferences.edit();
    	        				editor.putBoolean("goprodialog", true);
    	        				editor.apply();
    	        				closeButton.setTextColor(Color.BLACK);
    	        			}
    	        		}
    	        		catch(final Exception e)
    	        		{
    	        			Log.e(DEBUG_TAG, "Error Initial Dialog checkbox", e);
    	        		}
    	        	}
    	        });
    			
    	        // Closing with the back button also clears the flag.
    	        dialog.setOnCancelListener(d -> isDisplayed = false);

    			// show
					if(!activity.isFinishing())
					{
						// A dialog is shown only while the activity is not finishing, since
						// showing one on a finishing activity can fail. isDisplayed is set after
						// show() returns, so an exception from show() leaves it false.
						dialog.show();
						isDisplayed = true;
					}
					else
					{
						Log.w(DEBUG_TAG, "Failed to display other Twisted Apps");
					}
    		}
    	}
    	catch(final Exception e)
    	{
    		// Any failure while building or showing the dialog is logged, and isDisplayed keeps
    		// its earlier value.
    		Log.e(DEBUG_TAG, "Error showing other Twisted Apps dialog", e);
    	}
    }
}
