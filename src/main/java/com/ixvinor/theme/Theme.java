/*
 * Keeps app-wide theme state in one lazily created instance and supplies drawable tinting helpers.
 * getTheme maps a theme code stored in preferences to a platform style and sets the dark-theme and
 * dark-action-bar flags as it does so. The default-color and black/white helpers read those flags,
 * so their results follow whichever theme was resolved last. The static colorDrawable picks a
 * tinting strategy by drawable type, and DrawableHelper reaches it through tint(). Other methods
 * toggle fullscreen flags, restart a recorded activity and copy image preferences into
 * StaticConfig.
 */
package com.ixvinor.theme;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.ixvinor.platform.ApplicationExt;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;

public class Theme {
    private static final String DEBUG_TAG = "Theme";
    public static int IMAGE_SIZE_LARGE = 750;
    public static int IMAGE_SIZE_MEDIUM = 500;
    public static int IMAGE_SIZE_SMALL = 250;
    public static int IMAGE_SIZE_WRAP;
    private static Theme theme = null;
    /**
     * Written by getTheme and the error fallbacks; read by isThemeDark and every default-color
     * choice based on it.
     */
    private boolean themeDark = false;
    private boolean actionBarDark = false;
    private Activity currentActivity = null;
    /**
     * String codes as stored under the listAppTheme preference; each parses to a case in getTheme,
     * and THEME_HOLO_MATERIAL is the default when the preference is absent.
     */
    private static String THEME_HOLO = "0";
    private static String THEME_HOLO_LIGHT = "1";
    private static String THEME_HOLO_LIGHT_ACTIONBAR_DARK = "2";
    private static String THEME_HOLO_MATERIAL = "3";
    private static String THEME_HOLO_MATERIAL_LIGHT = "4";
    private static String THEME_HOLO_DEVICE_DEFAULT = "7";

    /**
     * Singleton implementation
     **/
    private Theme() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static Theme getInstance() {
        if (theme == null) {
            theme = new Theme();
        }
        return theme;

    }

    public int getThemeResourceID() {
        int resourceId;
        try {

            // Read through the application-wide context, so no activity is needed; an absent
            // preference yields code 3, which getTheme maps to Theme_Material.
            String themeCode = PreferenceManager
                    .getDefaultSharedPreferences(ApplicationExt.context).
                    getString("listAppTheme", THEME_HOLO_MATERIAL);
            resourceId = getTheme(Integer.valueOf(themeCode));
        } catch (Exception e) {
            Log.w(DEBUG_TAG, "Error getting current theme resource ID", e);
            themeDark = true;
            resourceId = android.R.style.Theme_Material;
        }

        return resourceId;
    }

     public void setTheme(Activity activity, SharedPreferences sharedPreferences) {
        try {

            // Same lookup as getThemeResourceID but through the caller's preferences object; the
            // theme is applied before the fullscreen flags are set.
            String theme = sharedPreferences.getString("listAppTheme", THEME_HOLO_MATERIAL);
            int themeCode = Integer.valueOf(theme);
             activity.setTheme(getTheme(themeCode));
             fullscreen(activity);

        } catch (Exception e) {
            Log.w(DEBUG_TAG, "Error setting theme", e);
             activity.setTheme(android.R.style.Theme_Material);
            themeDark = true;
        }

    }



    public void fullscreen(Activity activity) {
        //get fullscreen preference
        try {
            // Fullscreen is on unless the preference is explicitly false; each branch clears the
            // opposing flag before adding its own, so only one of the pair remains.
            if (PreferenceManager.getDefaultSharedPreferences(activity).
                    getBoolean("fullScreen", true)) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            }
        } catch (Exception e) {

            Log.w(DEBUG_TAG, "Error setting fullscreen options", e);
        }

    }

    /**
     * Records the activity that refreshTheme will later finish and relaunch; the reference is held
     * until it is replaced.
     */
    public void setActivityStartPreference(Activity activity) {
        this.currentActivity = activity;

    }

    public void refreshTheme(final Activity activity) {

        try {

            // Does nothing when no activity was recorded or it is already finishing. Otherwise the
            // recorded activity's class is loaded by name through the caller's class loader, the
            // recorded activity is finished, and a fresh instance of its type is started from the
            // caller.
            if (this.currentActivity != null && !this.currentActivity.isFinishing()) {
                ClassLoader classLoader = activity.getClassLoader();
                Class activityClass = classLoader.loadClass(this.currentActivity.getClass().getName());
                Intent intent = new Intent(activity, activityClass);
                this.currentActivity.finish();
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG,"Error restarting activity to set new theme",e);
        }

    }

    public boolean isThemeDark() {
        return themeDark;
    }

    public boolean isActionbarDark() {
        return actionBarDark;
    }

    public Drawable setDrawableColor(Context context, int resID) {
        Theme theme = getInstance();
        // The default icon color contrasts with the background: white when the last resolved theme
        // is dark, black otherwise.
        int defaultColor = (theme.isThemeDark()) ? Color.WHITE : Color.BLACK;
        return setDrawableColor(context, resID, defaultColor);
    }

    public Drawable setActionBarDrawableColor(Context context, int resID) {
        Theme theme = getInstance();
        // Keyed on the action-bar flag instead; for code 2 the theme is light, yet action-bar
        // icons come out white.
        int defaultColor = (theme.isActionbarDark()) ? Color.WHITE : Color.BLACK;
        return setDrawableColor(context, resID, defaultColor);
    }

    public Drawable setDrawableColor(Context context, @DrawableRes int resID, int color) {
        // A color of 0 makes tint() throw IllegalStateException; the order of withColor and
        // withDrawable does not matter, because tint() reads both fields.
        Drawable drawable = DrawableHelper.withContext(context)
                .withColor(color)
                .withDrawable(resID)
                .tint()
                .get();

        return drawable;
    }

    public Drawable setDrawableColorRes(Context context, @DrawableRes int resId, @ColorRes int color) {

        Drawable drawable = DrawableHelper.withContext(context)
                .withColorRes(color)
                .withDrawable(resId)
                .tint()
                .get();

        return drawable;
    }

    public int getDrawableColor(Drawable drawable) {

        // Stays 0 for a null drawable or for any type other than the two checked below.
        int defaultColor = 0;
        if (drawable instanceof ColorDrawable) {

            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            defaultColor = colorDrawable.getColor();

        } else if (drawable instanceof NinePatchDrawable) {

            NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) drawable;
            defaultColor = ninePatchDrawable.getPaint().getColor();
        }
        return defaultColor;

    }

    public int getContrastColorBlkWht(int color) {
        // Perceived brightness weights red, green and blue by 0.299, 0.587 and 0.114, scaled to
        // 0..1 and inverted into darkness a. Pure red gives 76.245 / 255 = 0.299, so a = 0.701 and
        // white is returned; yellow gives 225.93 / 255 = 0.886, so a = 0.114 and black is
        // returned.
        double a = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;

        // Alpha is ignored, and a value of exactly 0.5 counts as dark and picks white.
        return (a < 0.5f) ? Color.BLACK : Color.WHITE;

    }

    public int getContrastColorBlkWht() {
        return (isThemeDark()) ? Color.WHITE : Color.BLACK;
    }

    public int getThemeColorBlkWht() {
        return (isThemeDark()) ? Color.BLACK : Color.WHITE;
    }


    /**
     * Besides returning the style, each case except 7 sets both dark flags, so calling this only
     * for a lookup still changes later default colors.
     */
    public int getTheme(int themeCode) {
        int themeID;
        switch (themeCode) {
            case 0:
                themeID = android.R.style.Theme_Holo;
                themeDark = true;
                actionBarDark = true;
                break;
            case 1:
                themeID = android.R.style.Theme_Holo_Light;
                themeDark = false;
                actionBarDark = false;
                break;
            case 2:
                themeID = android.R.style.Theme_Holo_Light_DarkActionBar;
                themeDark = false;
                actionBarDark = true;
                break;
            case 3:
                themeID = android.R.style.Theme_Material;
                themeDark = true;
                actionBarDark = true;
                break;
            case 4:
                themeID = android.R.style.Theme_Material_Light;
                themeDark = false;
                actionBarDark = false;
                break;

            case 7:
                // keeps the current dark flags
                themeID = android.R.style.Theme_DeviceDefault;
                break;
            // Codes 5, 6 and any other unlisted value fall here and behave like code 3.
            default:
                themeID = android.R.style.Theme_Material;
                themeDark = true;
                actionBarDark = true;

        }
        return themeID;

    }


    /**
     * Set any drawable to any colorInt.
     * This method will handle most drawables, but
     * might not cover all cases.
     *
     * @param drawable The resource to set the color to
     * @param color    The colorInt to set to resource
     * @return Drawable set to specified colorInt
     */
    public static Drawable colorDrawable(Context context, Drawable drawable, @ColorInt int color) {
        // The VectorDrawable test is guarded by API level because that class exists only from
        // Lollipop. ColorDrawable and GradientDrawable are changed in place, so every holder of
        // that instance sees the new color. A BitmapDrawable is replaced by a new one that wraps a
        // tinted copy of its bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof VectorDrawable) {
            return colorVectorDrawable((VectorDrawable) drawable, color);

        } else if (drawable instanceof VectorDrawableCompat) {
            return colorVectorDrawableCompat((VectorDrawableCompat) drawable, color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(color);
            return drawable;
        } else if (drawable instanceof GradientDrawable) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            return drawable;
        } else if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return new BitmapDrawable(context.getResources(), colorBitmap(bitmap, color));
        } else {
            return colorUnknownDrawable(drawable, color);
        }
    }


    /**
     * Change a VectorDrawable to fill a certain colorInt
     *
     * @param vector        The vector drawable to be changed
     * @param color The colorInt to set
     * @return The VectorDrawable set to particular colorInt
     */

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static VectorDrawable colorVectorDrawable(@NonNull VectorDrawable vector, @ColorInt int color) {
        // Sets the filter on the passed instance itself and returns that same instance.
        vector.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return vector;
    }

    /**
     * Change a VectorDrawableCompat to fill a certain colorInt
     *
     * @param vector The vector drawable to be changed
     * @param color  The colorInt to set
     * @return The VectorDrawable set to particular colorInt
     */
    public static VectorDrawableCompat colorVectorDrawableCompat(@NonNull VectorDrawableCompat vector, @ColorInt int color) {
        vector.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return vector;
    }

    /**
     * Create a copy of a bitmap tinted to a specified colorInt
     *
     * @param bitmap        The bitmap to set color to
     * @param color The colorInt to set
     * @return The tinted bitmap
     */
    public static Bitmap colorBitmap(@NonNull Bitmap bitmap, int color) {

        // Same width, height and config as the source, so drawing it at 0,0 covers the copy
        // exactly; the source bitmap is left untouched.
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), bitmap.getConfig());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(tinted);

        // SRC_ATOP paints the color only where the source is not transparent, so the shape and the
        // alpha survive while the visible pixels take the new color.
        ColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        tinted.prepareToDraw();

        return tinted;
    }


    /**
     * A general method which colors the given drawable, wrapping it when it is a DrawableWrapperCompat.
     *
     * @param unknownDrawable The drawable to set the colorInt to
     * @param color           The colorInt to set
     * @return The colored drawable, or the original drawable if it could not be colored
     */
    public static Drawable colorUnknownDrawable(Drawable unknownDrawable, @ColorInt int color) {
        /*
         * Determine if the system is running on Marshmallow or if the imgView drawable
         * is instance of DrawableWrapper.
         */
        boolean isMarshmallowOrIsDrawableWrapper;

        // Both branches set the flag to true exactly when the drawable is a DrawableWrapperCompat,
        // so the API level has no effect on the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && unknownDrawable instanceof DrawableWrapperCompat) {
            isMarshmallowOrIsDrawableWrapper = true;
        } else isMarshmallowOrIsDrawableWrapper = unknownDrawable instanceof DrawableWrapperCompat;

        if (isMarshmallowOrIsDrawableWrapper) {
            return colorDrawableWrapped(unknownDrawable, color);
        } else {
            try {
                // Without a constant state no independent copy can be made; throwing sends control
                // to the catch, which returns the drawable untinted.
                if (unknownDrawable.getConstantState() == null) {
                    throw new IllegalStateException("Constant state is unavailable");
                }

                Drawable constantStateDrawable = unknownDrawable.getConstantState().newDrawable();
                // mutate() gives the new copy its own state, so the filter does not reach other
                // drawables built from the same resource.
                Drawable mutateDrawable = constantStateDrawable.mutate();
                mutateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                return mutateDrawable;
            } catch (Exception e) {

                return unknownDrawable;
            }
        }

    }

    public static Drawable colorDrawableWrapped(Drawable originalDrawable, int color) {
        // Tint and mode are set on the compat wrapper, and the method returns what
        // DrawableCompat.unwrap yields for it rather than the wrapper.
        Drawable wrappedDrawable = DrawableCompat.wrap(originalDrawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_ATOP);
        return DrawableCompat.unwrap(wrappedDrawable);
    }

    public static Drawable colorDrawableWrapped(Drawable originalDrawable, ColorStateList colorStateList) {
        Drawable wrappedDrawable = DrawableCompat.wrap(originalDrawable);
        // Same as the single-color overload, but the tint follows a ColorStateList, so it can
        // change with the drawable's state.
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_ATOP);
        return DrawableCompat.unwrap(wrappedDrawable);
    }

    public void setImageDefaults(Activity activity){

        // The stored size is a string; an absent entry gives 1280, and a non-numeric entry throws
        // NumberFormatException out of this method because nothing catches it.
        StaticConfig.imageSize = Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(activity).
                getString("listImageSize", Integer.toString(1280)));
        // The current StaticConfig value serves as the default, so an absent preference leaves it
        // unchanged.
        StaticConfig.inAppImageQuality = PreferenceManager
                .getDefaultSharedPreferences(activity).
                getString("listAppImageQuality", StaticConfig.inAppImageQuality);
    }
}
