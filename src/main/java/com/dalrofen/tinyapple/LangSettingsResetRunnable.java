/*
 * Passes -1 to the activity's adapter, a position no row has, so after it runs no language row
 * stays selected.
 */
package com.dalrofen.tinyapple;

/**
 * Clears the highlighted language row.
 */
class LangSettingsResetRunnable implements Runnable {
    final LangSettingsActivity activity;

    LangSettingsResetRunnable(LangSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.setSelectedPosition(-1);
    }
}
