/*
 * Volley error handler that only dismisses the web view's progress dialog if it is showing, so a
 * failed request does not leave the dialog open; the error itself is not reported.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WebViewErrorListener implements Response.ErrorListener {
    final DalrofenWebView webView;

    WebViewErrorListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (this.webView.progressDialog.isShowing()) {
            this.webView.progressDialog.dismiss();
        }
    }
}
