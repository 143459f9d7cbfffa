/*
 * Handles a failed Volley request for the web view by doing nothing; the error is dropped.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WebViewEmptyCallback implements Response.ErrorListener
{
    final DalrofenWebView webView;

    WebViewEmptyCallback(DalrofenWebView dalrofenWebView)
    {
        webView = dalrofenWebView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
