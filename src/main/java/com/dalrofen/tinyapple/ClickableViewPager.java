/*
 * Turns a single tap on the pager into a callback that carries the index of the page shown at that
 * moment. A GestureDetector receives the pager's touches through its touch listener and decides
 * when a tap counts.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ClickableViewPager extends ViewPager {
    private ItemClickListener itemClickListener;

    public ClickableViewPager(Context context) {
        super(context);
        initGestureDetector();
    }

    private void initGestureDetector() {
        GestureDetector gestureDetector = new GestureDetector(getContext(), new TapGestureListener());

        setOnTouchListener(new PagerTouchListener(this, gestureDetector));
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(getCurrentItem());
            }
            return true;
        }
    }
}
