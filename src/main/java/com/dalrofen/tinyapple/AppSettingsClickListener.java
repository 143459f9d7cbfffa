/*
 * Handles a tap in the push dialog: with retarget set it stores and reports the retarget choice,
 * otherwise it opens the system settings screen for this app's notifications; either way the
 * dialog is then dismissed.
 */
package com.dalrofen.tinyapple;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

class AppSettingsClickListener implements View.OnClickListener {
    final DalrofenWebView webView;
    final boolean retarget;

    AppSettingsClickListener(DalrofenWebView webView, boolean retarget) {
        this.webView = webView;
        this.retarget = retarget;
    }

    @Override
    public void onClick(View view) {
        if (retarget) {
            // MainActivity.appContext is cast to MainActivity here, so it must hold that activity
            // when retarget is chosen.
            PrefsHelper.putBoolean(webView.activity.getApplicationContext(), "ps_retarget", true);
            ((MainActivity) MainActivity.appContext).sendPushState("retarget", "1");
        } else {
            Intent intent;
            // Before Android O there is no per-app notification settings screen
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The details screen identifies the app by a package: URI, while the notification
                // screen takes the package name as an extra.
                intent.setData(Uri.parse("package:" + webView.activity.getPackageName()));
            } else {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, webView.activity.getPackageName());
            }
            webView.activity.startActivity(intent);
        }
        webView.pushDialog.dismiss();
    }
}
