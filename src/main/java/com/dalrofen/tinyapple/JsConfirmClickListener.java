package com.dalrofen.tinyapple;

import android.view.View;
import android.webkit.JsResult;

/**
 * Confirms the page's JS dialog before dismissing, so the page's pending call gets its answer.
 */
class JsConfirmClickListener implements View.OnClickListener {
    final DialogHost dialogController;
    final JsResult result;

    JsConfirmClickListener(DialogHost dialogController, JsResult result) {
        this.dialogController = dialogController;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        result.confirm();
        dialogController.webView.extraDialog.dismiss();
    }
}
