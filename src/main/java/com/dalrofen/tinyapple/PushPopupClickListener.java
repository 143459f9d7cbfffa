/*
 * On tap, starts MainActivity brought to the front with the push's url, open type and check index
 * as the openurl, openType and pushCheckIdx extras, the same keys PushUtils puts on notification
 * taps. It then calls closePopup on the popup activity.
 */
package com.dalrofen.tinyapple;

import android.content.Intent;
import android.view.View;

class PushPopupClickListener implements View.OnClickListener {
    final PushPopupActivity activity;
    final String url;
    final String openType;
    final String pushCheckIdx;

    PushPopupClickListener(PushPopupActivity activity, String url, String openType, String pushCheckIdx) {
        this.activity = activity;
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
        activity.closePopup();
    }
}
