/*
 * Handles a push-consent button. It saves the given check date, sets "pushEnable" to false,
 * reports state "0" through MainActivity.sendPushState, then dismisses the push dialog. The cast
 * requires MainActivity.appContext to hold a MainActivity.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class PushAgreeClickListener2 implements View.OnClickListener {

    final DalrofenWebView webView;
    final String agreeDate;

    PushAgreeClickListener2(DalrofenWebView parent, String agreedate) {
        webView = parent;
        agreeDate = agreedate;
    }

    @Override
    public void onClick(View v) {
        PrefsHelper.putString(webView.activity.getApplicationContext(), "pushAgreeCheckDate", agreeDate);
        PrefsHelper.putBoolean(webView.activity.getApplicationContext(), "pushEnable", false);
        ((MainActivity) MainActivity.appContext).sendPushState("", "0");
        webView.pushDialog.dismiss();
    }
}
