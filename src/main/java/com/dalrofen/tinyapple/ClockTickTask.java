package com.dalrofen.tinyapple;

import java.util.TimerTask;

class ClockTickTask extends TimerTask {

    final LockScreenActivity activity;

    ClockTickTask(LockScreenActivity activity) {
        this.activity = activity;
    }

    /**
     * TimerTask runs on the Timer thread, so the view update is posted to the handler.
     */
    @Override
    public void run() {
        activity.handler.post(new ClockUpdateTask(this));
    }
}
