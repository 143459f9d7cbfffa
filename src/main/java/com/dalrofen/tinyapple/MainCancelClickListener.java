/*
 * A click handler that clears the web view's finishPopupShown flag and then closes the update
 * dialog.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class MainCancelClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainCancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.finishPopupShown = false;
        activity.updateDialog.dismiss();
    }
}
