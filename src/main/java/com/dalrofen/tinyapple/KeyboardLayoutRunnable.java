package com.dalrofen.tinyapple;

import android.graphics.Rect;

/**
 * Works out the panel's vertical bounds once layout has run, then moves it into place.
 */
class KeyboardLayoutRunnable implements Runnable {

    final DalrofenWebView view;
    final int offsetTop, offsetBottom;
    final String mode;

    KeyboardLayoutRunnable(DalrofenWebView v, int top, int bottom, String m) {
        view = v;
        offsetTop = top;
        offsetBottom = bottom;
        mode = m;
    }

    @Override
    public void run() {
        view.bottomY = view.expanderBody.getHeight() - offsetTop - offsetBottom;
        // Fall back to the visible display frame when the layout height is not usable yet
        if (view.bottomY < 200) {
            Rect bottomRect = new Rect();
            view.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(bottomRect);
            view.bottomY = bottomRect.bottom - offsetBottom - PushUtils.dpToPx(view.activity, 24);
        }
        // The upper limit sits (expanderHeight - 40) dp above bottomY.
        view.scrollLimit = view.bottomY - PushUtils.dpToPx(view.activity, (float) (view.expanderHeight - 40));
        // A non-empty mode opens the panel at scrollLimit; an empty mode rests it at bottomY and
        // rebuilds the favorite button.
        if (!mode.equals("")) { view.startOffset = view.bottomY + PushUtils.dpToPx(view.activity, 39); }
        float newY = mode.equals("") ? view.bottomY : view.scrollLimit;
        view.animateExpanderMove(newY);
        if (view.favoriteEnabled) {
            if (mode.equals("")) {
                view.removeFavoriteButton();
                view.addFavoriteButton();
            }
        }
    }
}
