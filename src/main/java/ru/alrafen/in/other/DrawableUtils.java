/*
 * Helper that loads a drawable resource and applies a colour filter with the given Porter-Duff
 * mode.
 */
package ru.alrafen.in.other;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    /**
     * The drawable of the resource with a colour filter. It is mutated first, so the same
     * resource can be tinted with different colours at once.
     */
    public static Drawable getFilteredDrawable(int drawableRes, int color, PorterDuff.Mode mode, Context ctx) {
        Drawable drawable = ctx.getResources().getDrawable(drawableRes).mutate();
        // The mode decides how color combines with the drawable's pixels; the filter stays until
        // changed.
        drawable.setColorFilter(color, mode);
        return drawable;
    }
}
