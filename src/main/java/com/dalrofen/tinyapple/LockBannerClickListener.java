package com.dalrofen.tinyapple;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

/**
 * A lock screen page tap: opens its link in the app, reports the tap for points, closes the lock screen.
 */
class LockBannerClickListener implements View.OnClickListener {
    final LockScreenActivity activity;
    final HashMap<String, String> item;

    LockBannerClickListener(LockScreenActivity activity, HashMap<String, String> item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("openurl", item.get("link"));
        activity.startActivity(intent);
        BannerManager.checkBannerPoint(activity.getApplicationContext(), "click", item.get("idx"), item.get("pt"));
        activity.finish();
    }
}
