/*
 * Receives Firebase data messages and tokens for push notifications. With pushEnable on,
 * showPushNotification may choose an image, schedule or cancel a repeating alarm, send a receipt
 * report and then show the notification, either directly or after an image download. With
 * pushEnable off, only is_alive pings are answered. sendPushCheck posts the device's ids,
 * language, message fields and last leaveTime, and the message can override the endpoint.
 * onNewToken stores a fresh token and its registration time.
 */
package com.dalrofen.tinyapple;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 푸시 받기
public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private void sendPushCheck(Context context, String msg_idx, String msg_type, String api_url) {
        String device_lang = PushUtils.getLanguageShort(context);
        String uid = PrefsHelper.getString(context, "app_uid", "");
        String adid = PrefsHelper.getString(context, "app_gaid", "");
        // leaveTime is in seconds and defaults to now when never stored.
        long leaveTime = PrefsHelper.getLong(context, "leaveTime", System.currentTimeMillis() / 1000L);
        // A missing or empty URL from the message falls back to the built-in endpoint.
        if (api_url == null || api_url.equals("")) api_url = "https://api.dalrofen.co.kr/API5.5/push_checker.php";  //API Endpoint Url
        // The reply body goes to EmptyStringListener and failures go to FcmRequestListener.
        PushLeaveRequest req = new PushLeaveRequest(MyFireBaseMessagingService.this, Request.Method.POST,
                api_url, new EmptyStringListener(MyFireBaseMessagingService.this),
                new FcmRequestListener(MyFireBaseMessagingService.this), uid, adid, context, device_lang, msg_type, msg_idx, leaveTime);
        VolleySingleton.getInstance(context).getRequestQueue().add(req);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Null or empty tokens are ignored; the registration time is saved in seconds.
        if (token != null && !token.equals("")) {
            PrefsHelper.putString(this, "device_id", token);
            PrefsHelper.putLong(this, "reg_time", System.currentTimeMillis() / 1000L);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a data payload are ignored here.
        if (remoteMessage.getData().size() > 0) {
            boolean pushEnable = PrefsHelper.getBoolean(this, "pushEnable", false);
            if (pushEnable) showPushNotification(remoteMessage, this);
            else {
                String msg_type = remoteMessage.getData().get("msg_type");
                // Pings are answered even with pushes off, and the report URL comes from
                // short_cut.
                if ("is_alive".equals(msg_type)) {
                    String msg_idx = remoteMessage.getData().get("msg_idx");
                    String api_url = remoteMessage.getData().get("short_cut");
                    sendPushCheck(this, msg_idx, msg_type, api_url); //핑 테스트
                }
            }
        }
    }

    // push 메시지 수신 시 처리
    private void showPushNotification(RemoteMessage remoteMessage, Context context) {
        String msgType = remoteMessage.getData().get("msg_type");
        String msgIdx = remoteMessage.getData().get("msg_idx");
        String imageUrl = remoteMessage.getData().get("image_url");
        String push_back = remoteMessage.getData().get("push_back");
        if ("retarget_mai".equals(msgType)) {  //1:1 맞춤 알림
            // 1:1 messages are dropped when ps_retarget is off; it is on by default.
            boolean ps_retarget = PrefsHelper.getBoolean(context, "ps_retarget", true);
            if (!ps_retarget) return;  //1:1 알림 꺼짐
            long nowTime = System.currentTimeMillis() / 1000L;
            long leaveTime = PrefsHelper.getLong(context, "leaveTime", nowTime);
            long elapsed = nowTime - leaveTime;  //최근 경과시간(초)
            if (elapsed > 604800) PrefsHelper.putString(context, "favor_items", "");  //7일 경과
            // service_start and service_close only manage the alarm and never show a notification.
            if (msgIdx.equals("service_start") || msgIdx.equals("service_close")) {
                if (msgIdx.equals("service_start")) {  //서비스 시작 알림
                    // Resets the counter that the image choice below reads.
                    PrefsHelper.putInt(context, "no_retarget", 0);  //노출 카운터
                    String timer = "48";  //시간단위(hour)
                    if (remoteMessage.getData().containsKey("delay_time"))
                        timer = remoteMessage.getData().get("delay_time");
                    AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                    String messageType = "MAI";
                    Intent intent = new Intent(context, NotiReceiver.class);
                    intent.putExtra("msg_type", messageType);
                    // Request code 3 and FLAG_CANCEL_CURRENT replace any earlier alarm intent, so
                    // repeated start messages leave one schedule.
                    PendingIntent pi = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    // Hours to milliseconds: the default "48" gives 172,800,000 ms; a non-numeric
                    // delay_time throws here.
                    long ne_time = Integer.parseInt(timer) * 3600 * 1000L;
                    // The first trigger is counted from leaveTime, not from now: leaveTime 1000 s
                    // with 48 h gives 1,000,000 + 172,800,000 ms, then about every 48 h.
                    long stime = leaveTime * 1000 + ne_time;
                    boolean ps_etiquette = PrefsHelper.getBoolean(context, "ps_etiquette", true);
                    // Quiet hours are skipped when ps_etiquette is on, which is the default.
                    if (ps_etiquette) stime = PushUtils.skipQuietHours(stime);
                    am.setInexactRepeating(AlarmManager.RTC, stime, ne_time, pi);
                } else { //서비스 중지 알림
                    Intent intent = new Intent(context, NotiReceiver.class);
                    // Request code 3 and the same target class match the alarm set by
                    // service_start, since intent extras do not take part in that match; both the
                    // alarm and the pending intent are then cancelled.
                    PendingIntent pi = PendingIntent.getBroadcast(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                    am.cancel(pi);  //alarm 해제
                    pi.cancel();
                }
                return;
            }
            String shortCut = remoteMessage.getData().get("short_cut");
            // Except for the ccf and plc shortcuts, the image is taken from favor_items counted
            // back from the end.
            if (!shortCut.equals("dalrofen://ccf") && !shortCut.equals("dalrofen://plc")) {
                int cntNum = PrefsHelper.getInt(context, "no_retarget", 0) + 1;
                String log_items = PrefsHelper.getString(context, "favor_items", "");
                if (!log_items.equals("")) {
                    JSONObject obj;
                    try {
                        obj = new JSONObject(log_items);
                        JSONArray array = obj.getJSONArray("items");
                        if (array.length() > 0) {
                            // With 5 items and a counter of 0, cntNum is 1 and index 4, the last
                            // item, is used; once cntNum exceeds the item count, the message's own
                            // image_url stays.
                            int marks = array.length() - cntNum;
                            if (marks >= 0)
                                imageUrl = array.getJSONObject(array.length() - cntNum).getString("thum");  //1:1 이미지 경로
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if ("is_alive".equals(msgType)) {
            String api_url = remoteMessage.getData().get("short_cut");
            // Pings send their report and return without showing anything.
            sendPushCheck(context, msgIdx, msgType, api_url); //ping testing
            return;
        }
        // push_back "Y" asks for a receipt report, sent to the message's api_url when present.
        if ("Y".equals(push_back)) {
            String api_url = "https://api.dalrofen.co.kr/API5.5/push_checker.php";
            if (remoteMessage.getData().containsKey("api_url"))
                api_url = remoteMessage.getData().get("api_url");
            sendPushCheck(context, msgIdx, msgType, api_url); //수신 확인 전송
        }
        // Without an image the notification is shown at once; otherwise it waits for the download,
        // and PushErrorListener gets any failure.
        if (imageUrl == null || imageUrl.equals("")) PushUtils.showPushNotification(context, remoteMessage, null, null);
        else {
            //이미지를 처리해야하는 경우
            PushImageListener imageListener = new PushImageListener(MyFireBaseMessagingService.this, context, remoteMessage);
            PushErrorListener errorListener = new PushErrorListener(MyFireBaseMessagingService.this, context, remoteMessage);
            // Max width and height of 0 make Volley keep the image's full size.
            com.android.volley.toolbox.ImageRequest imageRequest = new com.android.volley.toolbox.ImageRequest(imageUrl, imageListener,
                    0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
            VolleySingleton.getInstance(context).getRequestQueue().add(imageRequest);
        }
    }
}
