package com.dalrofen.tinyapple;

import android.view.View;

/**
 * "Remove the action tab?" answered no: the panel snaps back to its closed position.
 */
class RemoveTabCancelListener implements View.OnClickListener {
    final DalrofenWebView webView;

    RemoveTabCancelListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        webView.alertDialog.dismiss();
        webView.animateExpanderMove(webView.bottomY);
    }
}
