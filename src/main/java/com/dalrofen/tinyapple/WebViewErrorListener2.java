/*
 * Volley error callback for a web view request that ignores failures: onErrorResponse is empty, so
 * errors change nothing.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WebViewErrorListener2 implements Response.ErrorListener { //error : 오류처리
    final DalrofenWebView webView;

    WebViewErrorListener2(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
