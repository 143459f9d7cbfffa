package com.dalrofen.tinyapple;

import android.view.View;

/**
 * "Remove the action tab?" answered yes: the panel is closed.
 */
class RemoveTabConfirmListener implements View.OnClickListener {
    final DalrofenWebView webView;

    RemoveTabConfirmListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        webView.alertDialog.dismiss();
        webView.hideExpander();
    }
}
