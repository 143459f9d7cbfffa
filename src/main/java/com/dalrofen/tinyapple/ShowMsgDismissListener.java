package com.dalrofen.tinyapple;

import android.view.View;

/**
 * Closes the message dialog and its activity without opening anything.
 */
class ShowMsgDismissListener implements View.OnClickListener {
    final ShowMSGActivity activity;

    ShowMsgDismissListener(ShowMSGActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.messageDialog.dismiss();
        activity.finish();
    }
}
