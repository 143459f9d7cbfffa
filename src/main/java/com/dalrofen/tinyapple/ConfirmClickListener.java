package com.dalrofen.tinyapple;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final NoticeActivity activity;

    ConfirmClickListener(NoticeActivity activity) {
        this.activity = activity;
    }

    /**
     * Delegates confirm-and-close to NoticeActivity.
     */
    @Override
    public void onClick(View view) {
        activity.confirmAndClose();
    }
}
