package com.dalrofen.tinyapple;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

class PushAgreeClickListener implements View.OnClickListener {
    final DalrofenWebView webView;
    final boolean notificationsEnabled;
    final String date;

    PushAgreeClickListener(final DalrofenWebView webView, boolean notificationsEnabled, final String date) {
        this.webView = webView;
        this.notificationsEnabled = notificationsEnabled;
        this.date = date;
    }

    @Override
    public void onClick(View v) {
        // With notifications allowed, agreeing turns on push and options 1, 2 and 4 (option 3 is left as it was); otherwise the notification settings open.
        if (notificationsEnabled) {
            PrefsHelper.putString(webView.activity.getApplicationContext(), "pushAgreeCheckDate", date);
            PrefsHelper.putBoolean(webView.activity.getApplicationContext(), "pushEnable", true);
            PrefsHelper.putBoolean(webView.activity.getApplicationContext(), "ps1", true);
            PrefsHelper.putBoolean(webView.activity.getApplicationContext(), "ps2", true);
            PrefsHelper.putBoolean(webView.activity.getApplicationContext(), "ps4", true);

            ((MainActivity) MainActivity.appContext).sendPushState("", "1");
        } else {
            Intent intent;

            // Before API 26 there is no per-app notification settings screen, so the general app
            // details page is opened.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + webView.activity.getPackageName()));
            } else {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, webView.activity.getPackageName());
            }

            webView.activity.startActivity(intent);
        }

        // The dialog closes on both paths.
        webView.pushDialog.dismiss();
    }
}
