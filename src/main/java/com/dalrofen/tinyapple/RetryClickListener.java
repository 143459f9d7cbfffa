package com.dalrofen.tinyapple;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final RouletteActivity activity;

    RetryClickListener(final RouletteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        activity.closeRoulette();
    }
}
