/*
 * Tapping the point-list control on the lock screen opens the main screen at its point list,
 * passed as the "openurl" extra, then closes the lock screen.
 */
package com.dalrofen.tinyapple;

import android.content.Intent;
import android.view.View;

class OpenPointListClickListener implements View.OnClickListener {
    final LockScreenActivity activity;

    OpenPointListClickListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("openurl", "dalrofen://appPointList");
        activity.startActivity(intent);
        // Finishing after the start call keeps the lock screen from staying on top of the opened
        // main screen.
        activity.finish();
    }
}
