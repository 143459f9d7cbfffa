/*
 * On boot completion, starts LockScreenService when both the lockScreen and lockEnable preferences
 * are true. Other broadcast actions are ignored.
 */
package com.dalrofen.tinyapple;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            boolean lockScreenSet = PrefsHelper.getBoolean(context,"lockScreen", false);
            boolean lockScreenEnable = PrefsHelper.getBoolean(context,"lockEnable", false);
            if (lockScreenSet && lockScreenEnable) {
                ComponentName cn = new ComponentName(context.getPackageName(), LockScreenService.class.getName());
                // From API 26, this start goes through startForegroundService, and the service
                // must then call startForeground. LockScreenService does that in onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent().setComponent(cn));
                } else {
                    context.startService(new Intent().setComponent(cn));
                }
            }
        }
    }
}
