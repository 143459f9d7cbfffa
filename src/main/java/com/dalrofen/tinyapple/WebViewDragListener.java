package com.dalrofen.tinyapple;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Drag handler for the expandable panel; always returns true, so it takes every touch.
 */
class WebViewDragListener implements View.OnTouchListener {

    final DalrofenWebView view;
    final RelativeLayout layout;

    WebViewDragListener(DalrofenWebView v, RelativeLayout l) {
        view = v;
        layout = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The drag origin is recorded only on the first press after noSelectedItem is set,
                // so later presses reuse the same start.
                if (view.noSelectedItem) {
                    view.startOffset = event.getRawY();
                    view.noSelectedItem = false;
                }
                if (view.guideText != null) { view.fadeOutGuide(); }
                // Set on press so that ACTION_MOVE only follows a drag that began here.
                view.favoriteDragging = true;
                break;
            case MotionEvent.ACTION_UP:
                view.favoriteDragging = false;
                layout.setAlpha(.5f);
                float y = view.expanderLayout.getY();
                // A drop more than 150 px below bottomY asks to remove the tab instead of
                // snapping.
                if (AppConstants.DRAG_TO_REMOVE_TAB && view.favoriteReady && y - 150 > view.bottomY) { view.showRemoveTabDialog(); }
                else {
                    // Snap to whichever end of the drag range is nearer
                    if (view.scrollLimit + ((view.bottomY - view.scrollLimit) / 2) > y) { view.offsetY = view.scrollLimit; }
                    else { view.offsetY =  view.bottomY; }

                    // The favorite button only toggles when it sits within 50 px of the upper
                    // limit.
                    if (view.favoriteEnabled && view.scrollLimit <= view.favoriteButton.getY() + 50) {
                        if (view.offsetY == view.scrollLimit) { view.favoriteButton.setVisibility(View.GONE); }
                        else if (view.offsetY == view.bottomY && !view.productJson.equals("") && !view.favoriteHidden) { view.favoriteButton.setVisibility(View.VISIBLE); }
                    }
                    view.animateExpanderMove(view.offsetY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (view.favoriteDragging) {
                    view.expanderBody.setAlpha(1.f);
                    layout.setAlpha(1.f);
                    // Finger travel is added to bottomY, so the panel follows the finger from its
                    // resting position.
                    float newOffset = (int)event.getRawY() - view.startOffset + view.bottomY;
                    float newUpLimit = view.scrollLimit - PushUtils.dpToPx(view.activity, 20);
                    // Range is clamped: never below bottomY, and up to 20 dp above scrollLimit,
                    // with offsetY recorded as scrollLimit there.
                    if (newOffset >= view.bottomY) { view.offsetY = view.bottomY; }
                    else if (newOffset <= newUpLimit) {
                        newOffset = newUpLimit;
                        view.offsetY = view.scrollLimit;
                    }
                    else { view.offsetY = newOffset; }
                    if (view.favoriteEnabled && newOffset <= view.favoriteButton.getY() && view.scrollLimit <= view.favoriteButton.getY() + 50) {
                        view.favoriteButton.setVisibility(View.GONE);
                    }
                    view.expanderLayout.setY(newOffset);
                }
                break;
        }
        return true;
    }
}
