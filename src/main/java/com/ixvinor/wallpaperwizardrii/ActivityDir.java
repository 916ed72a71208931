/*
 * Shows the image directories held in the shared ImageCache, lets the user sort them, open one in
 * ActivityGallery, or act on one through a long-press menu (delete, exclude, hide, rename, set as
 * default). Every handler reads and changes the list returned by
 * ImageCache.getInstance().getListDirs(), indexing it with the ListView position, and then calls
 * notifyDataSetChanged on the adapter. onResume starts a TaskGetDirs on a thread pool to load the
 * directories, and onStop calls clearDir on the cache. When the gallery returns RESULT_OK with a
 * directory key and an image index, the activity closes at once, and its overridden finish passes
 * both values back to its own caller.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.ixvinor.activity.ActivitySetImage;
import com.ixvinor.adapter.ArrayAdapterDir;
import com.ixvinor.cache.ImageCache;
import com.ixvinor.database.DBHelperWrite;
import com.ixvinor.database.record.DirectoryExcludeRecord;
import com.ixvinor.database.table.DirectoryExcludeTable;
import com.ixvinor.preference.AppLocale;
import com.ixvinor.task.TaskGetDirs;
import com.ixvinor.theme.Theme;
import com.ixvinor.util.Dir;
import com.ixvinor.util.Image;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Directory chooser screen; its result to the caller is built only in finish, from onItemClick,
 * dirHashKey and currentIndex.
 */
public class ActivityDir extends Activity {

	private static final String DEBUG_TAG = "ActivityDir";
	
	/**
	 * Menu ids of the sort submenu entries; each is also used as that entry's order. They start at
	 * 2 because onCreateOptionsMenu gives id 1 to the Sort submenu itself.
	 */
	private static final int NAME_ASCENDING = 2;
	private static final int NAME_DESCENDING = 3;
	private static final int DATE_ASCENDING = 4;
	private static final int DATE_DESCENDING = 5;
	
	/**
	 * Held so that anonymous listeners can reach the activity, because inside them "this" means
	 * the listener.
	 */
	private Activity thisActivity = null;
	/**
	 * Set when the user opens a directory or the gallery returns a selection. finish sets an
	 * explicit result only while this is true.
	 */
	private boolean onItemClick = false;

	private ArrayAdapterDir dirArrayAdapter;
	/**
	 * Filled from the gallery's RESULT_OK extras and sent back unchanged in finish; a null key
	 * makes finish report RESULT_CANCELED.
	 */
	private String dirHashKey = null;
	private int currentIndex = 0; 
	
	/**
	 * The last started loader, kept so a new load can cancel it before starting another.
	 */
	private TaskGetDirs taskGetDirs = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		thisActivity = this;
		// The theme is applied before super.onCreate and setContentView, so the window and the
		// inflated views pick it up.
		Theme.getInstance().setTheme(this, PreferenceManager.getDefaultSharedPreferences(this));
		
		super.onCreate(savedInstanceState);
		
		ActionBar lActionBar = getActionBar();
        try {
            lActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) { }
		lActionBar.setDisplayShowTitleEnabled(true);
        lActionBar.setDisplayShowHomeEnabled(false);
		
		// Set up locale
		AppLocale.getInstance(thisActivity).setDefaultLocale();
		
  		getActionBar().setTitle(R.string.Mediastore);

  		// The requested orientation is changed only when a specific one is configured; otherwise
  		// the system default applies.
  		if (StaticConfig.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
 			thisActivity.setRequestedOrientation(StaticConfig.screenOrientation);
  		
 		// Any exception while building the layout, adapter or listeners is logged and closes the
 		// screen rather than leaving a half-built view.
 		try {
			setContentView(R.layout.activity_dir);
		
			// Attach the adapter to a ListView
			ListView lDirView;
			lDirView = (ListView) findViewById(R.id.dirview);
			
			// The adapter is built from the cache's directory list. The handlers below change that
			// list through getListDirs() and then call notifyDataSetChanged so the rows are
			// redrawn.
			dirArrayAdapter = new ArrayAdapterDir(thisActivity, ImageCache.getInstance().getListDirs());
			lDirView.setAdapter(dirArrayAdapter);
            lDirView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                	try {
                		// Marked before launching, so if the gallery is left without a selection,
                		// finish still sets an explicit RESULT_CANCELED.
                		onItemClick = true;

                		Intent intent = new Intent(thisActivity, ActivityGallery.class);
                		// The row position indexes the cache list directly, which relies on the
                		// rows being shown in that list's order.
                		intent.putExtra("DirPath", ImageCache.getInstance().getListDirs().get(position).getDirPath());

                		// Request code 2: gallery view of the selected directory
          				startActivityForResult(intent, StaticConfig.REQUEST_GALLERYVIEW);
   					} catch (Exception e) {
   						Log.e(DEBUG_TAG, "Error navigating to the Gallery", e);
   					}
                }
            });
            lDirView.setLongClickable(true);
            lDirView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View view, final int position, long id) {
                	// Returning true consumes the long press, so a normal item click does not also
                	// open the gallery.
                	createDirActionDialog(position).show();
                	return true;
                }
            });

            // Setup Ad
    	 	ActivitySetImage.setAds(thisActivity);
	  	} catch (Exception lEx) {
	  		Log.e(DEBUG_TAG, "Exception", lEx);
	  		finish();
	  	}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clean up unwanted objects
		ImageCache.getInstance().clearDir();
	}

	@Override
	public void onResume() {
		super.onResume();
		getAllDirectories();
	}
	
	/**
	 * Cancels any load still running, with interruption allowed, before starting a new one, so
	 * only one TaskGetDirs fills the adapter at a time. THREAD_POOL_EXECUTOR lets it run alongside
	 * other AsyncTasks instead of waiting on the serial default executor.
	 */
	private void getAllDirectories() {
		if (taskGetDirs != null) {
			taskGetDirs.cancel(true);
			taskGetDirs = null;
		}
		taskGetDirs = new TaskGetDirs(thisActivity, dirArrayAdapter);
		taskGetDirs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}
		
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled gallery may have emptied directories, so those whose file count is zero or
    	// less are dropped and a cancel toast is shown.
    	if (resultCode == RESULT_CANCELED) {	    
	    	switch (requestCode) {

	    		case StaticConfig.REQUEST_GALLERYVIEW : {
	    	    	try {
						// Matches are collected first and removed in one removeAll call, so the
						// index loop never shifts under its own removals. For example, counts of
						// 3, 0 and 5 leave only the first and third directories.
						List<Dir> lTmplistDirs = new ArrayList<>();
						
        				for ( int i = 0; i < ImageCache.getInstance().getListDirsSize(); i++ ) {	
        					
        					if ( ImageCache.getInstance().getListDirs().get(i).getFileCount() <= 0 ) {
        						lTmplistDirs.add(ImageCache.getInstance().getListDirs().get(i));
        					}
        				}
     					
        				ImageCache.getInstance().getListDirs().removeAll(lTmplistDirs);        				
        				dirArrayAdapter.notifyDataSetChanged();
        	    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show(); 
	    			} catch (Exception e) {
	       					Log.e(DEBUG_TAG, "Error on Result Gallery View called", e);
					}
	    			break;
	    		}
   	    		default: {
	    			break;
	    		}
	    	}
    	} else if (resultCode == RESULT_OK) {
	    	switch (requestCode) {
	    		case StaticConfig.REQUEST_GALLERYVIEW :
	    			// A selection from the gallery is copied into the fields, and finish then
	    			// closes this screen too, handing the selection up to the caller.
	    			Bundle extras = data.getExtras(); 
	    		    if ( extras != null ) {
	    		    	// Only a result that carries a directory key counts as a selection;
	    		    	// without one the fields keep their values.
	    		    	if ( extras.getString("dirHashKey") != null ) {
		    		    	// Set the directory & image index the user selected  
		    		    	currentIndex = extras.getInt("newIndexPosition");
		    		    	dirHashKey = extras.getString("dirHashKey");
		    		    	onItemClick = true;
	    		    	}
	    		    }
	        		finish();
	    			break;
	    		default: {
	    			break;
	    		}
	    	}
    	}
    }
	
    @Override
	public void finish() { 
		// With no item clicked, no result is set here. After a click, a missing key gives
		// RESULT_CANCELED with an empty intent; otherwise RESULT_OK carries the same two extras
		// the gallery sent. Back, the home arrow and onActivityResult all close through this
		// method.
		if (onItemClick) {
   			Intent data = new Intent();
			if (dirHashKey == null) {
				setResult(RESULT_CANCELED, data);				
			} else {
				// add our variable into our intent so the caller can get the dirHashKey key 				
				data.putExtra("newIndexPosition", currentIndex);
				data.putExtra("dirHashKey", dirHashKey);
				setResult(RESULT_OK, data);
			}
		}
		super.finish(); 
	} 
   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.dirview_menu, menu);       	

	    // The submenu uses group 0, id 1 and order 1. Its four entries use their constants as
	    // order, so they appear as name ascending, name descending, date ascending, date
	    // descending.
	    SubMenu lSortMenuItems = menu.addSubMenu(0, 1, 1, R.string.Sort);      	
    	lSortMenuItems.add(0, NAME_ASCENDING, NAME_ASCENDING, R.string.NameAscending);
    	lSortMenuItems.add(0, NAME_DESCENDING, NAME_DESCENDING, R.string.NameDescending);
    	lSortMenuItems.add(0, DATE_ASCENDING, DATE_ASCENDING, R.string.DateAscending);
    	lSortMenuItems.add(0, DATE_DESCENDING, DATE_DESCENDING, R.string.DateDescending);
    	// getItem returns the submenu's own entry in the parent menu, so the themed icon and
    	// always-show flag put the Sort button on the action bar.
    	MenuItem  lSortMenu = lSortMenuItems.getItem();	    	
        lSortMenu.setIcon(Theme.getInstance().setActionBarDrawableColor(thisActivity, R.drawable.ic_action_sort));
        lSortMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    
	    return super.onCreateOptionsMenu(menu);	   	    
	}
	
	/**
     * Handle Menu option selected: sorting, clearing the default directory,
     * showing excluded directories and navigating home.
	 */	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
   		// True for every case handled in this switch; only unknown ids are passed to super.
   		boolean handled = true;
		SharedPreferences gMainPreferences;
		
    	// Handle item selection
        switch (item.getItemId()) {
        	// Stores the literal "All-Images" under "listDirs", the same preference key that the
        	// SetAsDefault action fills with a directory path.
        	case R.id.clearDefault: 
        		 try {
 					// Reset the default directory to all images
 					gMainPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);
 					SharedPreferences.Editor lPreferenceEditor = gMainPreferences.edit();

 					lPreferenceEditor.putString("listDirs", "All-Images");
 					lPreferenceEditor.apply();

 				} catch (Exception e) {
 					Log.e(DEBUG_TAG, "Error setting selected dir as default", e);
 				}
        		 // falls through: also show excluded directories again
             case R.id.showExcluded:
         		try {
         			// Emptying the exclusion table, clearing the cached directories and then
         			// reloading makes previously excluded directories appear again. The adapter is
         			// notified first so it redraws at once, before the background load finishes.
         			new DirectoryExcludeTable(DBHelperWrite.getInstance().getDBHelper()).truncate();
         			ImageCache.getInstance().clearDir();
         			dirArrayAdapter.notifyDataSetChanged();
                 	getAllDirectories();
         		} catch (SQLiteException e) {
         			Log.e(DEBUG_TAG, "Failed on database call to show excluded dirs", e);
         		} catch (IndexOutOfBoundsException e) {
         			// nothing to delete
         		}
        		break;
        	// Each sort reorders the cache list in place with one of the Dir comparators, then
        	// refreshes the rows; positions used later index the new order.
        	case NAME_ASCENDING:
    			Collections.sort(ImageCache.getInstance().getListDirs(), Dir.NAME_ORDER);
        		dirArrayAdapter.notifyDataSetChanged();
        		break;
        	case NAME_DESCENDING:
            	Collections.sort(ImageCache.getInstance().getListDirs(), Dir.NAME_ORDER_DECEND);
            	dirArrayAdapter.notifyDataSetChanged();
            	break;
        	case DATE_ASCENDING:
    			Collections.sort(ImageCache.getInstance().getListDirs(), Dir.DATE_ORDER);
        		dirArrayAdapter.notifyDataSetChanged();
        		break;
        	case DATE_DESCENDING:
        		Collections.sort(ImageCache.getInstance().getListDirs(), Dir.DATE_ORDER_DECEND);
        		dirArrayAdapter.notifyDataSetChanged();
        		break;
        	// The home arrow closes through the overridden finish, so the same result rules as the
        	// back button apply.
        	case android.R.id.home:
        		finish();
        		break;
        	default:
        		handled = super.onOptionsItemSelected(item);
        		break;
        }
        
    	return handled;
	}

	/*
	* Create dialog offering delete, exclude, hide, rename or set as default for a directory
	*/  
   private AlertDialog createDirActionDialog(final int position) {   	   
       // The click handler picks an action by comparing the chosen label's text with these
       // resource strings, not by index, so reordering this array needs no change there.
       final CharSequence[] items = { 
    		   getResources().getString(R.string.delete), getResources().getString(R.string.exclude),
    		   getResources().getString(R.string.hide), getResources().getString(R.string.rename),
    		   getResources().getString(R.string.SetAsDefault)};
       AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
       // The dialog title and icon come from the directory at the long-pressed position.
       builder.setTitle(ImageCache.getInstance().getListDirs().get(position).getDirName());
       builder.setIcon(ImageCache.getInstance().getListDirs().get(position).getImages().getDrawable(thisActivity, 2));
       builder.setItems(items, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int item) {
        	   // Delete asks for confirmation first. setCancelable(false) means only the two
        	   // buttons can close the confirmation.
        	   if ( items[item].equals(getResources().getString(R.string.delete)) ) {	   
            	   final AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(thisActivity);
            	   confirmBuilder.setTitle(getResources().getString(R.string.delete));
            	   confirmBuilder.setIcon(R.drawable.warning);
            	   confirmBuilder
            	        .setMessage(getResources().getString(R.string.delete) + " " + (ImageCache.getInstance().getListDirs().get(position).getDirName()) + "?")
            	        .setCancelable(false)
            	        .setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog,int id) {
        	                	try {			
        	                        // Delete Directory
		        	                if (ImageCache.getInstance().getListDirs().get(position).delete(thisActivity)) {
		        	                	Toast.makeText(getApplicationContext(), 
		    								getResources().getString(R.string.dirDeleted),Toast.LENGTH_SHORT).show();
		        	                	
		        	                	// Remove from list & update the Adapter
		        	                	ImageCache.getInstance().getListDirs().remove(position);
		    		        			dirArrayAdapter.notifyDataSetChanged();
		            	        	} else {
	    								Toast.makeText(getApplicationContext(), 
		    								getResources().getString(R.string.dirNotDeleted),Toast.LENGTH_SHORT).show();
		            	        	}
        	                    } catch (Exception e) {
        	                    	Log.e(DEBUG_TAG, "Error with dir delete action dialog result", e);		        	                    	
        	                    }
	                		}
            	        }).setNegativeButton(getResources().getString(R.string.cancel),
            	        		new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog,int id) {
            	                 dialog.cancel();
            	            } 
            	        });
        	     	AlertDialog alertDialog = confirmBuilder.create();
        	     	alertDialog.show();	        	   
	    		   
	           } else if ( items[item].equals(getResources().getString(R.string.exclude)) ) {
            	   final AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(thisActivity);
            	   confirmBuilder.setTitle(getResources().getString(R.string.exclude));
            	   confirmBuilder.setIcon(R.drawable.warning);
            	   confirmBuilder
            	        .setMessage(getResources().getString(R.string.excludeMessage) + " " + getResources().getString(R.string.exclude) + "?")
            	        .setCancelable(false)
            	        .setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog,int id) {
        	                	try {
        	                		// Exclusion adds a row with the directory path and the value
        	                		// "exclude". The entry leaves the list only when insert does
        	                		// not return -1.
        	                		DirectoryExcludeTable dirExclude = new DirectoryExcludeTable(DBHelperWrite.getInstance().getDBHelper());
        	                        DirectoryExcludeRecord directoryExclude = new DirectoryExcludeRecord();

        	                        directoryExclude.setDirectory(ImageCache.getInstance().getListDirs().get(position).getDirPath());
        	                        directoryExclude.setExclude("exclude");
        	                        if (dirExclude.insert(directoryExclude) != -1) {
        	                        	// The name is read before the removal, because afterwards
        	                        	// the same position points at the next directory.
        	                        	String excludedDirName = ImageCache.getInstance().getListDirs().get(position).getDirName();

        	                        	// Now remove directory from our internal dir list
        	                        	ImageCache.getInstance().getListDirs().remove(position);

        	                        	// Finally update the Adapter
        	    	        			dirArrayAdapter.notifyDataSetChanged();
        	    	        			
        	    	     	     		Toast.makeText(getApplicationContext(), 
        	    								getResources().getString(R.string.dirExcluded) + " '" + excludedDirName + "'",Toast.LENGTH_SHORT).show();
        	                        }        	                        
        	                    } catch (SQLiteException e) {
        	    					Log.e(DEBUG_TAG,"createDirActionDialog : SQLiteException", e);
        	    				} catch (IndexOutOfBoundsException e) {
        	    					// nothings here to delete			
        	    				}
	                		}
            	        }).setNegativeButton(getResources().getString(R.string.cancel),
            	        		new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog,int id) {
            	                 dialog.cancel();
            	            } 
            	        });
        	     	AlertDialog alertDialog = confirmBuilder.create();
        	     	alertDialog.show();	        	   
	    		   
	           } else if ( items[item].equals(getResources().getString(R.string.hide)) ) {
            	   final AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(thisActivity);
            	   confirmBuilder.setTitle(getResources().getString(R.string.hide));
            	   confirmBuilder.setIcon(R.drawable.warning);
            	   confirmBuilder
            	        .setMessage(getResources().getString(R.string.hideMessage) + " " + getResources().getString(R.string.hide) + "?")
            	        .setCancelable(false)
            	        .setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog,int id) {
        	                	try {
        	                		// Hiding puts a .nomedia file inside the directory, which
        	                		// tells the Android media scanner to skip it. createNewFile
        	                		// returns false if the file already exists, and the code
        	                		// continues anyway.
        	                		File filePath = new File(ImageCache.getInstance().getListDirs().get(position).getDirPath());
        	                		File file = new File(filePath, ".nomedia");
        	                		
        	                		file.createNewFile();

        	                		// Now add directory to the exclude table
        	                		try {
        	                    		// The exclusion row and the list removal follow the same
        	                    		// rules as the Exclude action. Database and index errors
        	                    		// are caught here, so the success toast below still
        	                    		// appears when they occur.
        	                    		DirectoryExcludeTable dirExclude = new DirectoryExcludeTable(DBHelperWrite.getInstance().getDBHelper());
        	                            DirectoryExcludeRecord directoryExclude = new DirectoryExcludeRecord();

        	                            directoryExclude.setDirectory(ImageCache.getInstance().getListDirs().get(position).getDirPath());
        	                            directoryExclude.setExclude("exclude");
        	                            if (dirExclude.insert(directoryExclude) != -1) {
        	                            	// Now remove directory from our internal dir list
        	                            	ImageCache.getInstance().getListDirs().remove(position);
        	    	        				dirArrayAdapter.notifyDataSetChanged();
        	                            }        	                        
        	                        } catch (SQLiteException e) {
        	        					Log.e(DEBUG_TAG,"createDirActionDialog : SQLiteException", e);
        	        				} catch (IndexOutOfBoundsException e) {
        	        					// nothings here to delete					
        	        				}
  
        	    					Toast.makeText(getApplicationContext(), getResources().getString(R.string.dirExcluded),Toast.LENGTH_SHORT).show();
        	                	} catch (IOException e) {
        	    					// Only an IOException from creating .nomedia skips the
        	    					// database step and shows the failure toast.
        	    					Toast.makeText(getApplicationContext(), getResources().getString(R.string.dirNotExcluded),Toast.LENGTH_SHORT).show();
        	                	}
	                		}
            	        }).setNegativeButton(getResources().getString(R.string.cancel),
            	        		new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog,int id) {
            	                 dialog.cancel();
            	            } 
            	        });
        	     	AlertDialog alertDialog = confirmBuilder.create();
        	     	alertDialog.show();	        	   
	    		   
	           } else if ( items[item].equals(getResources().getString(R.string.rename)) ) {
	        	   // Rename uses a custom layout with a name field and Save and Cancel buttons,
	        	   // and leaves the file name input to the user.
	        	   final Dialog renameDialog = new Dialog(thisActivity);

	        	   renameDialog.setContentView(R.layout.dialog_inputname);
	        	   renameDialog.setTitle(getResources().getString(R.string.rename));

	       		   final EditText inputNameEditText = (EditText) renameDialog.findViewById(R.id.inputNameEditText);			
		           
	       		   Button saveBtn = (Button) renameDialog.findViewById(R.id.btnSave);
		            saveBtn.setOnClickListener(new View.OnClickListener() {
		            	public void onClick(View v) {		            		
		                	try {
		                		String location = "";
		            			
		            			// An empty name shows a prompt and keeps the dialog open for
		            			// another try.
		            			if (TextUtils.isEmpty(inputNameEditText.getText())) {
    	   							Toast.makeText(thisActivity, thisActivity.getResources().getString(R.string.enterFilename),Toast.LENGTH_SHORT).show();
               	    			} else {			
		            			
		            				location = ImageCache.getInstance().getListDirs().get(position).getDirPath();
		            				
		                			File origRenameFile = new File(location);
									String postfix = inputNameEditText.getText().toString(); //get the name of the file
									
									// The typed name replaces only the last path part, keeping the
									// same parent. For example, renaming /a/Trips to Holiday gives
									// /a/Holiday.
									location = origRenameFile.getParent() + File.separator + postfix;
									File newRenameFile = new File(location); //Create the New File
									
									boolean rename = origRenameFile.renameTo(newRenameFile);
																		
									if (rename) {
                				        // After a successful rename, the cached entry takes the
                				        // new name and path, so later actions on this row use the
                				        // new location.
                				        ImageCache.getInstance().getListDirs().get(position).setDirName(inputNameEditText.getText().toString());
                				        ImageCache.getInstance().getListDirs().get(position).setDirPath(location);
                				        
		                                // If list() returns null, requireNonNull throws and the
		                                // outer catch logs it, leaving the name and path already
		                                // updated but no scan started.
		                                String pathforMiscScan[] = newRenameFile.list();
		                                
		                                List<Image> listImageNames = new ArrayList<Image>();
		                           	   
		                                // One Image object is reused in the loop, so after it the
		                                // image holds the last file's URI. For files a.jpg and
		                                // b.jpg, it ends with the URI for b.jpg under the new
		                                // path.
		                                Image image = new Image();		                                
		           	        		    for (int filesInDir = 0; filesInDir < Objects.requireNonNull(pathforMiscScan).length; filesInDir++) {	

		           	        		    	// Each file gets its own scan broadcast. Its array
		           	        		    	// entry is then rewritten in place as a full path, so
		           	        		    	// the same array can be passed to scanFile.
		           	        		    	image.setImageUri(Uri.parse("file://" + location + File.separator + pathforMiscScan[filesInDir]));
		           	           		    	sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  image.getImageUri()));		
		           	           		    	pathforMiscScan[filesInDir] = location + File.separator + pathforMiscScan[filesInDir];
		           	        		    }			        				
		                                ImageCache.getInstance().getListDirs().get(position).setImages(image);

		           	        		    // A null MIME type array lets the scanner infer each
		           	        		    // file's type. The completion callback does nothing.
		           	        		    MediaScannerConnection.scanFile(getApplicationContext(), 
												pathforMiscScan, null,
												new MediaScannerConnection.OnScanCompletedListener() {
		           	                    	public void onScanCompleted(String path, Uri uri) { }
		           	                    }
		           	                );									
									} else {
			    						Toast.makeText(getApplicationContext(), getResources().getString(R.string.renameFailed),Toast.LENGTH_SHORT).show();
									}
									// Rows are refreshed and the dialog closed whether the rename
									// worked or failed; only empty input keeps the dialog open.
									dirArrayAdapter.notifyDataSetChanged();

									try {
				       					// Dismiss can throw IllegalArgumentException when the
				       					// dialog's window is no longer attached; it is logged and
				       					// ignored.
				       					renameDialog.dismiss();
			       		       	} catch(IllegalArgumentException e) {
			 						Log.e(DEBUG_TAG,"dialog.dismiss : IllegalArgumentException");
			       		       	}
               	    			} 
		                	} catch (Exception e) {
		                    	Log.e(DEBUG_TAG, "Error rename dir action dialog result", e);		        	                    	
		                    }
		            	}
		            });
 
		            Button cancelBtn = (Button) renameDialog.findViewById(R.id.btnCancel);
		            cancelBtn.setOnClickListener(new View.OnClickListener() {
		            	public void onClick(View v) {

		            		try {
		           				// Cancel only closes the dialog and changes nothing in the list or
		           				// on disk.
		           				renameDialog.dismiss();
		       		       	} catch(IllegalArgumentException e) {
		 						Log.e(DEBUG_TAG,"dialog.dismiss : IllegalArgumentException");
		       		       	}
		            	}
		            });
		            renameDialog.show();
		            
	           } else if ( items[item].equals(getResources().getString(R.string.SetAsDefault)) ) {
            	   final AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(thisActivity);
            	   confirmBuilder.setTitle(getResources().getString(R.string.SetAsDefault));
            	   confirmBuilder.setIcon(R.drawable.checkmark);
            	   confirmBuilder
            	        .setMessage(getResources().getString(R.string.DefaultDirectoryText) + ". '" + (ImageCache.getInstance().getListDirs().get(position).getDirName()) + "' " + getResources().getString(R.string.SetAsDefault) + "?")
            	        .setCancelable(false)
            	        .setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog,int id) {
        	                	try {
        	                        // Store the selected directory as the default
        	                		SharedPreferences gMainPreferences = PreferenceManager.getDefaultSharedPreferences(thisActivity);
        	        				SharedPreferences.Editor lPreferenceEditor = gMainPreferences.edit();

        	            			// Saves the directory path under "listDirs", the key that the
        	            			// clear-default menu action resets to "All-Images".
        	            			lPreferenceEditor.putString("listDirs", ImageCache.getInstance().getListDirs().get(position).getDirPath());
        	        				lPreferenceEditor.apply();

        	        				Toast.makeText(getApplicationContext(), 
        				    			getResources().getString(R.string.DefaultDirectory) + " '" + (ImageCache.getInstance().getListDirs().get(position).getDirName())  + "'",Toast.LENGTH_SHORT).show();
        	        			} catch (Exception e) {
        	        				Log.e(DEBUG_TAG, "Error setting selected dir as default", e);
        	        			}
	                		}
            	        }).setNegativeButton(getResources().getString(R.string.cancel),
            	        		new DialogInterface.OnClickListener() {
            	            public void onClick(DialogInterface dialog,int id) {
            	                 dialog.cancel();
            	            } 
            	        });
        	     	AlertDialog alertDialog = confirmBuilder.create();
        	     	alertDialog.show();              
	           }
           }
       });
       // Only builds the menu dialog; the long-click listener shows it.
       return builder.create();
   }

}
