package com.dalrofen.tinyapple;

import android.view.View;

/**
 * Closes the alert dialog and clears finishPopupShown so later code treats the dialog as closed by the
 * user.
 */
class WebViewDismissClickListener
    implements android.view.View.OnClickListener
{

    final DalrofenWebView webView;

    WebViewDismissClickListener(DalrofenWebView byappswebview)
    {
        super();
        webView = byappswebview;
    }

    public void onClick(View view)
    {
        webView.finishPopupShown = false;
        webView.alertDialog.dismiss();
    }
}
