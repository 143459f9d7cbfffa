/*
 * Proceed button of the SSL error dialog. handler.proceed() lets the WebView continue the load
 * despite the certificate error, and then the owner's alert dialog is dismissed.
 */
package com.dalrofen.tinyapple;

import android.view.View;
import android.webkit.SslErrorHandler;

class SslProceedClickListener implements View.OnClickListener {
    final SslErrorHandler handler;
    final DalrofenWebView.WebClient dialogHolder;

    SslProceedClickListener(DalrofenWebView.WebClient dialogHolder, SslErrorHandler handler) {
        this.dialogHolder = dialogHolder;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.proceed();
        dialogHolder.owner.alertDialog.dismiss();
    }
}
