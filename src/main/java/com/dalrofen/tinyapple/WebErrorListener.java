package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WebErrorListener implements Response.ErrorListener {
    final DalrofenWebView webView;

    WebErrorListener(final DalrofenWebView webView) {
        this.webView = webView;
    }

    /**
     * Errors are ignored with no feedback.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
