/*
 * On a successful Volley string response, clears the web view's apiLoading flag, then passes the
 * body to handleApiResponse.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

class WebViewLoadCallback implements Response.Listener<String>
{
    final DalrofenWebView webView;

    WebViewLoadCallback(DalrofenWebView dalrofenWebView)
    {
        webView = dalrofenWebView;
    }

    public void onResponse(String response)
    {
        // Cleared before handling, so handleApiResponse already sees loading as finished.
        webView.apiLoading = false;
        webView.handleApiResponse(response);
    }
}
