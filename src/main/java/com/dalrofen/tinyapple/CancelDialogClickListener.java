/*
 * Cancel button of the page's confirm dialog: it answers the pending JavaScript result with
 * cancel, then dismisses the extra dialog held by the host's web view.
 */
package com.dalrofen.tinyapple;

import android.view.View;
import android.webkit.JsResult;

//confirm 확인창 처리 : 취소버튼 클릭 이벤트
class CancelDialogClickListener implements View.OnClickListener {
    final DalrofenChromeClient host;
    final JsResult result;

    CancelDialogClickListener(DalrofenChromeClient host, JsResult result) {
        this.host = host;
        this.result = result;
    }

    @Override
    public void onClick(View v) {
        result.cancel();
        host.webView.extraDialog.dismiss();
    }
}
