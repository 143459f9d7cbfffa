/*
 * Click listener that passes the clicked view's tag, as a string, together with its fixed position
 * to the web view's runTabAction.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class WebViewClickListener implements View.OnClickListener {
    final int position;
    final DalrofenWebView webView;
    WebViewClickListener(final DalrofenWebView _webView, final int _position) {
        webView = _webView;
        position = _position;
    }
    public void onClick(View v) {
        webView.runTabAction(v.getTag().toString(), position);
    }
}
