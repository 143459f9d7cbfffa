/*
 * Builds a Volley string request that reports a received push message. The constructor hands
 * method, URL and listeners to StringRequest and keeps the other values for the body. When Volley
 * sends the request, getHeaders sets the form content type, and getParams supplies the fields,
 * which Volley form-encodes.
 */
package com.dalrofen.tinyapple;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded POST of a push message's receipt check, with the stored time the user last left the app.
 */
class PushLeaveRequest extends com.android.volley.toolbox.StringRequest {
    final MyFireBaseMessagingService service;
    final String appUid;
    final String gaid;
    final String language;
    final String msgType;
    final String msgIdx;
    final Context context;
    final long leaveTime;


    PushLeaveRequest(MyFireBaseMessagingService svc, int method, String url, com.android.volley.Response.Listener responseListener, com.android.volley.Response.ErrorListener errorListener, String appUid, String gaid, Context context, String language, String msgType, String msgIdx, long leaveTime) {
        super(method, url, responseListener, errorListener);
        this.service = svc;
        this.appUid = appUid;
        this.gaid = gaid;
        this.context = context;
        this.language = language;
        this.msgType = msgType;
        this.msgIdx = msgIdx;
        this.leaveTime = leaveTime;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Only the content type is sent as an extra header.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // The app version is read at send time rather than at construction. app_op is always the
        // fixed code "rvc", and app_os is always "android".
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", this.appUid);
        params.put("app_gaid", this.gaid);
        params.put("app_op", "rvc");
        params.put("app_os", "android");
        params.put("app_ver", PushUtils.getAppVersionName(this.context));
        params.put("app_lang", this.language);
        params.put("msg_type", this.msgType);
        params.put("msg_idx", this.msgIdx);
        // Sent as a decimal string of the stored leave time (seconds).
        params.put("leave_time", this.leaveTime + "");
        return params;
    }
}
