package com.dalrofen.tinyapple;

import android.content.Intent;
import android.view.View;

/**
 * Opens MainActivity with the push target, then stops the banner service and closes the banner.
 */
class PushBannerClickListener implements View.OnClickListener {
    final PushBannerActivity activity;
    final String openType;
    final String pushCheckIdx;
    final String url;

    PushBannerClickListener(PushBannerActivity pushBannerActivity, String str, String str2, String str3) {
        this.activity = pushBannerActivity;
        this.url = str;
        this.openType = str2;
        this.pushCheckIdx = str3;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MainActivity.class);
        // 4194304 is Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT.
        intent.addFlags(4194304);
        intent.putExtra("openurl", url);
        intent.putExtra("openType", openType);
        intent.putExtra("pushCheckIdx", pushCheckIdx);
        activity.startActivity(intent);
        activity.stopBannerService(openType.startsWith("retarget") ? 2 : openType.equals("popbanner") ? 3 : PushUtils.getMonthDayHour());
        activity.closeBanner();
    }
}
