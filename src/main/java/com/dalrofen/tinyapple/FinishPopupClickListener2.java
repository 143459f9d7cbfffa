package com.dalrofen.tinyapple;

import android.view.View;

/**
 * Quit button of a popup page: the finish popup quits the app, any other popup only closes,
 * neither saving "not today".
 */
class FinishPopupClickListener2 implements View.OnClickListener {
    final DalrofenWebView webView;

    FinishPopupClickListener2(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        if (webView.homeUrl.contains("/API5.5/app_finish_popup.php")) {
            webView.finishApp();
        } else {
            webView.closeWebviewActivity();
        }
    }
}
