/*
 * StateListDrawable that multiplies every state's drawable by one colour.
 */
package ru.alrafen.in.other;

import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;

/**
 * State list tinted with the shop colour. The tint is put again on every state change, so the
 * layer shown for the new state is tinted too.
 */
public class AlrafenStateListDrawable extends StateListDrawable {

    private final int color;

    public AlrafenStateListDrawable(int color) {
        super();
        this.color = color;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        // Applied after super has switched the current drawable, so the newly shown one gets the
        // filter.
        setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return changed;
    }

    @Override
    public boolean isStateful() {
        // Always true, so views keep sending state changes.
        return true;
    }
}
