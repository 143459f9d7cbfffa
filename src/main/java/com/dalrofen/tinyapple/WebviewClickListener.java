/*
 * Click handler that closes the web view activity through finishWithAnimation, so any view it is
 * attached to acts as a close button.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class WebviewClickListener implements View.OnClickListener {
    final WebviewActivity activity;

    WebviewClickListener(WebviewActivity webviewActivity) {
        this.activity = webviewActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finishWithAnimation();
    }
}
