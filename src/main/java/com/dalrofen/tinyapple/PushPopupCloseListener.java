/*
 * Click handler that closes the push popup by calling closePopup on its activity.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class PushPopupCloseListener implements View.OnClickListener {
    final PushPopupActivity activity;

    PushPopupCloseListener(PushPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closePopup();
    }
}
