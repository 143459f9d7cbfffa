/*
 * Foreground service that keeps a screen on/off broadcast receiver registered while it runs.
 * onCreate posts a notification with a compact custom layout and calls startForeground.
 * onStartCommand registers LockScreenReceiver2 once for screen on, screen off and a custom action,
 * and onDestroy unregisters it. The static helper reports whether a call is active or the phone or
 * contacts app is in front.
 */
package com.dalrofen.tinyapple;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.List;

public class LockScreenService extends Service {
    private BroadcastReceiver screenReceiver = new LockScreenReceiver2(this);
    private boolean registered;
    /**
     * True during a call (read from the audio mode, as current versions list only this app's own
     * processes, or none), or while the first running process is the phone or contacts app.
     */
    static boolean isPhoneOrContactsForeground(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Any audio mode other than normal, such as ringing or in call, counts as a call and
        // returns true before the process list is read.
        if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode() != AudioManager.MODE_NORMAL) return true;

        List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
        // Only the first listed process is checked. A null or empty list gives false.
        ActivityManager.RunningAppProcessInfo info = pids == null || pids.isEmpty() ? null : pids.get(0);

        return info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && (info.processName.contains("com.android.phone") ||
                info.processName.contains("com.android.contacts"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RemoteViews contentBig = new RemoteViews(getPackageName(), R.layout.noti_min_style);
        contentBig.setTextViewText(R.id.push_title, getString(R.string.app_name));
        contentBig.setTextViewText(R.id.push_message, getString(R.string.settings_menu_lock_noti));

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up, the notification uses the "lockscreen" channel id.
            Notification.Builder notiBuilder = new Notification.Builder(this, "lockscreen")
                    .setSmallIcon(R.drawable.ic_lock)
                    .setContentTitle(getString(R.string.settings_menu_lock))
                    .setContentText(getString(R.string.settings_menu_lock_noti))
                    .setAutoCancel(true);
            notiBuilder.setCustomContentView(contentBig);
            notification = notiBuilder.build();
        } else {
            androidx.core.app.NotificationCompat.Builder notiBuilder = new androidx.core.app.NotificationCompat.Builder(this);
            notiBuilder.setSmallIcon(R.drawable.ic_lock);
            notiBuilder.setContentTitle(getString(R.string.settings_menu_lock));
            notiBuilder.setContentText(getString(R.string.settings_menu_lock_noti));
            // Below API 26, the minimum priority keeps the notification low in the shade.
            notiBuilder.setPriority(Notification.PRIORITY_MIN);
            notiBuilder.setAutoCancel(true);
            notiBuilder.setCustomContentView(contentBig);
            notification = notiBuilder.build();
        }
        // Uses notification id 9. Calling this in onCreate meets the foreground requirement of the
        // start made on API 26 and up.
        startForeground(9, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, hence the flag.
        if (registered) unregisterReceiver(screenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter screenStateFilter = new IntentFilter("com.androidhuman.action.isAlive");
        screenStateFilter.setPriority(Integer.MAX_VALUE);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // onStartCommand runs on every start request, so the flag stops repeated starts from
        // registering a second time. START_STICKY asks the system to recreate the service after it
        // is killed.
        if (!registered) registerReceiver(screenReceiver, screenStateFilter);
        registered = true;
        return START_STICKY;
    }
}
