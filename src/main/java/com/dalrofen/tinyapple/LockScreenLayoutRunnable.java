package com.dalrofen.tinyapple;

/**
 * Runs after layout: puts the drag handle at the centre of the screen.
 */
class LockScreenLayoutRunnable implements Runnable {
    final LockScreenActivity activity;

    LockScreenLayoutRunnable(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.touchOffset = activity.dragButton.getWidth() / 2f;
        activity.dragButton.setX(activity.centerX - activity.touchOffset);
    }
}
