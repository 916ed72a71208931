/*
 * Adapts the image list held by the ImageCache singleton into full-size pages for
 * ActivitySetImage, reading the list afresh on each call instead of keeping a copy. Binding
 * attaches a tap listener that toggles the host's action bar and button bars, a long-press
 * listener that opens ActivityGallery for the image's directory, and either the cached bitmap or a
 * background decode behind a placeholder. Attaching a page updates the host's title and subtitle
 * and records its position and view for the getters; recycling cancels a pending decode and resets
 * the hidden flag. remove edits the cache's list itself, so cache and adapter stay in step.
 */
package com.ixvinor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvinor.cache.ImageCache;
import com.ixvinor.photoview.PhotoView;
import com.ixvinor.task.TaskImageDecode;
import com.ixvinor.util.Image;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.wallpaperwizardrii.ActivityGallery;
import com.ixvinor.wallpaperwizardrii.R;

public class RecyclerSetImage extends RecyclerView.Adapter<RecyclerSetImage.ViewHolder>
{

	private static final String DEBUG_TAG = RecyclerSetImage.class.getSimpleName();

	/**
	 * Its scrollProcessButtons, littleImageGallery and scrollImageActionButtons fields are shown
	 * and hidden directly by the tap listener.
	 */
	private ActivitySetImage activity;
	private LayoutInflater layoutInflater = null;

	/**
	 * Updated in onViewAttachedToWindow to the position of the last holder attached, not on bind.
	 */
	private int currentPosition = 0;
	public int getCurrentPosition()
	{
		return currentPosition;
	}

	private PhotoView currentImageView = null;
	public PhotoView getCurrentImageView()
	{
		return currentImageView;
	}

	/**
	 * getItemViewType returns TYPE_IMAGE for every position, so TYPE_OTHER is never produced here.
	 */
	private static final int TYPE_OTHER = 0;
	private static final int TYPE_IMAGE = 1;

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * Written on each bind and read on attach to build the title and look up the filename.
		 */
		public int Position = 0;
		private int ViewType;

		public ViewHolder(View itemView, final int viewType)
		{
			super(itemView);
			ViewType = viewType;
		}

		public int getViewType()
		{
			return ViewType;
		}

		public void setViewType(int newViewType)
		{
			ViewType = newViewType;
		}

		public boolean isImageType()
		{
			return (ViewType == TYPE_IMAGE);
		}

	} // ViewHolder

	public class ImageViewHolder extends ViewHolder
	{
		/**
		 * Kept so onViewRecycled can cancel a decode still running when the holder is reused.
		 */
		public TaskImageDecode taskImageDecode = null;
		public PhotoView attachment_imageview;
		/**
		 * True while this page has the bars hidden; the tap listener flips it.
		 */
		public boolean imageButtonsHidden = false;

		public ImageViewHolder(View itemView)
		{
			super(itemView, TYPE_IMAGE);
			attachment_imageview = itemView.findViewById(R.id.attachment_imageview);
			// CENTER_INSIDE with adjusted bounds shrinks a large image to fit and leaves a smaller
			// one at its own size.
			attachment_imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			attachment_imageview.setAdjustViewBounds(true);
			attachment_imageview.setPadding(2, 2, 2, 2);
		}

	} // ImageViewHolder


	public RecyclerSetImage(ActivitySetImage activity, RecyclerView view)
	{
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public void onBindViewHolder(RecyclerSetImage.ViewHolder holder, int position)
	{
		holder.Position = position;

		if (holder != null && holder.isImageType())
		{
			final ImageViewHolder form = (ImageViewHolder) holder;

			try
			{
				/*
				 * Make sure the gallery is not empty, only if the images are loaded into memory can we display them
				 */
				if (ImageCache.getInstance().getAllImageArrayList() != null)
				{
					// Listeners and image are set only when the list holds entries; otherwise the
					// holder keeps what it showed before.
					if (ImageCache.getInstance().getAllImageArrayList().size() > 0)
					{
						/*
						 * When an attachment is clicked toggle the action bar and the button bars
						 */
						form.attachment_imageview.setOnClickListener(v -> {
							try
							{
								if (form.imageButtonsHidden)
								{
									form.imageButtonsHidden = false;

									activity.getActionBar().show();
									activity.scrollProcessButtons.setVisibility(View.VISIBLE);
									activity.littleImageGallery.setVisibility(View.VISIBLE);
									activity.scrollImageActionButtons.setVisibility(View.VISIBLE);
								}
								else
								{
									form.imageButtonsHidden = true;

									activity.getActionBar().hide();
									activity.scrollProcessButtons.setVisibility(View.GONE);
									activity.littleImageGallery.setVisibility(View.GONE);
									activity.scrollImageActionButtons.setVisibility(View.GONE);
								}
							}
							catch (Exception e)
							{
								Log.e(DEBUG_TAG, "Error on selecting primary attachment action", e);
							}
						});
						
						
						
						
						/*
						 * When an attachment is longpressed if images aren't loading
						 */
						form.attachment_imageview.setOnLongClickListener(v -> {
							try
							{
								/*
								 * If the tasks are not running and the image dir has info navigate to the activity
								 */
								if (ImageCache.getInstance().isTaskGetImagesComplete() && //
								ImageCache.getInstance().getAllImageArrayList() != null && //
								ImageCache.getInstance().getAllImageArrayList().size() > position && //
								ImageCache.getInstance().getAllImageArrayList().get(position).getDir() != null && //
								ImageCache.getInstance().getAllImageArrayList().get(position).getFilename() != null)
								{
									Intent intentShowGallery = new Intent(activity, ActivityGallery.class);
									intentShowGallery.putExtra("DirPath", ImageCache.getInstance().getAllImageArrayList().get(position).getDir());
									intentShowGallery.putExtra("position", position);
									activity.startActivityForResult(intentShowGallery, StaticConfig.REQUEST_GALLERYVIEW);
								}
								else
								{
									Toast.makeText(this.activity, this.activity.getResources().getString(R.string.ImageUpdating), Toast.LENGTH_SHORT).show();
								}
							}
							catch (Exception e)
							{
								Log.e(DEBUG_TAG, "Error navigating to image's gallery", e);
							}
							// Returning true consumes the long press so no click follows it.
							return true;

						});

						// With no bitmap in memory, a TaskImageDecode on the shared thread pool
						// fills the view, showing tmp_image until it completes.
						if (ImageCache.getInstance().getAllImageArrayList().get(position).isImageNull())
						{
							TaskImageDecode decodeTask = new TaskImageDecode(form.attachment_imageview, R.drawable.tmp_image);
							decodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Image[]{ImageCache.getInstance().getAllImageArrayList().get(position)});
							form.taskImageDecode = decodeTask;
						}
						else
						{
							// Otherwise the bitmap comes from getSoftReferenceImage, passed 1280
							// and the app-wide bitmapConfig.
							form.attachment_imageview.setImageBitmap(ImageCache.getInstance().getAllImageArrayList().get(position).getSoftReferenceImage(1280, StaticConfig.bitmapConfig));
						}



					}
				}



			}
			catch (Exception e)
			{
				Log.e(DEBUG_TAG, "Error getting attachment to show in gallery", e);
			}

		} // Not Type Other

	} // onBindViewHolder


	@Override
	public void onViewDetachedFromWindow(final ViewHolder holder)
	{
		if (holder != null)
		{
			if (holder.isImageType())
			{
				final ImageViewHolder form = (ImageViewHolder) holder;
			}
		}
	}


	@Override
	public void onViewAttachedToWindow(final ViewHolder holder)
	{
		// Position is zero-based; the first of 5 images is titled "1 of 5".
		activity.getActionBar().setTitle((holder.Position + 1) + " of " + getItemCount());

		// The subtitle is the filename of the list entry at the holder's bound position.
		activity.getActionBar().setSubtitle(ImageCache.getInstance().getAllImageArrayList().get(holder.Position).getFilename());

		// getCurrentPosition and getCurrentImageView then return this last-attached page.
		this.currentPosition = holder.Position;

		if (holder != null && holder.isImageType())
		{
			final ImageViewHolder form = (ImageViewHolder) holder;
			this.currentImageView = form.attachment_imageview;
		}

	}


	@Override
	public void onViewRecycled(ViewHolder holder)
	{
		if (holder.isImageType())
		{
			try
			{
				/*
				 * Make sure the gallery is not empty
				 */
				if (ImageCache.getInstance().getAllImageArrayList() != null)
				{
					if (ImageCache.getInstance().getAllImageArrayList().size() > 0)
					{
						final ImageViewHolder form = (ImageViewHolder) holder;
						form.attachment_imageview.invalidate();

						// Reset so a reused holder starts with the bars counted as shown.
						form.imageButtonsHidden = false;

						if (form.taskImageDecode != null)
						{
							// A cancelled AsyncTask does not run onPostExecute, so the old decode
							// cannot draw into a view now bound to another image.
							form.taskImageDecode.cancel(true);
							form.taskImageDecode = null;
						}
					}
				}



			}
			catch (Exception e)
			{
				Log.e(DEBUG_TAG, "Error recycling ImageViewHolder Set Image", e);
			}
		}
	}



	@Override
	public int getItemCount()
	{
		// A null list counts as empty.
		if (ImageCache.getInstance().getAllImageArrayList() != null)
		{
			return ImageCache.getInstance().getAllImageArrayList().size();
		}
		else
		{
			return 0;
		}
	}

	public Image getItem(int position)
	{
		// Positions at or past the end give null instead of an exception.
		if (ImageCache.getInstance().getAllImageArrayList() == null || ImageCache.getInstance().getAllImageArrayList().size() <= position)
		{
			return null;
		}
		else
		{
			return ImageCache.getInstance().getAllImageArrayList().get(position);
		}
	}

	/**
	 * This removes the entry from the cache's own list, then notifies the view so it can animate
	 * the removal and rebind the later items, whose bound positions moved down by one. When the
	 * list is null, nothing is removed or notified.
	 */
	public Image remove(int position)
	{
		if (ImageCache.getInstance().getAllImageArrayList() != null)
		{
			Image imageObject = ImageCache.getInstance().getAllImageArrayList().remove(position);
			notifyItemRemoved(position);
			// For example, with 5 items, removing position 1 leaves 4, and the range (1, 3)
			// rebinds positions 1 to 3 so their stored positions and captured listener positions
			// match their new places.
			notifyItemRangeChanged(position, getItemCount() - position);
			return imageObject;
		}

		return null;
	}


	@Override
	public int getItemViewType(int position)
	{
		return TYPE_IMAGE;
	}


	@Override
	public RecyclerSetImage.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = null;
		ViewHolder vh = null;

		// Only TYPE_IMAGE inflates a row; any other type returns null.
		if (viewType == TYPE_IMAGE)
		{
			itemView = layoutInflater.inflate(R.layout.row_setimage, parent, false);
			vh = new ImageViewHolder(itemView);
		}

		return vh;
	}

}
