/*
 * Cancel button of the SSL error dialog. handler.cancel() stops the WebView load that hit the
 * certificate error, and then the owner's alert dialog is dismissed.
 */
package com.dalrofen.tinyapple;

import android.view.View;
import android.webkit.SslErrorHandler;

class SslCancelClickListener implements View.OnClickListener {
    final SslErrorHandler handler;
    final DalrofenWebView.WebClient dialogHolder;

    SslCancelClickListener(DalrofenWebView.WebClient dialogHolder, SslErrorHandler handler) {
        this.dialogHolder = dialogHolder;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.cancel();
        dialogHolder.owner.alertDialog.dismiss();
    }
}
