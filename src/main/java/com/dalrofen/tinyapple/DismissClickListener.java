package com.dalrofen.tinyapple;

import android.view.View;

/**
 * Closes the web view's push dialog.
 */
class DismissClickListener implements View.OnClickListener {
    final DalrofenWebView webView;

    DismissClickListener(final DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        webView.pushDialog.dismiss();
    }
}
