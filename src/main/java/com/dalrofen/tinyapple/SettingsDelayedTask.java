/*
 * A Runnable that sets the settings adapter's selected position to -1 when run.
 */
package com.dalrofen.tinyapple;

class SettingsDelayedTask implements Runnable {
    final SettingsActivity activity;

    SettingsDelayedTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.setSelectedPosition(-1);
    }
}
