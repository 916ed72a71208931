/*
 * Renders a list of Dir objects as rows, each showing the directory name with its file count, its
 * full path and a thumbnail of its first image. Rows are recycled through a ViewHolder kept in
 * each row view's tag. The thumbnail comes straight from the image's cached soft-reference copy,
 * or is decoded off the list by ImageThumbnailDecodeTask with a placeholder shown meanwhile.
 * Failures while filling a row are logged, and the row is still returned.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class DirArrayAdapter extends ArrayAdapter<Dir>{
   private static final String DEBUG_TAG = DirArrayAdapter.class.getSimpleName();
   
   private final Activity context;
   /**
    * The same list passed to ArrayAdapter; getCount and getView read it directly.
    */
   private final ArrayList<Dir> listDirs;
   
   /**
    * Caches a row's child views so recycled rows skip the findViewById lookups.
    */
   static class ViewHolder {
      public TextView txt_numImages;
      public TextView txt_dir;
      public ImageView imageView;
   }

   public DirArrayAdapter(Activity context, ArrayList<Dir> listDirs) {
      super(context, R.layout.dirrow, listDirs);
      this.context = context;
      this.listDirs = listDirs;
   }

   @Override
   public int getCount() {
      return listDirs.size();
   }
   
   @Override
   public Dir getItem(int position) {
      Dir itemDir = null;
      
      // Returns null when the list itself is null.
      if(listDirs != null && (listDirs.size() >= position)) {
         itemDir = listDirs.get(position);
      }
      return itemDir;
   }
   
   @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      View rowView = convertView;
      
      ViewHolder holder;
      // reuse views
      if (rowView == null) {
         LayoutInflater inflater = context.getLayoutInflater();
         // Inflated without a parent; the row is returned to the ListView, which attaches it.
         rowView = inflater.inflate(R.layout.dirrow, null, true);
         // configure view holder
         holder = new ViewHolder();

         holder.txt_numImages = (TextView) rowView.findViewById(R.id.txt_numImages);
         holder.txt_dir = (TextView) rowView.findViewById(R.id.txt_dir);
         holder.imageView = (ImageView) rowView.findViewById(R.id.dirrowImageView);
         
         rowView.setTag(holder);
      } 
      else {
         holder = (ViewHolder) rowView.getTag();
      }
      
      try {
         if(listDirs != null && (listDirs.size() >= position)) {
            final String tmpDirName = listDirs.get(position).getDirName();
            final String tmpNumImages = Integer.toString(listDirs.get(position).getFileCount());
            // Example: a directory "Cats" with 12 files shows "Cats (12)".
            final String tmpDirNameNumImages = tmpDirName + " " + "(" + tmpNumImages  + ")";
            holder.txt_numImages.setText(tmpDirNameNumImages);
            holder.txt_dir.setText(listDirs.get(position).getDirPath());
            
            // Only the first image of the directory is used. An empty image list throws
            // IndexOutOfBoundsException, caught below after the text has been set.
            if(listDirs.get(position).getImages().get(0).isThumbnailNull()) {
               // The ImageView is tagged with this row's position before the decode starts,
               // because a recycled view can later be reused for another position.
               holder.imageView.setTag(position);
               new ImageThumbnailDecodeTask(position, holder.imageView, R.drawable.tmp_image).
                  execute(listDirs.get(position).getImages().get(0));
            }
            else {
               // This call can throw FileNotFoundException, which is caught below and leaves the
               // view showing its previous image.
               holder.imageView.setImageBitmap(listDirs.get(position).getImages().get(0).
                     getSoftReferenceThumbnail(context.getApplicationContext(), 2));
            }
         }
      }
      catch(RejectedExecutionException e) {
         Log.e(DEBUG_TAG, "getView : RejectedExecutionException");
         e.printStackTrace();
      }
      catch(IndexOutOfBoundsException e) {
         Log.e(DEBUG_TAG, "getView : IndexOutOfBoundsException");
         e.printStackTrace();
      }
      catch (NullPointerException e) {
         Log.e(DEBUG_TAG, "getView : NullPointerException");
         e.printStackTrace();
         try {
            // Marks the row's image as a bad file and makes it unclickable. Loading that drawable
            // may itself fail with OutOfMemoryError, which is logged.
            holder.imageView.setImageResource(R.drawable.badfile);
            holder.imageView.setClickable(false);
         }
         catch(OutOfMemoryError oom) {Log.e(DEBUG_TAG, "getView : OutOfMemoryError : badfile");}
         catch (NullPointerException npe) {Log.e(DEBUG_TAG, "getView : NullPointerException : badfile");}
      }
      catch (FileNotFoundException e) {
         Log.e(DEBUG_TAG, "getView : FileNotFoundException");
         e.printStackTrace();
      }
      
      // Returned even after a caught failure, so the list always receives a view for this
      // position.
      return rowView;
   }
}
