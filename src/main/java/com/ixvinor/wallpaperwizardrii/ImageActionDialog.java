/*
 * Builds a two-entry action dialog for one image in a caller-owned list: the info entry opens a
 * detail dialog, and the delete entry asks for confirmation first. A confirmed, successful delete
 * removes the entry from the list in place. It then moves MainView's static current and last
 * indexes, so the main view shows a neighbouring image or drops the directory, and refreshes the
 * adapter passed to the constructor. On that path the context is cast to Activity, and to
 * GridViewActivity when the grid flag is set.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.util.List;

public class ImageActionDialog extends AlertDialog {
	
	/**
	 * Supplies resources and builders for both dialogs, and is cast to an Activity after a delete.
	 */
	private final Context context;
	/**
	 * Refreshed after a successful delete; must be a GridViewImageAdapter when the grid flag is
	 * true.
	 */
	private final BaseAdapter adapter;
	private Builder imageActionDialogBuilder = null;
	private static final String DEBUG_TAG = ImageActionDialog.class.getSimpleName();

	protected ImageActionDialog(Context context, BaseAdapter adapter) {
		super(context);
		this.context = context;
		this.adapter = adapter;
		this.imageActionDialogBuilder = new AlertDialog.Builder(this.context);	
	}
	
	/**
	 * position must be a valid index into imageList, which a delete shortens by one; the title and
	 * icon are read from that entry when the dialog is built.
	 */
	public AlertDialog createImageActionDialog(final int position, final List<Image> imageList, final boolean gridViewAdapater) {
		final CharSequence[] items = { context.getResources().getString(R.string.ImageInfo),
				                       context.getResources().getString(R.string.delete) };
		
		imageActionDialogBuilder = new AlertDialog.Builder( context );
		imageActionDialogBuilder.setTitle( imageList.get(position).getFilename() );
		imageActionDialogBuilder.setIcon( imageList.get(position).getDrawable(context, 2) );
		imageActionDialogBuilder.setItems( items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
		    	// The choice is matched by comparing the chosen text with the resource strings
		    	// rather than by index, so both checks reread the same resources used to build
		    	// items.
		    	if (items[item].equals(context.getResources().getString(R.string.ImageInfo))) {
		    		showImageInfoDialog(position, imageList);
		    	} else if (items[item].equals(context.getResources().getString(R.string.delete))) {
	    				AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    				builder.setTitle(context.getResources().getString(R.string.delete));
	    				builder.setMessage(context.getResources().getString(R.string.delete) +" "+
	    								   imageList.get(position).getFilename()+"?")
	    						.setIcon( R.drawable.warning )
	    						.setCancelable( false )
	    						.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	    							public void onClick(DialogInterface dialog, int id) {
	    								// The directory is read before the delete and the removal,
	    								// because afterwards position names a different entry or
	    								// none.
	    								String dir = imageList.get(position).getDir();
	    								boolean delete = imageList.get(position).delete(context);
		    							if (delete) {
		    								Toast.makeText(context.getApplicationContext(),
			    								           context.getResources().getString(R.string.imageDeleted),
			    								           Toast.LENGTH_SHORT).show();
		    								// Removal shifts later entries down by one; position
		    								// is not changed, so it now refers to the entry that
		    								// followed the deleted one, if any.
		    								imageList.remove(position);
		    								// When the deleted image was the last index, the
		    								// current index steps back one. If both indexes were 0
		    								// there is no earlier image, so the directory is
		    								// dropped from dirToPictureUris instead of being
		    								// redisplayed.
		    								if ( MainView.currentImageIndex == MainView.lastImageIndex ) {
		    									if ( MainView.currentImageIndex != 0 ) {
		    										MainView.currentImageIndex = MainView.currentImageIndex - 1;
		    										MainView.setImageInImageView((Activity)context);
		    									} else {
		    										MainView.dirToPictureUris.remove( dir );
		    									}
		    								} else {
		    									MainView.setImageInImageView((Activity)context);
		    								}
		    								// The last index drops by one in every branch; for
		    								// example current 4 and last 4 become current 3 and
		    								// last 3, while current 1 and last 4 keep current at 1
		    								// and make last 3.
		    								MainView.lastImageIndex = MainView.lastImageIndex - 1;
		    								// The grid adapter uses its own refresh, which takes
		    								// the activity; any other adapter only gets
		    								// notifyDataSetChanged.
		    								if (gridViewAdapater) {
		    								    ((GridViewImageAdapter)adapter).refreshGridViewAdapater((GridViewActivity)context);
		    								} else {
		    								    adapter.notifyDataSetChanged();		    									
		    								}
		    							} else {
		    								// When delete returns false the list and both indexes
		    								// are left as they were and only a message is shown.
		    								Toast.makeText(context.getApplicationContext(),
			    								           context.getResources().getString(R.string.imageNotDeleted),
			    								           Toast.LENGTH_SHORT).show();
		    							}
	    							}
	    						})
	    						.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    							public void onClick(DialogInterface dialog, int id) {
	    								dialog.cancel();
	    							}
	    						});
	    				AlertDialog alert = builder.create();
	    				alert.show();
		    	}
			}
		});
		
		// Only builds the dialog; the caller decides when to show it.
		return imageActionDialogBuilder.create();
    }

	/**
	 * Fills the fixed views of the detail layout from one entry and shows the dialog at once; its
	 * OK button dismisses it.
	 */
	private void showImageInfoDialog( final int position, List<Image> imageList ) {

		final Dialog dialog = new Dialog( context );
		dialog.setContentView( R.layout.dialog_imagedetail );
		dialog.setTitle( context.getResources().getString(R.string.ImageInfo) );
		
		// set values in the custom dialog
		TextView tvImageKey = (TextView) dialog.findViewById( R.id.imageKey );
		tvImageKey.setText( imageList.get(position).getImageKey() );
		
		// The display name and the three dates are filled only when metadata is valid; otherwise
		// the name view shows the filename and the date views keep the layout's text.
		if ( imageList.get(position).isMetadataValid() ) {
			TextView tvDisplayName = (TextView) dialog.findViewById( R.id.displayName );
			tvDisplayName.setText( imageList.get(position).getDisplayName() );
			TextView tvDate = (TextView) dialog.findViewById( R.id.date );
			// The stored value is parsed as milliseconds since the epoch, and java.sql.Date prints
			// only the date in yyyy-mm-dd form, so the time of day is dropped; a non-numeric
			// string makes parseLong throw NumberFormatException.
			Date date = new Date( Long.parseLong( imageList.get(position).getDate() ) );
			tvDate.setText( date.toString() );
			TextView tvDateAdded = (TextView) dialog.findViewById( R.id.dateAdded );
			Date dateAdded = new Date( Long.parseLong( imageList.get(position).getDateAdded() ) );
			tvDateAdded.setText( dateAdded.toString() );
			TextView tvDateModified = (TextView) dialog.findViewById( R.id.dateModified );
			Date dateModified = new Date( Long.parseLong( imageList.get(position).getDateModified() ) );
			tvDateModified.setText( dateModified.toString() );
		} else {
			TextView tvDisplayName = (TextView) dialog.findViewById( R.id.displayName );
			tvDisplayName.setText( imageList.get(position).getFilename() );
		}
										
		TextView tvSize = (TextView) dialog.findViewById( R.id.size );
		// The size is cut to an int and then widened to double, so it always prints with a decimal
		// part, e.g. 2048 bytes shows as 2048.0.
		double sizeInBytes = imageList.get(position).getNormalSize().intValue();
		tvSize.setText( String.valueOf( sizeInBytes ) );
		TextView tvMimeType = (TextView) dialog.findViewById( R.id.mimeType );
		tvMimeType.setText( imageList.get(position).getMimeType() );
		TextView tvTitle = (TextView) dialog.findViewById( R.id.title );
		tvTitle.setText( imageList.get(position).getTitle() );
		TextView tvDescription = (TextView) dialog.findViewById( R.id.description );
		tvDescription.setText( imageList.get(position).getDescription() );
		TextView tvLatitude = (TextView) dialog.findViewById( R.id.latitude );
		tvLatitude.setText( imageList.get(position).getLatitude() );
		TextView tvLongitude = (TextView) dialog.findViewById( R.id.longitude );
		tvLongitude.setText( imageList.get(position).getLongitude() );
		TextView tvOrientation = (TextView) dialog.findViewById( R.id.orientation );
		tvOrientation.setText( imageList.get(position).getOrientation() );
		TextView tvHeigth = (TextView) dialog.findViewById( R.id.heigth );
		// A height of -1 is drawn in red and any other value in white; the width below follows the
		// same rule.
		if (imageList.get(position).getHeigth() == -1) {
			tvHeigth.setTextColor(Color.RED);
		} else {
			tvHeigth.setTextColor(Color.WHITE);
		}
		tvHeigth.setText( String.valueOf( imageList.get(position).getHeigth() ) );
		TextView tvWidth = (TextView) dialog.findViewById( R.id.width );
		if (imageList.get(position).getWidth() == -1) {
			tvWidth.setTextColor(Color.RED);
		} else {
			tvWidth.setTextColor(Color.WHITE);			
		}
		tvWidth.setText( String.valueOf( imageList.get(position).getWidth() ) );
		TextView tvDir = (TextView) dialog.findViewById( R.id.dir );
		tvDir.setText( String.valueOf( imageList.get(position).getDir() ) );
		Button okButton = (Button) dialog.findViewById( R.id.btnOK );
		// add a click listener to the button
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
}
