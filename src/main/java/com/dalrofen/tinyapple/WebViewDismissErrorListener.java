/*
 * Request failure handler for the web view that only closes its progress dialog when it is
 * showing; the error itself is not shown.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WebViewDismissErrorListener
    implements Response.ErrorListener
{

    final DalrofenWebView webView;

    WebViewDismissErrorListener(DalrofenWebView byappswebview)
    {
        super();
        webView = byappswebview;
    }

    public void onErrorResponse(VolleyError error)
    {
        if (webView.progressDialog.isShowing())
        {
            webView.progressDialog.dismiss();
        }
    }
}
