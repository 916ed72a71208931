/*
 * Builds a tinted drawable through chained calls on one instance. A drawable and a color are
 * stored first, in either order. tint() then passes them to Theme.colorDrawable and keeps the
 * result. The apply methods and get() hand that result to a view, an image view, a menu item or
 * the caller, and each of them throws if tint() has not run.
 */
package com.ixvinor.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class DrawableHelper {

    private Context mContext;

    private Drawable mDrawable;
    private int mColor;

    /**
     * Result of the last tint(); it stays null until tint() runs, and every consumer method checks
     * it.
     */
    private Drawable mWrappedDrawable;

    public DrawableHelper(Context mContext) {
        this.mContext = mContext;
    }

    public static DrawableHelper withContext(Context context){
        return new DrawableHelper(context);
    }

    public DrawableHelper withDrawable(@DrawableRes int drawable){
        mDrawable = ContextCompat.getDrawable(mContext, drawable);
        return this;
    }

    public DrawableHelper withDrawable(Drawable drawable){
        mDrawable = drawable;
        return this;
    }

    public DrawableHelper withColor(@ColorInt int color){
        mColor = color;
        return this;
    }

    public DrawableHelper withColorRes(@ColorRes int color){
        // Resolves the resource to a packed ARGB int at once, so a later withColor call overwrites
        // it and vice versa.
        mColor = ContextCompat.getColor(mContext, color);
        return this;
    }

    public DrawableHelper tint(){
        if(mDrawable == null){
            throw new NullPointerException("Drawable is null");
        }
        // Zero is the field's default, so an unset color is rejected; this also rejects an
        // explicit fully transparent color, whose int value is 0.
        if(mColor == 0){
            throw new IllegalStateException("Color is not valid");
        }
        mWrappedDrawable = Theme.colorDrawable(mContext, mDrawable, mColor);
        return this;
    }

    public void applyToBackground(@NonNull View view){
        if(mWrappedDrawable == null){
            throw new NullPointerException("Wrapped Drawable is null");
        }

        view.setBackground(mWrappedDrawable);
    }

    public void applyTo(@NonNull ImageView imageView){
        if(mWrappedDrawable == null){
            throw new NullPointerException("Wrapped Drawable is null");
        }

        imageView.setImageDrawable(mWrappedDrawable);
    }

    public void applyTo(@NonNull MenuItem item){
        if(mWrappedDrawable == null){
            throw new NullPointerException("Wrapped Drawable is null");
        }

        item.setIcon(mWrappedDrawable);
    }

    public Drawable get(){
        if(mWrappedDrawable == null){
            throw new NullPointerException("Wrapped Drawable is null");
        }

        return mWrappedDrawable;
    }

}
