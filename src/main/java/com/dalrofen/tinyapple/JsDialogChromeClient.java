package com.dalrofen.tinyapple;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class JsDialogChromeClient extends WebChromeClient {

    final DalrofenWebView webView;

    JsDialogChromeClient(DalrofenWebView webView) {
        this.webView = webView;
    }

    /**
     * Returning true tells the WebView the dialog was handled, so no platform dialog appears.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Alerts are acknowledged at once without showing the message.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               JsResult result) {
        // Every JavaScript confirm resolves as cancelled, so page script sees false.
        result.cancel();
        return true;
    }
}
