/*
 * Click handler for a push banner: it opens MainActivity with the banner's URL, open type and push
 * check index as extras, then stops the banner service and closes the banner.
 */
package com.dalrofen.tinyapple;

import android.content.Intent;
import android.view.View;

class PushBannerClickListener implements View.OnClickListener {
    final PushBannerActivity activity;
    final String openType;
    final String pushCheckIdx;
    final String url;

    PushBannerClickListener(PushBannerActivity pushBannerActivity, String url, String openType, String pushCheckIdx) {
        this.activity = pushBannerActivity;
        this.url = url;
        this.openType = openType;
        this.pushCheckIdx = pushCheckIdx;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("openurl", url);
        intent.putExtra("openType", openType);
        intent.putExtra("pushCheckIdx", pushCheckIdx);
        activity.startActivity(intent);
        // The code passed to stopBannerService depends on openType: 2 for any type starting with
        // "retarget", 3 for "popbanner", otherwise the value of PushUtils.getMonthDayHour().
        activity.stopBannerService(openType.startsWith("retarget") ? 2 : openType.equals("popbanner") ? 3 : PushUtils.getMonthDayHour());
        activity.closeBanner();
    }
}
