package com.dalrofen.tinyapple;

import android.os.Build;
import android.view.View;

/**
 * Close button of the overlay window: the window's page closes itself, which reaches
 * DalrofenChromeClient.onCloseWindow.
 */
class NavClickListener implements View.OnClickListener {
    final DalrofenChromeClient owner;

    NavClickListener(DalrofenChromeClient owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            owner.webView.overlayWebView.loadUrl("javascript:self.close();");
        } else {
            owner.webView.activity.runOnUiThread(new CloseWindowTask(this));
        }
    }
}
