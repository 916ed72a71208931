/*
 * Feeds the plugin gallery grid with thumbnails of another package's drawables, decoding each
 * through ImageUtil and keeping results in a static map keyed by position string. The viewer
 * activity clears the map when it starts and finishes, and fills it ahead of time with
 * getCacheImages on a background thread before launching the grid activity, so getView mostly
 * copies cached bitmaps. The item count comes from PluginMainView.pluginResIDs, while cache misses
 * in getView decode from PluginGridViewActivity's own pluginRes and pluginResIDs, so both must
 * describe the same package before the grid draws.
 */
package com.ixvinor.wallpaperwizardrii;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * 
 * Plugin GridView Image Adapter Class.
 * This class loads the resource folder and passes the 
 * drawables into the gridview for the gallery
 *
 */
public class PluginGridViewImageAdapter extends BaseAdapter
{
	
	private static final String DEBUG_TAG = "PluginGridViewImageAdapter";
	
    private Context mContext;
    /**
     * Static, so entries outlive any one adapter and are shared between the preload thread and the
     * grid; each value is an ImageView holding the decoded bitmap.
     */
    private static HashMap<String, ImageView> cacher = new HashMap<String, ImageView>();
    
     
   public PluginGridViewImageAdapter(Context c)
   {
      mContext = c;
   }
   
   public int getCount()
   {
	   int count;
	   
	   // Caps the grid at 48 cells: 30 ids give 30 cells, 60 ids give 48; a null id array throws
	   // here.
	   if (PluginMainView.pluginResIDs.length <= 48)
		   count = PluginMainView.pluginResIDs.length;
	   else
		   count = 48;
	   
	   return count;
   }

   public Object getItem(int position)
   {
     // Grid clicks use only the position, so no item object or id is needed.
     return null;
   }
   
   public long getItemId(int position)
   {
     return 0;
   }
   
   // create a new ImageView for each item referenced by the Adapter
   public View getView(int position, View convertView, ViewGroup parent)
   {
	   ImageView imageView;
	   
	   if (convertView == null) // if it's not recycled, initialize some attributes
	   {
		  imageView = new ImageView(mContext);
		  
          imageView.setLayoutParams(new AbsListView.LayoutParams(ImageUtil.IMAGE_MAX_SIZE_GV, ImageUtil.IMAGE_MAX_SIZE_GV));
          imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          imageView.setPadding(ImageUtil.IMAGE_PADDING, ImageUtil.IMAGE_PADDING, ImageUtil.IMAGE_PADDING, ImageUtil.IMAGE_PADDING);
          
       }
       else
       {
          imageView = (ImageView) convertView;
       }
       
       try
       {
    	   // Use cachecImages HashMap
           if (cacher.containsKey(Integer.toString(position)))
           {
        	   imageView.setImageBitmap(((BitmapDrawable)cacher.get(Integer.toString(position)).getDrawable()).getBitmap());
           }
           else
           {
        	   // On a miss, decodes into a spare ImageView so the same bitmap can be stored in the
        	   // map and shown in the recycled cell.
        	   ImageView iv = new ImageView(mContext);
        	   iv.setImageBitmap(ImageUtil.decodeResourceForGridView(PluginGridViewActivity.pluginRes, PluginGridViewActivity.pluginResIDs[position]));
        	   imageView.setImageBitmap(((BitmapDrawable) iv.getDrawable()).getBitmap());
        	   cacher.put(Integer.toString(position), iv);
        	   
        	   ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight();
        	   ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
        	   
           }
       }// End (try)
       catch (NullPointerException e) // File currupt ?
       {
   		    // Any NullPointerException during lookup or decode leaves the cell showing the badfile
   		    // image.
   		    imageView.setImageResource(R.drawable.badfile);
   		    e.printStackTrace();
       }
       
       
       return imageView;

   }// End getView()
   
   public static void cleanCacheImages()
   {
   	if (cacher != null && !cacher.isEmpty())
   	{
   		cacher.clear();
   	}
   }
   
   public static void getCacheImages(Context c)
   {
   	// Rebuilds only when the cache size differs from the id count; otherwise the existing entries
   	// are kept.
   	if (PluginMainView.pluginResIDs.length != cacher.size()) 
   	{
   		
   		if (cacher != null && !cacher.isEmpty()) 
   		{
   			cacher.clear();
   		}
   		
   		for (int i = 0; i < PluginMainView.pluginResIDs.length; i++) 
   		{
   			ImageView iv = new ImageView(c);
   			
   			try
   			{
   				iv.setImageBitmap(ImageUtil.decodeResourceForGridView(PluginMainView.pluginRes, PluginMainView.pluginResIDs[i]));
   			}
   			catch (NullPointerException e)
   			{
   				iv.setImageResource(R.drawable.badfile);
   			}
   			
   			// Cache only the first images
   			if (i <= 48)
   			{
   				cacher.put(Integer.toString(i), iv);
   			}
   		}
   	}
   }// End (getCacheImages())
   
} // End (PluginGridViewImageAdapter) Class
