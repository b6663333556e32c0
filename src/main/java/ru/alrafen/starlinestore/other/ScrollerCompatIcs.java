/*
 * Wraps Scroller.getCurrVelocity in a class marked for Ice Cream Sandwich, keeping that call apart
 * from code built for older API levels.
 */
package ru.alrafen.starlinestore.other;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

class ScrollerCompatIcs {

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
