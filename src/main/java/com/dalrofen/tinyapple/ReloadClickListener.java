/*
 * On click, reopens the login page with the "reload" argument and then dismisses the web view's
 * alert dialog.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final DalrofenWebView webView;

    ReloadClickListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        webView.openLoginPage("reload");
        webView.alertDialog.dismiss();
    }
}
