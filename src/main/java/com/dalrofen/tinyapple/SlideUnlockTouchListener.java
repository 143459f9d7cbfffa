/*
 * Lets the lock screen's handle be dragged sideways and acts on where it is let go. Position and
 * drag state live on the LockScreenActivity. ACTION_DOWN records the start x, and ACTION_MOVE
 * makes the handle follow the finger. ACTION_UP or ACTION_CANCEL tests the handle against the
 * unlock button, then the apps button.
 */
package com.dalrofen.tinyapple;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag handle of the lock screen: dropped on the unlock button it unlocks, dropped on the apps
 * button it opens the app, elsewhere it springs back to the centre.
 */
class SlideUnlockTouchListener implements View.OnTouchListener {
    final LockScreenActivity activity;

    SlideUnlockTouchListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the horizontal axis counts: the result is true when the handle's centre lies within the
     * target's span. For example, a target at x 100 that is 80 wide and a handle at 150 that is 40
     * wide give a centre of 170, which is inside 100..180.
     */
    private static boolean isOver(View target, View handle) {
        int[] t = new int[2];
        int[] h = new int[2];
        target.getLocationOnScreen(t);
        handle.getLocationOnScreen(h);
        float handleCenter = h[0] + handle.getWidth() / 2f;
        return handleCenter >= t[0] && handleCenter <= t[0] + target.getWidth();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activity.touchStartX = event.getRawX();
                activity.dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activity.dragging) {
                    // The handle's rest position plus the finger's travel since ACTION_DOWN,
                    // clamped so the handle stays fully on screen.
                    float x = activity.centerX - activity.touchOffset + event.getRawX() - activity.touchStartX;
                    v.setX(Math.max(0, Math.min(activity.screenWidth - v.getWidth(), x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activity.dragging = false;
                // Unlock is tested first, so a handle lying over both buttons unlocks.
                if (isOver(activity.unlockButton, v)) {
                    activity.unlocked = true;
                    activity.finish();
                } else if (isOver(activity.appsButton, v)) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    v.animate().x(activity.centerX - activity.touchOffset).setDuration(200).start();
                }
                return true;
        }
        // Other touch actions are left unhandled.
        return false;
    }
}
