/*
 * Makes programmatic scrolls run for a scaled time: setScrollFactor stores a multiplier that
 * startScroll applies to each requested duration before passing it to the base Scroller, and the
 * default factor of 1.0 leaves durations unchanged.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class AdjustableScroller extends Scroller {
    private double scrollFactor = 1.0;

    public AdjustableScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollFactor(double scrollFactor) {
        this.scrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // For example, 250 ms with a factor of 2.0 gives 500 ms and a factor of 0.5 gives 125; the
        // int cast drops any fraction.
        int newDuration = (int)(duration * scrollFactor);
        super.startScroll(startX, startY, dx, dy, newDuration);
    }

}
