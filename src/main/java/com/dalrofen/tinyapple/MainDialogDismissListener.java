package com.dalrofen.tinyapple;

import android.content.DialogInterface;

/**
 * Service-ended notice: closes the dialog, then finishes the main activity.
 */
class MainDialogDismissListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainDialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
