package com.dalrofen.tinyapple;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded POST for the "check" operation, carrying device, language, member and timing
 * fields.
 */
class CheckRequest extends StringRequest {

    final NotiReceiver receiver;
    final Context context;
    final String appUid, deviceId, appLang, sendCode, memId, memType;
    final long leaveTime;
    final int sendNo;

    CheckRequest(NotiReceiver rc, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String uid, String device_id, Context c, String lang, String mem_id, String mem_type, long leave, int sendnumber, String sendcode) {
        super(method, url, listener, errorListener);
        receiver = rc;
        appUid = uid;
        deviceId = device_id;
        context = c;
        appLang = lang;
        memId = mem_id;
        memType = mem_type;
        leaveTime = leave;
        sendNo = sendnumber;
        sendCode = sendcode;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Built fresh on each call, so only Content-Type is sent from here; Volley's form body
        // matches this content type.
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("op", "check");
        // Fixed app identifier sent with every request, whatever values the caller passes in.
        params.put("app_id", "demoshop");
        params.put("app_uid", appUid);
        params.put("device_id", deviceId);
        params.put("app_os", "android");
        params.put("app_ver", PushUtils.getAppVersionName(context));
        params.put("app_lang", appLang);
        params.put("mem_id", memId);
        params.put("mem_type", memType);
        // Concatenation with an empty string turns the numbers into decimal text; for sendCode it
        // turns a null into the text "null".
        params.put("leave_time", "" + leaveTime);
        params.put("send_no", "" + sendNo);
        params.put("send_code", "" + sendCode);
        return params;
    }
}
