/*
 * Click listener bound to one item string. A non-empty item is routed by the login activity's
 * fromPopview and fromSettings flags: the webview activity handles it at once, the settings
 * activity stores it as pendingUrl, or the main activity handles it as a JS URL.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class MenuItemClickListener implements View.OnClickListener {
    final String item;
    final LoginActivity activity;
    MenuItemClickListener(final LoginActivity _activity, final String _item) {
        activity = _activity;
        item = _item;
    }
    public void onClick(View v) {
        if(!item.equals("")) {
            if (activity.fromPopview) {
                ((WebviewActivity) WebviewActivity.appContext).handleUrl(item);
            } else if(activity.fromSettings) {
                ((SettingsActivity) SettingsActivity.appContext).pendingUrl =item;
            } else {
                ((MainActivity) MainActivity.appContext).handleJsUrl(item);
            }
        }
        // Runs for an empty item too, so a blank entry only closes the login screen.
        activity.closeLogin();
    }
}
