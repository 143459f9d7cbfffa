/*
 * Cancel listener that dismisses the dialog reporting the cancel; it keeps the
 * DalrofenChromeClient passed to its constructor.
 */
package com.dalrofen.tinyapple;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final DalrofenChromeClient dalrofenChromeClient;

    DialogCancelListener(DalrofenChromeClient dalrofenChromeClient) {
        this.dalrofenChromeClient = dalrofenChromeClient;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
