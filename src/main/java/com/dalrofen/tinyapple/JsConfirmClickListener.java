/*
 * Button handler for a web page's JavaScript dialog. It confirms the pending JsResult so the
 * page's script continues, then dismisses the extra dialog held by the chrome client's web view.
 */
package com.dalrofen.tinyapple;

import android.view.View;
import android.webkit.JsResult;

class JsConfirmClickListener implements View.OnClickListener {
    final DalrofenChromeClient dialogController;
    final JsResult result;

    JsConfirmClickListener(DalrofenChromeClient dialogController, JsResult result) {
        this.dialogController = dialogController;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        result.confirm();
        dialogController.webView.extraDialog.dismiss();
    }
}
