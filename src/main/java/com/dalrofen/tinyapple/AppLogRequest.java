/*
 * Volley string request that posts the app log as form fields. The constructor fixes app_id and
 * app_os and copies every argument into one params map, which getParams returns unchanged.
 * parseNetworkResponse saves each response's Set-Cookie header to the "cookie" preference.
 * getHeaders sends that stored value back as the Cookie header when it is not empty, so the
 * session set by one response goes out with the next request.
 */
package com.dalrofen.tinyapple;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POST of the app log (app check): device, install and member data. It stores the Set-Cookie
 * header from each response and replays it as the Cookie header.
 */
class AppLogRequest extends StringRequest {

    final MainActivity activity;
    /**
     * Filled once in the constructor, and getParams returns this same map, so the posted fields
     * are fixed when the request is built.
     */
    final Map<String, String> params = new HashMap<String, String>();

    AppLogRequest(MainActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                  String appUid, String appGaid, String enlipleAuid, String appLang, String appVer, String appPackage, String appRefer,
                  String appInstaller, String appSignature, String pushAgree, String deviceId, String deviceModel, String osVersion,
                  String memId, String memType, String update, String dauMau, long leaveTime) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        params.put("app_id", "tinyapple");
        params.put("app_os", "android");
        params.put("app_uid", appUid);
        params.put("app_gaid", appGaid);
        params.put("enliple_auid", enlipleAuid);
        params.put("app_lang", appLang);
        params.put("app_ver", appVer);
        params.put("app_package", appPackage);
        params.put("app_refer", appRefer);
        params.put("app_installer", appInstaller);
        params.put("app_signature", appSignature);
        params.put("push_agree", pushAgree);
        params.put("device_id", deviceId);
        params.put("device_model", deviceModel);
        params.put("os_version", osVersion);
        params.put("mem_id", memId);
        params.put("mem_type", memType);
        params.put("update", update);
        params.put("dau_mau", dauMau);
        // String concatenation turns the long into its decimal text, so 3600 becomes "3600".
        params.put("leave_time", "" + leaveTime);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        // Runs for every response before the listener gets the body, so the cookie is saved even
        // when the listener ignores the answer.
        PushUtils.savePref(MainActivity.appContext, "cookie", networkResponse.headers.get("Set-Cookie"));
        return super.parseNetworkResponse(networkResponse);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // An empty stored cookie means no Cookie header is sent; the preference is read twice,
        // once for the test and once for the value.
        if (!PushUtils.getPrefOrClear(MainActivity.appContext, "cookie").equals("")) {
            headers.put("Cookie", PushUtils.getPrefOrClear(MainActivity.appContext, "cookie"));
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
