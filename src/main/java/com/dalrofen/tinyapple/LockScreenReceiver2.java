package com.dalrofen.tinyapple;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by LockScreenService: shows the lock screen when the screen turns off or on,
 * unless a call is going on.
 */
class LockScreenReceiver2 extends BroadcastReceiver {
    final LockScreenService service;

    LockScreenReceiver2(LockScreenService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ((Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action))
                && !LockScreenService.isPhoneOrContactsForeground(context)) {
            Intent lock = new Intent(context, LockScreenActivity.class);
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lock);
        }
    }
}
