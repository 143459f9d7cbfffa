/*
 * A click handler that closes the update dialog and then finishes MainActivity, in that order.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class MainExitClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainExitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateDialog.dismiss();
        activity.finish();
    }
}
