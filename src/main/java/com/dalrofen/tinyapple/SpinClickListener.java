/*
 * Starts a user spin of the roulette wheel and disables the spin button so a second tap cannot
 * start another spin.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class SpinClickListener implements View.OnClickListener {

    final RouletteActivity activity;

    SpinClickListener(RouletteActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        RouletteActivity.spinWheel(activity, true);
        activity.spinButton.setEnabled(false);
    }
}
