package com.ixvinor.util;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Holds app-wide constants plus mutable static settings. Fields without an initializer, such as
 * preferences and cachePath, start as null.
 */
public class StaticConfig {
	
	/**
	 * A private constructor means the class is only used through its static members.
	 */
	private StaticConfig() {
		// PREVENT INSTANCES
	}
	
    /**
     * Prefix put in front of log messages, as Util does, so app output can be told apart in the
     * log.
     */
    public static final String TWISTED_TAG = "+++++ TWISTED +++++ ";
    public static final String DEBUG = "debug";

    /**
     * Intent action strings share one package prefix. Every place that compares against one must
     * use the same exact text.
     */
    public static final String SET_WALLPAPER_INTENT = "com.ixvinor.wallpaperwizardrii.action.SETWALLPAPER";
	/**
	 * Application main source of preferences and configurations
	 */
	public static SharedPreferences preferences;
	
	/**
	 * application cache directory for saving bitmaps and files
	 */
	public static String cachePath;
	
	/**
	 * path of the Default Gallery
	 */
	public static String defaultDir = StaticConfig.DEFAULT_STRING_VALUE;
	
	/**
	 * search directory
	 */
	public static String searchDir = StaticConfig.DEFAULT_STRING_VALUE;
	
	/**
	 * shared preference key for storing the default Gallery directory
	 */
	public static final String DIR_HASH_KEY = "dirHashKey";
	/**
	 * shared preference key for storing search directory
	 */
	public static final String SEARCH_DIR = "searchDir";
	/**
	 * storing new positon while performing an operation on a specific image
	 */
    public static final String NEW_INDEX_POSITION = "newIndexPosition";
    /**
     * Preference keys are stored as written. Renaming a key leaves values saved under the old key
     * unread.
     */
    public static final String WALLPAPER_HISTORY = "wallpaperHistory";
	/**
	 * request codes for actitivty starter
	 */
	public static final int	REQUEST_DIR = 0,
							REQUEST_GALLERYVIEW = 2,
							REQUEST_CROP_IMAGE = 4,
							REQUEST_SETWALLPAPER = 7,
							REQUEST_PROCESSIMAGE = 8;
	/**
	 * important ID to know which IntentFilter was requested
	 */
    public static final String PREFERENCES_INTENT = "com.ixvinor.wallpaperwizardrii.action.PREFERENCES";
    public static final String DIR_INTENT = "com.ixvinor.wallpaperwizardrii.action.DIR";
    public static final String PROCESSIMAGE = "com.ixvinor.wallpaperwizardrii.action.PROCESSIMAGE";
    public static final String NEXT_WALLPAPER = "com.ixvinor.wallpaperwizardrii.action.NEXT_WALLPAPER";
    public static final String PREV_WALLPAPER = "com.ixvinor.wallpaperwizardrii.action.PREV_WALLPAPER";

    /**
     * rotation directions and their angles in degrees
     */
	public static final int ROTATE_CLOCK = 0, ROTATE_COUNTER = 1;
    /**
     * A 270 degree clockwise turn equals a 90 degree counter-clockwise turn, so both directions
     * can be expressed as a positive angle.
     */
    public static final int ROTATE_CLOCK_DEG = 90, ROTATE_COUNTER_DEG = 270;
    
	
	public static final String DIR_LIST = "listDirs";
	/**
	 * preference key - listScreenOrientation
	 * specifying screen orientation
	 */
	public static final String SCREEN_ORIENTATION = "listScreenOrientation";
	/**
	 * preference key - listLanguage
	 * specifying the locale 
	 */
	public static final String LANGUAGE = "listLanguage";
	/**
	 * preference key - listGalleryOption
	 * specify how to extract images in Gallery either manually or by media scan
	 */
	public static final String GALLERY_OPTION = "listGalleryOption";
	/**
	 * preference key - listBackgroundColor
	 * extracted to background color
	 */
	public static final String BACKGROUND_COLOR = "listBackgroundColor";
    /**
     * preference key - GallerySize
     */
    public static final String GALLERY_SIZE = "GallerySize";
	
	//IMage Properties
    public static final String IMAGE_SIZE = "listImageSize";
    /**
     * Keys for image settings. They pair with compressQuality, MAX_CACHE, imageSize and
     * inAppImageQuality below.
     */
    public static final String COMPRESS_QUALITY = "listImageCompQual";
    public static final String CACHE_SIZE = "listThumbnailCache";
    public static final String IN_APP_IMAGE_QUAL = "listAppImageQuality";
    /**
     * quality of bitmaps used inside the app and the matching bitmap config
     */
    public static String inAppImageQuality = "RGB_565";
    /**
     * The quality string and the bitmap config are separate fields. Assigning one does not change
     * the other.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    /**
     * application default canvas main layout background color
     */
    public static int backGroundColor = Color.BLACK;
    /**
     * Gallery integer value from listGalleryOption
     * for a manual deep loading of images or a media scanned only
     */
    public static int	galleryOption = 2;
    /**
     * screen orientation, -1 leaves it unspecified
     */
    public static int screenOrientation = -1;

    /**
     * default image view height
     */
    public static int ivHeight = 800;
    /**
     * capacity size of thumbnail cache<br>
     * set this to the maximum number you want to store
     */
    public static int
    		MAX_CACHE = 48,
    		compressQuality = 90,
    		imageSize = 1280;

    /**
     * Each dialog is chosen by its ID, so any new ID must differ from the ones listed here.
     */
    public static final int
            ID_DIALOG_SETWALLPAPER = 1,
            ID_DIALOG_CALL_CROP = 2,
            ID_DIALOG_CALL_PLUGINVIEW = 6,
            ID_DIALOG_RETURNGALLERY = 7,
            ID_DIALOG_GETIMAGES = 8,
            ID_DIALOG_CALL_DIRVIEW = 10,
            ID_DIALOG_GET_DIR = 11,
            ID_DIALOG_UPDATE_DIR_IMAGES = 12,
            ID_DIALOG_ROTATE = 13,
            ID_DIALOG_FLIP = 14,
            ID_DIALOG_GREYSCALE = 15,
            ID_DIALOG_SAVEIMAGE = 16,
            ID_DIALOG_INVERT = 17,
            ID_DIALOG_RECYCLETHUMB = 18,
            ID_DIALOG_HISTOGRAMEQ = 19,
            ID_DIALOG_GAMMA = 20,
            ID_DIALOG_SATURATION = 21,
            ID_DIALOG_BINARIZE = 22;

    /**
     * Label used for the all-images entry.
     */
    public static final String	ALL_IMAGES = "All-Images";

	/**
	 * flag for the initial scan of the Default Folder, defaults to false
	 */
	public static boolean DIR_INIT_SCAN = false;

//******************************************
// GALLERY3D
	public static final String GALLERY3D_ACTION = "android.intent.action.ATTACH_DATA_SEC_LIMIT";
	/**
	 * Fully qualified class name paired with GALLERY3D_ACTION. Both must match the target
	 * component's text exactly.
	 */
	public static final String GALLERY3D = "com.sec.android.gallery3d.app.LockScreen";

//******************************************
// Omnii
    public static final String LOCKSCREEN = "Lockscreen";
    /**
     * File name for the saved lock screen image.
     */
    public static final String LOCKSCREEN_IMAGE = "LockScreen.png";
    /**
     * whether the wallpaper history should be stored
     */
    public static boolean doWallpaperHist = false;
    public static boolean doLockScreen = false;

    /**
     * Fixed file names, so a new save in the same directory replaces the earlier file.
     */
    public static final String
            CROP_WALLPAPER = "crop_wallpaper.png",
            CURRENT_WALLPAPER = "current_wallpaper.png",
            LAST_WALLPAPER = "last_wallpaper.png",
            PROCESSED_IMAGE = "processed_image.png";

//******************************************
// APP - URLS
    /**
     * web and store links of the app
     */
	public static final String	WW_URL_HOME = "http://www.appmaker.example/?page_id=175",
								WW_URL = "http://www.appmaker.example",
								WW_MRK = "market://search?q=Wallpaper Wizardrii",
								WW_PLG = "http://wallpaperwizardrii.appmaker.example/plugins/plugins.htm",
								WW_BLOG = "http://www.appmaker.example/?page_id=563",
    							WW_URL_ROLLBACK = "http://www.appmaker.example/?cat=186",
    							WW_PLAY_PRO = "market://search?q=com.ixvinor.wallpaperwizardriipro",
								WW_PLAY_APPS = "market://search?q=com.ixvinor",
    							PLAY_OMNII = "https://play.google.com/store/apps/details?id=com.ixvinor.omni",
    							PLAY_HOME_SWITCHER_MANAGER = "https://play.google.com/store/apps/details?id=com.twsitedapps.homemanager",
    							WALLPAPER_DIR = "WallpaperWizardrii";

    /**
     * DEFAULT_STRING_VALUE is a compile-time constant. This is why defaultDir and searchDir,
     * declared above it, get "none" rather than null.
     */
    public static final String	WALLPAPER_HISTORY_COUNT = "wallpaperHistoryCount",
								WALLPAPER_HISTORY_INTENT = "com.ixvinor.wallpaperwizardrii.action.HISTORY",
							    DEFAULT_STRING_VALUE = "none",
							    SHOW_FILENAME = "showFileNamesOff",
							    SHOW_ALL_IMAGES = "showAllImages",
							    HIGH_DEF = "highDef",
							    FULL_SCREEN = "fullScreen",
							    REQUEST_SCROLL = "com.ixvinor.wallpaperwizardrii.action.SET_SCROLL";
	/**
	 * The default history length is 10 and is read under WALLPAPER_HISTORY_COUNT.
	 */
	public static int wallpaperHistoryCount = 10;
    public static boolean highDef = true;
	public static boolean showAllImagesAsDir = false;

	/**
	 * Settings read by the screens of the other versions; AppPreferences.getPrefs stores them.
	 */
	public static boolean fullScreen = true;
	public static boolean noScrollOffLandscape = false;
	public static String defaultSetWallpaperOption = "Scroll";
	public static boolean displayPluginBtn = true;
	/**
	 * The old receiver starts the no-scroll service only while this is false; nothing sets it.
	 */
	public static boolean NOSCROLL_SERVICE = false;
}
