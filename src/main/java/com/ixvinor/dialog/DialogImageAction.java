/*
 * Builds and shows a per-image action menu with four choices: info, delete, rename, and opening
 * the image's folder in the gallery screen. The constructor picks which cached image list to act
 * on from the adapter's type, so every position passed in must index that same list. Each menu
 * choice opens its own follow-up dialog or activity. Delete and rename change the list or the
 * image, then refresh the adapter and, on the main screen, the pager so both redraw from the
 * changed data.
 */
package com.ixvinor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinor.activity.ActivitySetImage;
import com.ixvinor.adapter.AdapterGalleryImage;
import com.ixvinor.cache.ImageCache;
import com.ixvinor.util.Image;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.wallpaperwizardrii.ActivityGallery;
import com.ixvinor.wallpaperwizardrii.R;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The shown methods do not show this dialog itself. Each menu is built and shown from a separate
 * builder, so an instance mainly holds the activity, the adapter and the image list.
 */
public class DialogImageAction extends AlertDialog
{
	private static final String DEBUG_TAG = "DialogImageAction";

	/**
	 * Replaced on every createImageActionDialog call, so the builder made in the constructor is
	 * only a placeholder until the first menu is built.
	 */
	private AlertDialog.Builder imageActionDialogBuilder = null;
	private final Activity context;
	private final BaseAdapter adapter;
	/** The list that the adapter shows, which positions index */
	private final ArrayList<Image> images;

    public DialogImageAction(Activity activity, BaseAdapter adapter)
	{
		super(activity);
		context = activity;
		this.adapter = adapter;
		// A gallery adapter gets the cache's gallery list, and any other adapter gets the list of
		// all images. The list picked here must match what the adapter draws, or a position would
		// point at a different image.
		images = (adapter instanceof AdapterGalleryImage) ? ImageCache.getInstance().getGallaryArrayList()
				: ImageCache.getInstance().getAllImageArrayList();
		imageActionDialogBuilder = new AlertDialog.Builder(context);
	}

	/**
	 * Shows the action menu for the entry at position in the adapter's image list. It does nothing
	 * when position is negative, when the list is null, or when position is at or past the end of
	 * the list.
	 */
	public void createImageActionDialog(final int position, final boolean isChecked)
	{
		// only if there is an image
		if(position >= 0 && images != null)
		{
			// position must be inside the list
			if(images.size() <= position)
				return;

			// The click handler compares the chosen label against the same resource strings rather
			// than using its index, so reordering this array does not change which action runs.
			final CharSequence[] items =
				{
					context.getResources().getString(R.string.ImageInfo), context.getResources().getString(R.string.delete), context.getResources().getString(R.string.rename),
					context.getResources().getString(R.string.Gallery)
				};

			// A fresh builder is made each time so the items and listener from an earlier menu are
			// not carried over.
			imageActionDialogBuilder = new AlertDialog.Builder(context);

			//set Title
			imageActionDialogBuilder.setTitle(images.get(position).getFilename());

			// set icon of selected image
			imageActionDialogBuilder.setIcon(images.get(position).getDrawable(context, 2));

			// set Items
			imageActionDialogBuilder.setItems(items, new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int item)
				{
					if(items[item].equals(context.getResources().getString(R.string.ImageInfo)))
					{
						showImageInfoDialog(position);
					}
					else if(items[item].equals(context.getResources().getString(R.string.Gallery)))
					{
						try
						{
							Intent mGalleryIntent = new Intent(context, ActivityGallery.class);
							// The gallery screen receives the image's folder and its position. Its
							// result comes back to the activity under
							// StaticConfig.REQUEST_GALLERYVIEW.
							mGalleryIntent.putExtra("DirPath", images.get(position).getDir());
							mGalleryIntent.putExtra("position", position);
							context.startActivityForResult(mGalleryIntent, StaticConfig.REQUEST_GALLERYVIEW);
						}
						catch(final Exception e)
						{
							// A failure to start the gallery is only logged; the menu has already
							// closed.
							Log.e(DEBUG_TAG, "Error Navigating to this Image's Gallery", e);
						}
					}
					else if(items[item].equals(context.getResources().getString(R.string.delete)))
					{
		   				// Deleting asks for confirmation first. The confirmation is not
		   				// cancelable, so the user must press OK or Cancel.
		   				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		                builder.setTitle(context.getResources().getString(R.string.delete));
		                builder.setMessage(context.getResources().getString(R.string.delete) + " " + images.get(position).getFilename() + "?")
	                    .setIcon(R.drawable.warning)
	                    .setCancelable(false)
	                    .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
	                    {
	                        public void onClick(final DialogInterface dialog, final int id)
	                        {
		                        final String mCamPath = images.get(position).getDir();

	                        	// The entry is removed from the list only when delete reports
	                        	// success. On failure the list and both views stay unchanged and
	                        	// only a toast appears. Removing before notifying matters: the
	                        	// adapter must not be asked to draw a position that no longer
	                        	// exists.
	                        	if(images.get(position).delete(context))
	                        	{
	                                Toast.makeText(context, context.getResources().getString(R.string.imageDeleted), Toast.LENGTH_SHORT).show();

	                                // remove filename from arrayList
	                                images.remove(position);
	                                adapter.notifyDataSetChanged();
	                                // The pager on the main screen shows the same list, so it also
	                                // needs a refresh after the entry is removed.
	                                notifyPager();
	                        	}
	                        	else
	                        	{
	    	                		Toast.makeText(context, context.getResources().getString(R.string.imageNotDeleted), Toast.LENGTH_SHORT).show();
	                        	}
	                        }
	                    })
	                    .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
	                    {
	                        public void onClick(final DialogInterface dialog, final int id)
	                        {
	                            dialog.cancel();
	                        }
	                    });
						
			            final AlertDialog alert = builder.create();
			            alert.show();
					}
					else if(items[item].equals(context.getResources().getString(R.string.rename)))
					{
						// Renaming uses a plain Dialog with a custom input layout instead of an
						// AlertDialog builder.
						final Dialog renameDialog = new Dialog(context);
						renameDialog.setContentView(R.layout.dialog_inputname);
						renameDialog.setTitle(context.getResources().getString(R.string.rename));

						final EditText inputNameEditText = (EditText) renameDialog.findViewById(R.id.inputNameEditText);

						final Button btnSave = (Button) renameDialog.findViewById(R.id.btnSave);
						btnSave.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(final View v)
							{
								// An empty name shows a toast and leaves the rename dialog open,
								// so the user can type again.
								if(TextUtils.isEmpty(inputNameEditText.getText()))
								{
									Toast.makeText(context, context.getResources().getString(R.string.enterFilename), Toast.LENGTH_SHORT).show();
								}
								else
								{
									// The image renames itself in place, so the list keeps its
									// size. The adapter and pager are refreshed afterwards so the
									// new filename appears.
									images.get(position).rename(inputNameEditText.getText().toString(), context);
									//Refresh adapter
									DialogImageAction.this.adapter.notifyDataSetChanged();
									notifyPager();

									renameDialog.dismiss();
								}
							}
						});

						final Button btnCancel = (Button) renameDialog.findViewById(R.id.btnCancel);
						btnCancel.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(final View v)
							{
								renameDialog.dismiss();
							}
						});
						renameDialog.show();

					}
				}
			});

			//Create and show ImageAction Dialog
			final AlertDialog d = imageActionDialogBuilder.create();
			d.show();
		}
	}

	/** On the main screen the pager shows the same list as the strip */
	private void notifyPager()
	{
		// Only ActivitySetImage has a pager. From any other activity, only the adapter passed to
		// the constructor is refreshed.
		if(context instanceof ActivitySetImage)
		{
			((ActivitySetImage) context).recyclerSetImage.notifyDataSetChanged();
		}
	}

	/**
	 * Fills the detail layout with the fields of the image at position. Any exception in the try
	 * block, such as a date string that is not a number, is logged and skips the final show(), so
	 * no info dialog appears. For example, a date-added value of "1600000000" seconds becomes
	 * 1600000000000 ms before it is turned into a Date.
	 */
	private void showImageInfoDialog(final int position)
	{
		try
		{
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.dialog_imagedetail);
			dialog.setTitle(context.getResources().getString(R.string.ImageInfo));

			((TextView) dialog.findViewById(R.id.imageKey)).setText(images.get(position).getImageKey());

			// The media store gives the date taken in epoch milliseconds, the dates added and
			// modified in seconds. A string that is not a number throws NumberFormatException,
			// which the outer catch handles.
			if(images.get(position).isMetadataValid())
			{
				((TextView) dialog.findViewById(R.id.displayName)).setText(images.get(position).getDisplayName());
				((TextView) dialog.findViewById(R.id.date)).setText(new Date(Long.parseLong(images.get(position).getDate())).toString());
				((TextView) dialog.findViewById(R.id.dateAdded)).setText(new Date(Long.parseLong(images.get(position).getDateAdded()) * 1000).toString());
				((TextView) dialog.findViewById(R.id.dateModified)).setText(new Date(Long.parseLong(images.get(position).getDateModified()) * 1000).toString());
			}
			else
			{	// filename when metadata is not available
				((TextView) dialog.findViewById(R.id.displayName)).setText(images.get(position).getFilename());
			}
				
			((TextView) dialog.findViewById(R.id.size)).setText(String.valueOf((double) images.get(position).getNormalSize().intValue()));
			((TextView) dialog.findViewById(R.id.mimeType)).setText(images.get(position).getMimeType());
			((TextView) dialog.findViewById(R.id.title)).setText(images.get(position).getTitle());
			((TextView) dialog.findViewById(R.id.description)).setText(images.get(position).getDescription());
			((TextView) dialog.findViewById(R.id.latitude)).setText(images.get(position).getLatitude());
			((TextView) dialog.findViewById(R.id.longitude)).setText(images.get(position).getLongitude());
			((TextView) dialog.findViewById(R.id.orientation)).setText(images.get(position).getOrientation());

			// Red when image height equals -1
			final TextView height = (TextView) dialog.findViewById(R.id.heigth);
			// White is set in the else branch, so a valid height gets a known colour instead of
			// the layout's default.
			if(images.get(position).getHeight() == -1)
				height.setTextColor(Color.RED);
			else
				height.setTextColor(Color.WHITE);
			height.setText(String.valueOf(images.get(position).getHeight()));

			// Red when image width equals -1
			final TextView width = (TextView) dialog.findViewById(R.id.width);
			if(images.get(position).getWidth() == -1)
				width.setTextColor(Color.RED);
			else
				width.setTextColor(Color.WHITE);
			width.setText(String.valueOf(images.get(position).getWidth()));

			((TextView) dialog.findViewById(R.id.dir)).setText(String.valueOf(images.get(position).getDir()));

			// OK is the only button this layout is given a handler for. A dismiss failure is
			// logged, not rethrown.
			final Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(final View arg0)
				{
					try
					{
						dialog.dismiss();
					}
					catch(final IllegalArgumentException e)
					{
						Log.e(DEBUG_TAG, "Error dismissing Image Information Dialog");
					}
				}
			});

			dialog.show();
		}
		catch(final Exception e)
		{
			Log.e(DEBUG_TAG, "Error with Image Information Dialog", e);
		}
	}
}
