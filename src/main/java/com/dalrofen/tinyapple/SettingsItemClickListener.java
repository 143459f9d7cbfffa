/*
 * Routes a tap on a settings row by the row's "type" value. The news, pms and coupon types open a
 * web view at their fixed endpoint. "cscenter" goes to a URL handler, a web view or the dialer,
 * and the remaining types call the matching activity method. The row is always marked selected
 * first, and unknown types do nothing more.
 */
package com.dalrofen.tinyapple;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    final SettingsActivity activity;

    SettingsItemClickListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.adapter.setSelectedPosition(position);
        // A row without a "type" value throws here.
        final String type = this.activity.adapter.getItem(position).get("type");
        if (type.equals("news")) {
            // Each feed type passes the row's "list" value with both flags true, whereas a
            // cscenter web link passes false as the first flag.
            this.activity.openWebView(this.activity.adapter.getItem(position).get("list"), "https://api.appservice.example/API5.5/news_feed.php", true, true);
        } else if (type.equals("pms")) {
            this.activity.openWebView(this.activity.adapter.getItem(position).get("list"), "https://api.appservice.example/API5.5/push_feed.php", true, true);
        } else if (type.equals("coupon")) {
            this.activity.openWebView(this.activity.adapter.getItem(position).get("list"), "https://api.appservice.example/API5.5/app_coupon.php", true, true);
        } else if (type.equals("cscenter")) {
            final String call = this.activity.adapter.getItem(position).get("call");
            // "dalrofen" values go to the in-app URL handler, "http" values open in a web view,
            // anything else is dialed as a phone number.
            if (call.startsWith("http") || call.startsWith("dalrofen")) {
                if (call.startsWith("dalrofen")) {
                    this.activity.handleUrl(call);
                } else {
                    this.activity.openWebView(this.activity.adapter.getItem(position).get("list"), call, false, true);
                }
            } else {
                // For example, call "1234" opens the dialer on tel:1234. ACTION_DIAL only fills in
                // the number and places no call, so it needs no call permission.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call));
                this.activity.startActivity(intent);
            }
        } else if (type.equals("login")) {
            this.activity.openLogin();
        } else if (type.equals("logout")) {
            this.activity.logout();
        } else if (type.equals("link")) {
            // A "link" row goes through the same URL handler as cscenter values starting with
            // "dalrofen".
            this.activity.handleUrl(this.activity.adapter.getItem(position).get("link"));
        } else if (type.equals("lang")) {
            this.activity.openLanguageSettings();
        } else if (type.equals("version")) {
            this.activity.checkForUpdate();
        }
    }
}
