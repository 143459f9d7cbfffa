package com.dalrofen.tinyapple;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules the next report alarm from a server-provided interval.
 */
class ReportAlarmResponseListener implements Response.Listener<String> {

    final NotiReceiver receiver;
    final Context context;

    ReportAlarmResponseListener(NotiReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        // An empty body means no reschedule, and neither does a missing or empty report_time.
        if (!response.equals("")) {
            try {
                JSONObject data = new JSONObject(response);
                if (data.has("report_time") && !data.getString("report_time").equals("")) {
                    String checkTime = data.getString("report_time");
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, NotiReceiver.class);
                    intent.putExtra("msg_type", "app_report");
                    // Request code 2 with FLAG_CANCEL_CURRENT swaps out any earlier report alarm.
                    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    // report_time is given in hours
                    int refTime = (Integer.parseInt(checkTime) * 3600000);
                    long triggerTime = System.currentTimeMillis() + refTime;
                    // From API 23, the exact variant fires even in Doze; older releases use plain
                    // set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                    } else {
                        alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent);
                    }
                }
            } catch (JSONException e) { e.printStackTrace(); }
        }
    }
}
