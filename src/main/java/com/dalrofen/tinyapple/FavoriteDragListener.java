/*
 * Lets the web view's favorite button be tapped or dragged, keeping each gesture's state in fields
 * on DalrofenWebView. A down event records the grab offset and the start point and clears
 * favorDragged. Move events shift the button once the finger is 40 px or more from the start on
 * either axis. The up event clamps the button inside the given bounds, then either treats the
 * gesture as a tap and calls setFavorite, or saves where the button was dropped.
 */
package com.dalrofen.tinyapple;

import android.view.MotionEvent;
import android.view.View;

class FavoriteDragListener implements View.OnTouchListener {
    final DalrofenWebView webView;
    /**
     * maxX, minY and maxY bound the button's x and y on release; the lower bound for x is fixed at
     * 0.
     */
    final int maxX;
    final int minY;
    final int maxY;

    FavoriteDragListener(DalrofenWebView wv, int maxX, int minY, int maxY) {
        this.webView = wv;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Grab offset from the button's current place, taken on every touch. Example: raw
                // 300 with the button at 250 gives 50.
                webView.favorOffsetX = event.getRawX() - webView.favoriteButton.getX();
                webView.favorOffsetY = event.getRawY() - webView.favoriteButton.getY();
                webView.touchDownX = event.getRawX();
                webView.touchDownY = event.getRawY();
                webView.favorDragged = false;
                break;

            case MotionEvent.ACTION_UP:
                int x = (int) webView.favoriteButton.getX();
                int y = (int) webView.favoriteButton.getY();

                if (x < 0) x = 0;
                else if (x > maxX) x = maxX;

                // A y above minY snaps to minY, so the button can't rest above minY when dragged
                // past the top.
                if (y < minY) y = minY;
                else if (y > maxY) y = maxY;

                webView.favoriteButton.setY(y);
                webView.favoriteButton.setX(x);
                webView.favoriteButton.setAlpha(0.7F);

                // A gesture that never crossed the 40 px threshold counts as a tap. A drag stores
                // the clamped position under "favor_po_x" and "favor_po_y".
                if (!webView.favorDragged) {
                    webView.setFavorite("");
                } else {
                    PrefsHelper.putInt(webView.activity.getApplicationContext(), "favor_po_x", x);
                    PrefsHelper.putInt(webView.activity.getApplicationContext(), "favor_po_y", y);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The button's position is the finger minus the grab offset, so the point that was
                // grabbed stays under the finger.
                int moveX = (int) (event.getRawX() - webView.favorOffsetX);
                int moveY = (int) (event.getRawY() - webView.favorOffsetY);

                int distX = (int) (event.getRawX() - webView.touchDownX);
                int distY = (int) (event.getRawY() - webView.touchDownY);

                // Each move is checked against the touch-down point. Example: down at (300, 500),
                // then a move to (330, 535), is under 40 on both axes, so the button stays put; a
                // move to (345, 500) is 45 on x and starts the drag.
                if (Math.abs(distX) >= 40 || Math.abs(distY) >= 40) {
                    webView.favorDragged = true;
                    webView.favoriteButton.setAlpha(1.0F);
                    webView.favoriteButton.setX(moveX);
                    webView.favoriteButton.setY(moveY);
                }
                break;
        }
        // Every event is consumed, so the button's own onTouchEvent never receives these touches.
        return true;
    }
}
