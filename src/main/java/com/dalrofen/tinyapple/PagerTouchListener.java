package com.dalrofen.tinyapple;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds the pager's touches to its tap detector and leaves them to the pager for swiping.
 */
class PagerTouchListener implements View.OnTouchListener {
    final ClickableViewPager pager;
    final GestureDetector gestureDetector;

    PagerTouchListener(ClickableViewPager pager, GestureDetector gestureDetector) {
        this.pager = pager;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }
}
