/*
 * A click handler that calls the activity's openStore() and then dismisses the update dialog.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class MainRetryClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainRetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openStore();
        activity.updateDialog.dismiss();
    }
}
