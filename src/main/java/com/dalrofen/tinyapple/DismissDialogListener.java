/*
 * Closes the main activity's message dialog, whatever view was clicked.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final MainActivity activity;

    DismissDialogListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.messageDialog.dismiss();
    }
}
