/*
 * A click handler that finishes MainActivity and then dismisses its dialog. finish() only requests
 * the close, so the dismiss still runs afterwards.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class MainFinishClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainFinishClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        activity.updateDialog.dismiss();
    }
}
