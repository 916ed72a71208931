/*
 * Runs one image edit off the UI thread and adds the result to the shared image cache.
 * onPreExecute picks a progress message from processType and shows a dialog if the activity is
 * still alive. doInBackground hands the uri to the ImageUtil transform that processType and
 * subType select. onPostExecute appends the resulting Image to ImageCache, scrolls the recycler to
 * it and refreshes both adapters, or shows an error toast when there is no result. Gamma and
 * saturation must be set through their setters before execute, because the background step reads
 * those fields.
 */
package com.ixvinor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvinor.activity.RecyclerSetImage;
import com.ixvinor.adapter.AdapterLittleImageGallery;
import com.ixvinor.cache.ImageCache;
import com.ixvinor.util.Image;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.wallpaperwizardrii.R;

public class TaskProcessImage extends AsyncTask<Void, Void, Image> {

	private static final String DEBUG_TAG = TaskProcessImage.class.getSimpleName();
	
	private Activity activity;
	private ProgressDialog dialog;
	private Uri imageUri;
	/**
	 * Only flip ("vertically"/"horizontally") and rotate ("counter"/"clock") read subType. Those
	 * two types call equals on it, so it must be non-null for them. Any other value leaves the uri
	 * unchanged.
	 */
	private String subType;
	private int processType;
	private RecyclerView imageRecyclerView;
	private RecyclerSetImage recyclerSetImage;
	private AdapterLittleImageGallery littleImageGalleryAdapter;
	/**
	 * Both default to 0 and are used as-is by the gamma and saturation transforms unless the
	 * setters run before execute.
	 */
	private double gamma = 0;
	private int saturation = 0;
	
	public TaskProcessImage(Activity activity, Uri imageUri, int processType, String subType, RecyclerView imageRecyclerView, RecyclerSetImage recyclerSetImage, AdapterLittleImageGallery littleImageGalleryAdapter) {
		this.activity=activity;
		this.imageRecyclerView = imageRecyclerView;
		this.recyclerSetImage = recyclerSetImage;
		this.littleImageGalleryAdapter = littleImageGalleryAdapter;
		this.imageUri = imageUri;
		this.processType = processType;
		this.subType = subType;
		// The dialog is created here rather than in onPreExecute, so onPostExecute can always call
		// isShowing even when the dialog was never shown.
		dialog = new ProgressDialog(activity);
	}
	
	public void setGamma(double gamma) {
		this.gamma = gamma;
	}
	
	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}
	
	@Override
	protected void onPreExecute() {
		// For a finishing activity the dialog stays hidden, and onPostExecute then skips the
		// dismiss.
		if(!activity.isFinishing()){
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			if(processType==StaticConfig.ID_DIALOG_ROTATE){
				dialog.setMessage(activity.getResources().getString(R.string.ROTATE_MSG));
			}else if(processType==StaticConfig.ID_DIALOG_FLIP){
				dialog.setMessage(activity.getResources().getString(R.string.FLIP_MSG));
			}else if(processType==StaticConfig.ID_DIALOG_HISTOGRAMEQ){
				dialog.setMessage(activity.getResources().getString(R.string.HISTOGRAMEQ_MSG));
			}else if(processType==StaticConfig.ID_DIALOG_GAMMA){
				dialog.setMessage(activity.getResources().getString(R.string.GAMMA_MSG));
			}else if(processType==StaticConfig.ID_DIALOG_SATURATION){
				dialog.setMessage(activity.getResources().getString(R.string.SATURATION_MSG));
			}else if(processType==StaticConfig.ID_DIALOG_BINARIZE){
				dialog.setMessage(activity.getResources().getString(R.string.BINARIZE_MSG));
			}else if(processType==StaticConfig.ID_DIALOG_GREYSCALE){
				dialog.setMessage(activity.getResources().getString(R.string.GREYSCALE_MSG));
			}else if(processType==StaticConfig.ID_DIALOG_INVERT){
				dialog.setMessage(activity.getResources().getString(R.string.INVERT_MSG));
			}else if(processType==StaticConfig.ID_DIALOG_SAVEIMAGE){
				dialog.setMessage(activity.getResources().getString(R.string.SAVEIMAGE_MSG));
			}else if(processType==StaticConfig.ID_DIALOG_CALL_CROP){
				dialog.setMessage(activity.getResources().getString(R.string.LOAD_CROP_MSG));
			}
			// A processType with no matching branch still shows the dialog, just without a
			// message.
			dialog.show();
		}
	}
	
	@Override
	protected Image doInBackground(Void... params) {
		// processImage also overwrites the imageUri field with the transformed uri.
		return processImage(imageUri, processType, subType);
	}

	@Override
	protected void onPostExecute(Image result) {
		try{
			if(!activity.isFinishing()){
				if(result != null) {
					ImageCache.getInstance().addProcessedImage(result);
					// The new image was just appended, so it sits at the last index: with three
					// images cached after the add, the list scrolls to position 2.
					int currentImage = ImageCache.getInstance().getAllImageArrayList().size()-1;
					imageRecyclerView.scrollToPosition(currentImage);
					recyclerSetImage.notifyDataSetChanged();
					littleImageGalleryAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(activity, activity.getResources().getString(R.string.InternalError), Toast.LENGTH_SHORT).show();
				}				
			}
			// Dismissal sits outside the isFinishing check so the dialog is closed in either case.
			// The inner catch keeps a dismiss failure from reaching the outer handler.
			if (dialog.isShowing()) {
				try{
					dialog.dismiss();
				}catch(final IllegalArgumentException e) {
					Log.e(DEBUG_TAG,"Erro dismissing dialog",e);
				}
			}
		}catch(final Exception e) {
			// Exceptions from the cache or adapter updates are logged here instead of propagating.
			Log.e(DEBUG_TAG,"Failed to process image",e);
		}
	}

	// Unmatched process types keep the original uri, so the result is the unprocessed image
	private Image processImage(Uri imageUri, int processType, String subType){
		Image image = null;
		// Each branch replaces this.imageUri with the uri ImageUtil returns. Flip passes 1 for
		// vertical and 0 for horizontal.
		if(processType==StaticConfig.ID_DIALOG_FLIP) {
			if(subType.equals("vertically")) {
				this.imageUri = ImageUtil.flip(1, imageUri);
			}else if(subType.equals("horizontally")) {
				this.imageUri = ImageUtil.flip(0, imageUri);
			}
		} else if(processType==StaticConfig.ID_DIALOG_HISTOGRAMEQ) {
			this.imageUri = ImageUtil.HistogramEQ(imageUri);
		} else if(processType==StaticConfig.ID_DIALOG_BINARIZE) {
			this.imageUri = ImageUtil.binarize(imageUri);
		} else if(processType==StaticConfig.ID_DIALOG_GAMMA) {
			this.imageUri = ImageUtil.gammaCorrection(imageUri, gamma);
		} else if(processType==StaticConfig.ID_DIALOG_SATURATION) {
			this.imageUri = ImageUtil.saturation(imageUri, saturation);
		} else if(processType==StaticConfig.ID_DIALOG_GREYSCALE) {
			this.imageUri = ImageUtil.grayScale(imageUri);
		} else if(processType==StaticConfig.ID_DIALOG_INVERT) {
			this.imageUri = ImageUtil.invert(imageUri);
		} else if(processType==StaticConfig.ID_DIALOG_ROTATE) {
			if(subType.equals("counter")) {
				this.imageUri = ImageUtil.rotate(StaticConfig.ROTATE_COUNTER, imageUri);
			}else if(subType.equals("clock")) {
				this.imageUri = ImageUtil.rotate(StaticConfig.ROTATE_CLOCK, imageUri);
			}
		}

		// A transform that returns null gives a null Image, which onPostExecute reports with the
		// InternalError toast.
		if(this.imageUri != null) {
			image = new Image();
			image.setImageUri(this.imageUri);
		}

		return image;
	}

}
