/*
 * Turns fling gestures on a view into one of four directions. Touches go to a GestureDetector,
 * whose fling callback computes the angle from the start point to the end point and maps it to up,
 * down, left or right before calling onSwipe.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    public double computeAngle(float x1, float y1, float x2, float y2) {
        // The y difference is y1 - y2 because screen y grows downward, which makes up positive.
        // Adding 360 degrees in total and then taking mod 360 maps atan2's range onto [0, 360).
        // For example, start (0,100) and end (0,0) give atan2(100, 0), which is 90 degrees and is
        // returned as 90, meaning up.
        double angle = (Math.atan2(y1 - y2, x2 - x1) + Math.PI) * 180.0 / Math.PI + 180.0;
        return angle % 360.0f;
    }

    public boolean onSwipe(SwipeDirection direction) {
        throw null;
    }

    public SwipeDirection getDirection(float x1, float y1, float x2, float y2) {
        return SwipeDirection.fromAngle(computeAngle(x1, y1, x2, y2));
    }

    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public enum SwipeDirection {
        up,
        down,
        left,
        right;

        public static SwipeDirection fromAngle(double angle) {
            // The ranges are half-open: up is [45, 135), right is [0, 45) and [315, 360), down is
            // [225, 315), and the rest, [135, 225), is left.
            if (isInRange(angle, 45.0f, 135.0f)) {
                return SwipeDirection.up;
            } else if (isInRange(angle, 0.0f, 45.0f) || isInRange(angle, 315.0f, 360.0f)) {
                return SwipeDirection.right;
            } else if (isInRange(angle, 225.0f, 315.0f)) {
                return SwipeDirection.down;
            } else {
                return SwipeDirection.left;
            }
        }

        private static boolean isInRange(double angle, float init, float end) {
            return angle >= (double) init && angle < (double) end;
        }
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float x1 = e1.getX();
            float y1 = e1.getY();

            float x2 = e2.getX();
            float y2 = e2.getY();

            SwipeDirection direction = getDirection(x1, y1, x2, y2);
            return onSwipe(direction);
        }
    }

}
