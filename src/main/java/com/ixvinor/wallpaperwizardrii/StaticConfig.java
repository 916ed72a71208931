/*
 * Holds app-wide constants shared by the activities: dialog and request ids, intent action
 * strings, file names, bundle and preference keys, UI labels and messages. Almost every field is a
 * compile-time constant; the two service flags and the preferences handle are mutable statics that
 * any class can read and change, so they act as shared process-wide state.
 */
package com.ixvinor.wallpaperwizardrii;

import android.content.SharedPreferences;

public class StaticConfig {

	/**
	 * Prefixed to log messages so this app's entries stand out; cropImage in the wallpaper utility
	 * joins it with the method name in its Log.e calls.
	 */
	public static final String TWISTED_TAG = "+++++ STUDIO +++++ ";
	// services
	public static boolean RUN_NOSCROLL_SERVICE = true;
	/**
	 * Being non-final statics, RUN_NOSCROLL_SERVICE starts true and DEVICE_BOOTED false again
	 * whenever the process restarts.
	 */
	public static boolean DEVICE_BOOTED = false;
	
	// dialog ids
	public static final int ID_DIALOG_SETWALLPAPER = 1;
	/**
	 * These ids go to Activity.showDialog and dismissDialog; the wallpaper utility shows
	 * ID_DIALOG_SETWALLPAPER or ID_DIALOG_CALL_CROP before its background work and dismisses the
	 * same id afterward, so each id must stay unique.
	 */
	public static final int ID_DIALOG_CALL_CROP = 2;
	public static final int ID_DIALOG_CALL_GRIDVIEW = 3;
	public static final int ID_DIALOG_CALL_ROTATE = 4;
	public static final int ID_DIALOG_CALL_LISTVIEW = 5;
	public static final int ID_DIALOG_CALL_PLUGINVIEW = 6;
	public static final int ID_DIALOG_RETURNGALLERY = 7;
	public static final int ID_DIALOG_GETIMAGES = 8;
	public static final int ID_DIALOG_GETGRID = 9;
	public static final int ID_DIALOG_CALL_DIRVIEW = 10;
	public static final int ID_DIALOG_GET_DIR = 11;
	
	// rotate consts    
    public static final int ROTATE_CLOCK = 0;
    public static final int ROTATE_COUNTER = 1;
    /**
     * Clockwise angles in degrees: a 270-degree clockwise turn equals a 90-degree counterclockwise
     * turn.
     */
    public static final int ROTATE_CLOCK_DEG = 90;
    public static final int ROTATE_COUNTER_DEG = 270;
    
    // compression and cache consts
    public static final int COMPRESS_QUALITY = 75;
    /**
     * COMPRESS_QUALITY is the JPEG quality handed to Bitmap.compress when the crop input is
     * written; Bitmap.compress accepts 0 to 100, so COMPRESS_100 is its maximum.
     */
    public static final int COMPRESS_100 = 100;
    public static final int MAX_CACHE = 48;
    // crop image (bmpInput)
    public static final String WALLPAPER_INPUT = "inputCropImage.jpg"; // input
    /**
     * Names of files in the app's private storage; the crop step writes WALLPAPER_INPUT with
     * MODE_PRIVATE, replacing any earlier copy, and passes its file URI to the crop activity.
     */
    public static final String IMAGE_ROTATE_INPUT = "rotate.jpg"; // input
    // reboot config
    public static final String REBOOT_WALLPAPER = "reboot_wallpaper.jpg"; // misc

    // messages
    public static final String LOAD_IMAGES = "Loading Images ...";
    public static final String LOAD_EXPAND_GRID = "Expanding gallery selection ...";
    public static final String EXPAND_DIR = "Expanding dirs ...";
    public static final String ROTATE_MSG = "Rotating image ...";
    public static final String LOAD_CROP_MSG = "Loading Crop ...";
    public static final String DETECT_PLUGIN_MSG = "Detecting plugins ...";
    public static final String EXPAND_GALLERY_MSG = "Expanding gallery view ...";
    public static final String GALLERY_SELECT_MSG = "Initializing gallery selected ...";
    // image types
    public static final String JPG = ".jpg";
    public static final String JPEG = ".jpeg";
    public static final String PNG = ".png";
    public static final String BMP = ".bmp";
    /**
     * Request codes for startActivityForResult; onActivityResult receives the same code back, so
     * each must be distinct, and cropImage uses REQUEST_CROP_IMAGE.
     */
    public static final int REQUEST_DIR = 0;
    public static final int REQUEST_GRIDVIEW = 1;
    public static final int REQUEST_GALLERYVIEW = 2;
    public static final int REQUEST_LISTVIEW = 3;
    public static final int REQUEST_CROP_IMAGE  = 4;
    public static final int REQUEST_AA_GRIDVIEW = 5;
    public static final int REQUEST_LVOFGV = 6;
    
    // Urls
    public static final String WW_MRK = "market://search?q=Wallpaper Wizardrii";
    public static final String WW_URL = "http://app-downloads.example/download/download.htm";
    public static final String WW_PLG = "http://app-downloads.example/plugins/plugins.htm";
    // plugin
    public static final String AA_NOT_INSTALLED = "Getting Plugins ...";
    // bundle key values
    public static final String NO_SCROLL = "noScroll";
	public static final String DIR_HASH_KEY = "dirHashKey";
	public static final String DEFAULT_DIR = "defaultDir";
	public static final String NEW_INDEX_POSITION = "newIndexPosition";
	public static final String CACHE_SIZE = "cacheSize";
	public static final String IMAGE_QUALITY = "imageQuality";
	public static final String FULL_SCREEN = "fullScreen";
	public static final String DISPLAY_PLUGINS = "displayPlugins";
	public static final String DISPLAY_ALL_IMAGES = "displayAllImages";
	// wallpaper
    public static final String WALLPAPER_WIZARDRII_INTENT = "com.ixvinor.wallpaperwizardrii.action.SET_WALLPAPER";
    public static final String NOSCROLLSERVICE_INTENT = "com.ixvinor.wallpaperwizardrii.NoScrollService";
    /**
     * The crop action builds the crop intent; cropImage starts it only when Util.isCallable
     * accepts it for the activity, and otherwise shows a toast.
     */
    public static final String WALLPAPER_WIZARDRII_CROP_INTENT = "com.ixvinor.wallpaperwizardrii.action.CROP";
    public static final String REQUEST_DIR_INTENT = "com.ixvinor.wallpaperwizardrii.action.DIR";
    public static final String REQUEST_GRIDVIEW_INTENT = "com.ixvinor.wallpaperwizardrii.action.GRIDVIEW";
	public static final String REQUEST_LISTVIEW_INTENT = "com.ixvinor.wallpaperwizardrii.action.LISTVIEW";
	public static final String REQUEST_AAGRIDVIEW_INTENT = "com.ixvinor.wallpaperwizardrii.action.AA_GRIDVIEW";
	public static final String REQUEST_LVOFGV_INTENT = "com.ixvinor.wallpaperwizardrii.action.LVOFGV";
	public static final String WW_PLUGIN_GET_INTENT = "com.ixvinor.wallpaperwizardrii.action.GET_WALLPAPER";	
    // error messages for compare
    public static final String NO_MEDIA = "Media not mounted";
	public static final String DIR_NO_EXIST = "Default dir isn't accessible";
	public static final String BAD_IMAGES = "Image currupt";
	public static final String NO_IMAGES = "No Images";
	public static final String CANCEL = "Cancel";
	public static final String CANCELED = "Canceled";
	// defaults
	public static final String DEFAULT_STRING_VALUE = "none";
	// onOptions
	public static final String CROP_DEFAULT = "Crop Scrollable";
	public static final String CROP_DISPLAY = "Crop No scroll";
	public static final String CROP_EXACT = "Crop Exact";
	public static final String SET_DEFAULT = "Scrollable";
	public static final String SET_DISPLAY = "No scroll";
	public static final String SET_EXACT = "Exact";
	public static final String ALL_IMAGES = "All Images";
	public static final String GET_DIRS = "Getting Image List ...";
	// dimension keys
	public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    // splash
    public static final long SPLASH_TIME = 2000;
	// preferences
	public static SharedPreferences preferences;
	/**
	 * The preferences field above has no initializer, so it stays null until some code assigns it,
	 * and any read before then gets null.
	 */
	public static final boolean FULLSCREEN = true;

}
