/*
 * Starts PushBannerService with a push message's text, URLs, open type, text color and check index
 * as intent extras. The values are captured up front, so the runnable can be posted and run later
 * on any handler.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

final class PushServiceStarter implements Runnable {
    final Context context;
    final String message;
    final String openUrl;
    final String imageUrl;
    final String openType;
    final String textColor;
    final String pushCheckIdx;

    PushServiceStarter(Context context, String message, String url, String img, String type, String textColor, String idx) {
        this.context = context;
        this.message = message;
        this.openUrl = url;
        this.imageUrl = img;
        this.openType = type;
        this.textColor = textColor;
        this.pushCheckIdx = idx;
    }

    @Override
    public void run() {
        Intent mServiceIntent = new Intent(this.context, PushBannerService.class);
        // These extra keys must match the keys the service reads.
        mServiceIntent.putExtra("msg", this.message);
        mServiceIntent.putExtra("openurl", this.openUrl);
        mServiceIntent.putExtra("imgurl", this.imageUrl);
        mServiceIntent.putExtra("openType", this.openType);
        mServiceIntent.putExtra("textColor", this.textColor);
        mServiceIntent.putExtra("pushCheckIdx", this.pushCheckIdx);
        // From Android 8.0 (API 26), apps in the background may not start plain services, so
        // startForegroundService is used. The service must then call startForeground soon after,
        // or the system raises an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.context.startForegroundService(mServiceIntent);
        } else {
            this.context.startService(mServiceIntent);
        }
    }
}
