/*
 * On tap, dismisses the roulette activity's dialog and then moves on to the login screen through
 * openLogin, in that order.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class RouletteDismissClickListener implements View.OnClickListener {
    final RouletteActivity activity;

    RouletteDismissClickListener(RouletteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        activity.openLogin();
    }
}
