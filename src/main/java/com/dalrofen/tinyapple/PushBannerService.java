/*
 * A foreground service that posts a minimal reminder notification with id 8. For each start
 * carrying a "msg" extra, it registers a PushScreenOffReceiver holding that message's fields, for
 * screen-off and the "isAlive" action. A start with the stop action stops the service and cancels
 * notification 8 instead. At most one receiver is registered at a time: a new message unregisters
 * the previous one, and onDestroy unregisters the last.
 */
package com.dalrofen.tinyapple;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

public class PushBannerService extends Service {
    /**
     * The receiver currently registered, or null when none is.
     */
    private BroadcastReceiver alertReceiver;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is used only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RemoteViews smallView = new RemoteViews(getPackageName(),R.layout.noti_min_style);
        smallView.setTextViewText(R.id.push_title, getString(R.string.app_name));
        smallView.setTextViewText(R.id.push_message, getString(R.string.settings_menu_reminder_noti));
        Notification notification;
        // From API 26 the builder is tied to the "reminder" channel id. Older versions use the
        // compat builder with minimum priority, since channels do not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder nbuilder = new Notification.Builder(this, "reminder")
                    .setSmallIcon(R.drawable.ic_alert)
                    .setContentTitle(getString(R.string.settings_menu_reminder))
                    .setContentText(getString(R.string.settings_menu_reminder_noti))
                    .setAutoCancel(true);
            nbuilder.setCustomContentView(smallView);
            notification = nbuilder.build();
        } else {
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this);
            builder.setSmallIcon(R.drawable.ic_alert);
            builder.setContentTitle(getString(R.string.settings_menu_reminder));
            builder.setContentText(getString(R.string.settings_menu_reminder_noti));
            // minimum priority
            builder.setPriority(Notification.PRIORITY_MIN);
            builder.setAutoCancel(true);
            builder.setCustomContentView(smallView);
            notification = builder.build();
        }
        // Id 8 is the id that the stop action here and PushBannerActivity.stopBannerService both
        // cancel.
        startForeground(8, notification);
    }

    @Override
    public void onDestroy() {
        // unregister receiver
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // null check and reset guard against a destroy before any message or a second unregister.
        if (alertReceiver != null) {
            unregisterReceiver(alertReceiver);
            alertReceiver = null;
        }
    }

    //check screen state
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both branches test intent for null. A null intent, or one with neither the stop action
        // nor a "msg" extra, changes nothing.
        if(intent != null && intent.getAction() != null && intent.getAction().equals("co.kr.dalrofen.reminder.stop")) {
            // stop the reminder service and its notification
            try{
                // Stopping itself leads to onDestroy, which unregisters the current receiver.
                stopService(new Intent(getApplicationContext(), PushBannerService.class));
                PushUtils.cancelNotification(getApplicationContext(), 8);
            } catch(Exception e) {
            }
        } else if (intent != null && intent.hasExtra("msg")) {
            String msg = intent.getStringExtra("msg");
            String openUrl = intent.getStringExtra("openurl");
            String imgUrl = intent.getStringExtra("imgurl");
            String openType = intent.getStringExtra("openType");
            String textColor = intent.getStringExtra("textColor");
            String pushCheckIdx = intent.getStringExtra("pushCheckIdx");
            // a newer message replaces the receiver of the one before
            if (alertReceiver != null) unregisterReceiver(alertReceiver);
            // Each new message gets a fresh receiver, so later broadcasts carry the latest
            // message's fields.
            alertReceiver = new PushScreenOffReceiver(this, msg, openUrl, imgUrl, openType, textColor, pushCheckIdx);
            IntentFilter filter = new IntentFilter("com.androidhuman.action.isAlive");
            // Integer.MAX_VALUE puts this receiver first among receivers of these actions in
            // ordered broadcasts.
            filter.setPriority(Integer.MAX_VALUE);
            // ACTION_SCREEN_OFF is delivered only to receivers registered in code, which is why
            // registration happens here.
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(alertReceiver, filter);
        }
        // The superclass return value decides how the system restarts the service after it is
        // killed.
        return super.onStartCommand(intent, flags, startId);
    }
}
