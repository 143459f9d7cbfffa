/*
 * ViewPager turned on its side so pages move vertically. Touch events are mirrored across the
 * diagonal before the horizontal ViewPager logic sees them, and the page transformer cancels the
 * built-in sideways slide and replaces it with vertical movement plus a fade and shrink. While
 * customFling is false, onTouchEvent sends touches only to a GestureDetector whose fling listener
 * moves one page up or down. init also swaps ViewPager's private scroller for an
 * AdjustableScroller by reflection, so setScrollDurationFactor can tune the animation speed.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class VerticalViewPager extends ViewPager {

    /**
     * Created in init and fed every touch while customFling is false.
     */
    private GestureDetector gestureDetector;
    /**
     * Installed into ViewPager's private scroller field by init; if that reflection fails it stays
     * null.
     */
    private AdjustableScroller scroller=null;
    /**
     * Private and never reassigned, so it is always false: onTouchEvent always uses the gesture
     * detector, and init always skips its field tweaks.
     */
    private boolean customFling=false;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Swaps x and y, scaling each to the other axis, and edits the event in place. On a 1080x1920
     * view, (108, 1440) becomes (810, 192), and a second call restores (108, 1440).
     */
    private MotionEvent swapCoordinates(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        event.setLocation((event.getY() / height) * width, (event.getX() / width) * height);
        return event;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reports no sideways scrolling, since the pager moves only vertically.
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // The parent's horizontal check is answered in swapped coordinates, so it gives the
        // vertical result.
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent decides interception in swapped coordinates, treating a vertical drag as the
        // horizontal swipe it expects.
        MotionEvent intercepted = swapCoordinates(ev);
        boolean result = super.onInterceptTouchEvent(intercepted);
        // Swaps back because the same event object goes on to child views, which need the real
        // coordinates.
        swapCoordinates(ev);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(customFling) {
            MotionEvent intercepted = swapCoordinates(ev);
            return super.onTouchEvent(intercepted);
        }
        else
        {
            // Returning true keeps the whole gesture stream coming, so the detector sees the later
            // moves and the lift that make up a fling.
            gestureDetector.onTouchEvent(ev);
            return true;
        }
    }

    /**
     * position is 0 for the page in view, negative above and positive below; pages beyond one step
     * away are hidden.
     */
    private class VerticalPageTransformer implements ViewPager.PageTransformer{
        @Override
        public void transformPage(View view, float position) {

            if (position < -1) {
                view.setAlpha(0);

            } else if (position <= 0) {
                view.setAlpha(1);
                // translationX cancels the pager's own sideways offset, and translationY moves the
                // page vertically instead: at -0.5 a page shifts right by half its width and up by
                // half its height.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(view.getHeight() * position);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) {
                // The next page stays in place, fading and scaling from 1 toward 0.65; at position
                // 0.5 alpha is 0.5 and scale is 0.5*0.35+0.65 = 0.825.
                view.setAlpha(1 - position);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(0);
                float scaleFactor =
                        (1-Math.abs(position))*(1-.65f) + .65f;
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else if (position > 1) {
                view.setAlpha(0);
            }
        }
    }

    private void init() {
        // The true flag draws pages in reverse order, so the page leaving upward is drawn above
        // the shrinking one below.
        setPageTransformer(true, new VerticalPageTransformer());
        // Turns off the edge glow, which would otherwise appear on the swapped axis.
        setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

        gestureDetector = new GestureDetector(getContext(), new FlingListener());
        try {
            // Replaces ViewPager's private scroller with an AdjustableScroller that uses the same
            // static interpolator; any failure is ignored and leaves the default scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new AdjustableScroller(getContext(),
                        (Interpolator) interpolator.get(null));
            mScroller.set(this, scroller);

        } catch (Exception e) {}

        //Now tweak
        if(customFling) {
            // Each block scales one private field of the parent class by reflection, lowering the
            // fling distance, minimum velocity and touch slop and raising the maximum velocity; a
            // missing field only prints a stack trace.
            try {
                Field field = this.getClass().getSuperclass().getDeclaredField("mFlingDistance");
                field.setAccessible(true);
                int value = field.getInt(this);
                field.setInt(this, value / 40);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                Field field = this.getClass().getSuperclass().getDeclaredField("mMinimumVelocity");
                field.setAccessible(true);
                int value = field.getInt(this);
                field.setInt(this, value / 25);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                Field field = this.getClass().getSuperclass().getDeclaredField("mMaximumVelocity");
                field.setAccessible(true);
                int value = field.getInt(this);
                field.setInt(this, value * 10);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                Field field = this.getClass().getSuperclass().getDeclaredField("mTouchSlop");
                field.setAccessible(true);
                int value = field.getInt(this);
                field.setInt(this, value / 10);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                Field field = this.getClass().getSuperclass().getDeclaredField("minYXRatioForIntercept");
                field.setAccessible(true);
                float value = field.getFloat(this);
                field.setFloat(this, value * 8);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            try {
                Field field = this.getClass().getSuperclass().getDeclaredField("minYXRatioForTouch");
                field.setAccessible(true);
                int value = field.getInt(this);
                field.setInt(this, value * 4);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    // When the user flings, the fling listener decides if it was an up or a down
    // fling and sets the viewpager's current item
    class FlingListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                int curIndex;
                // An upward fling must cover more than 120 px and exceed 200 in vertical speed:
                // going from y=800 to y=600 at -1500 advances one page.
                if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {
                    // Fling Up
                    curIndex = getCurrentItem();
                    // At the last page an upward fling is still consumed but does nothing.
                    if(curIndex!=getAdapter().getCount()-1)setCurrentItem(curIndex+1,true);
                    return true;
                } else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) {
                    // Fling Down
                    curIndex = getCurrentItem();
                    // At the first page a downward fling is consumed without moving.
                    if(curIndex!=0)setCurrentItem(curIndex-1,true);
                    return true;
                }
            } catch (Exception e) {
                // Any exception, such as from a missing adapter, is printed, and the fling is
                // reported as unhandled.
                e.printStackTrace();
            }

            return false;
        }
    }
    /**
     * Only takes effect once init has installed the scroller.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        scroller.setScrollFactor(scrollFactor);
    }
}
