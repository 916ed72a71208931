/*
 * Gallery adapter that shows each image of a replaceable list as a square thumbnail. getView
 * creates or reuses an ImageView and tags it with its position. It then either sets an already
 * cached thumbnail directly or starts ImageThumbnailDecodeTask, which checks that tag before
 * setting its result. A null list counts as empty, and exceptions during binding are logged, so a
 * view is still returned.
 */
package com.ixvinor.wallpaperwizardrii;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixvinor.util.ImageUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class LittleImageGalleryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Image> imageList;
	private static String DEBUG_TAG = LittleImageGalleryAdapter.class.getSimpleName();
	int mGalleryItemBackground;

	public LittleImageGalleryAdapter( Context context, ArrayList<Image> imageList ) {
		this.context = context;
		this.imageList = imageList;
	}
	
	/**
	 * Swaps the list without notifying; the caller must call notifyDataSetChanged for the gallery
	 * to redraw.
	 */
	public void setImageList( ArrayList<Image> imageList ) {
		this.imageList = imageList;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if ( imageList != null ) {
			count = imageList.size();
		}
		return count;
	}

	@Override
	public Object getItem( int position ) {
		Object object = null;
		if ( imageList != null ) {
			if ( imageList.size() >= position ) {
				object = imageList.get( position );
			}
		}
		return object;
	}

	@Override
	public long getItemId( int position ) {
		// The id is the position itself, so ids do not follow an image when the list changes.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		ImageView imageview;
		// Only new views get the square size from ImageUtil.getGalleryWidth and the styling;
		// recycled views keep theirs.
		if ( convertView == null ) {
			imageview = new ImageView( context );
			final int size = ImageUtil.getGalleryWidth(context);
			imageview.setLayoutParams( new Gallery.LayoutParams(size, size) );
			imageview.setPadding( 2, 5, 2, 5 );
			imageview.setAdjustViewBounds( true );
			imageview.setScaleType( ImageView.ScaleType.CENTER_CROP );
			imageview.setBackgroundColor( Color.GRAY );
		} else {
			imageview = (ImageView) convertView;
			imageview.invalidate();
		}

		try {
			if ( imageList != null ) {
				if ( imageList.size() >= position ) {
					// The tag lets ImageThumbnailDecodeTask tell whether the view was rebound before
					// it finished.
					imageview.setTag( Integer.valueOf(position) );
					// A missing thumbnail is decoded asynchronously with tmp_image shown
					// meanwhile; a present one is set synchronously on the calling thread.
					if ( imageList.get(position).isThumbnailNull() ) {
					    new ImageThumbnailDecodeTask( position, imageview, R.drawable.tmp_image ).execute( imageList.get(position) );
					} else {
						imageview.setImageBitmap( imageList.get(position).getSoftReferenceThumbnail( context.getApplicationContext(), 2 ) );
					}
				}
			}
		} catch (RejectedExecutionException e) {
			Log.e( DEBUG_TAG, "getView : RejectedExecutionException" );
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e( DEBUG_TAG, "getView : NullPointerException" );
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Log.e( DEBUG_TAG, "getView : FileNotFoundException" );
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			Log.e( DEBUG_TAG, "getView : IndexOutOfBoundsException" );
			e.printStackTrace();
		}
		
		return imageview;
	}
}
