package com.dalrofen.tinyapple;

/**
 * On a request error the only action is closing the progress dialog.
 */
class WebViewDismissErrorListener
    implements c.a.b.s.a_2
{

    final DalrofenWebView webView;

    WebViewDismissErrorListener(DalrofenWebView byappswebview)
    {
        super();
        webView = byappswebview;
    }

    public void a(c.a.b.x error)
    {
        if (webView.progressDialog.isShowing())
        {
            webView.progressDialog.dismiss();
        }
    }
}
