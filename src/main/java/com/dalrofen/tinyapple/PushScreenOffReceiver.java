/*
 * Holds the banner's message, link, image, open type, text colour and check index from
 * construction and forwards them, each time the screen turns off, as extras of a new
 * PushBannerActivity start; other actions are ignored. FLAG_ACTIVITY_NEW_TASK is needed because a
 * receiver's context is not an activity. The keys here are lower-case openurl and imgurl, unlike
 * the openUrl and imgUrl keys PushUtils gives ShowMSGActivity.
 */
package com.dalrofen.tinyapple;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by PushBannerService: when the screen turns off, shows the reminder banner.
 */
class PushScreenOffReceiver extends BroadcastReceiver {
    final PushBannerService service;
    final String msg;
    final String openUrl;
    final String imgUrl;
    final String openType;
    final String textColor;
    final String pushCheckIdx;

    PushScreenOffReceiver(PushBannerService service, String msg, String openUrl, String imgUrl, String openType, String textColor, String pushCheckIdx) {
        this.service = service;
        this.msg = msg;
        this.openUrl = openUrl;
        this.imgUrl = imgUrl;
        this.openType = openType;
        this.textColor = textColor;
        this.pushCheckIdx = pushCheckIdx;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Intent banner = new Intent(context, PushBannerActivity.class);
            banner.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            banner.putExtra("msg", msg);
            banner.putExtra("openurl", openUrl);
            banner.putExtra("imgurl", imgUrl);
            banner.putExtra("openType", openType);
            banner.putExtra("textColor", textColor);
            banner.putExtra("pushCheckIdx", pushCheckIdx);
            context.startActivity(banner);
        }
    }
}
