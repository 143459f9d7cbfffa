/*
 * Alarm intents arrive with a msg_type extra; without one nothing happens. For MAI and app_report,
 * the stored ids, member type, leave time and retarget count go into one CheckRequest queued on
 * Volley. app_report also saves today's date as reportDate and takes ReportAlarmResponseListener
 * as reply handler. Other types are dropped unless pushEnable is set, then reach
 * PushUtils.showPushNotification with this intent, after image_url is downloaded when there is
 * one.
 */
package com.dalrofen.tinyapple;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Receiver of every alarm the app sets: "MAI" asks the server for a 1:1 retarget push,
 * "app_report" sends the app report (the answer re-arms the alarm), any other type is a
 * notification to show (local retarget, pop banner reminder, push reminder).
 */
public class NotiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String msgType = intent.getStringExtra("msg_type");
        if (msgType == null) return;
        if (msgType.equals("MAI") || msgType.equals("app_report")) {
            String app_uid = PrefsHelper.getString(context, "app_uid", "");
            String device_id = PrefsHelper.getString(context, "device_id", "");
            String dalrofen_id = PrefsHelper.getString(context, "dalrofenID", "");
            String mem_type = PrefsHelper.getString(context, "mem_type", "");
            // An unset leaveTime defaults to the current time in seconds, not milliseconds.
            long leaveTime = PrefsHelper.getLong(context, "leaveTime", System.currentTimeMillis() / 1000L);
            // no_retarget counts the retarget_mai pushes shown so far;
            // PushUtils.showPushNotification increments it.
            int no_retarget = PrefsHelper.getInt(context, "no_retarget", 0);
            Response.Listener<String> listener = new NotiEmptyCallback(this);
            if (msgType.equals("app_report")) {
                PrefsHelper.putString(context, "reportDate", PushUtils.getTodayDate());
                listener = new ReportAlarmResponseListener(this, context);
            }
            CheckRequest request = new CheckRequest(this, Request.Method.POST, "https://api.appbuilder.example/API5.5/push_checker.php",
                    listener, new NotiErrorListener(this), app_uid, device_id, context,
                    PushUtils.getLanguageShort(context), dalrofen_id, mem_type, leaveTime, no_retarget, msgType);
            VolleySingleton.getInstance(context).getRequestQueue().add(request);
            return;
        }
        // pushEnable defaults to false, so notification alarms are dropped until it has been
        // stored as true.
        if (!PrefsHelper.getBoolean(context, "pushEnable", false)) return;
        String imageUrl = intent.getStringExtra("image_url");
        if (imageUrl == null || imageUrl.equals("")) {
            PushUtils.showPushNotification(context, null, intent, null);
        } else {
            // Width and height 0 ask Volley for the image at full size; NotiBitmapCallback
            // receives the bitmap and ShowNotiHandler the error.
            ImageRequest imageRequest = new ImageRequest(imageUrl, new NotiBitmapCallback(this, context, intent),
                    0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new ShowNotiHandler(this, context, intent));
            VolleySingleton.getInstance(context).getRequestQueue().add(imageRequest);
        }
    }
}
