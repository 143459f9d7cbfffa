/*
 * Volley string request that POSTs a banner-point form; BannerManager.sendBannerPointRequest
 * builds it. Volley calls getHeaders and getParams when it sends the request. The body holds the
 * fixed app id and OS values plus the constructor's fields, and the Cookie header sends back the
 * session cookie stored in preferences. parseNetworkResponse saves any Set-Cookie value under the
 * same "cookie" key before passing on the string body, so consecutive requests share one session.
 * All preference reads go through BannerManager.context, which must already be set.
 */
package com.dalrofen.tinyapple;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

final class BannerPointRequest extends StringRequest {
    final String appUid;
    final String lang;
    final String memId;
    final String memType;
    final String op;
    final String rid;
    final String point;

    /**
     * The two listeners go to StringRequest. The seven strings are kept for getParams, where point
     * is sent under the name "pt".
     */
    BannerPointRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String appUid, String lang, String memId, String memType, String op, String rid, String point) {
        super(method, url, listener, errorListener);
        this.appUid = appUid;
        this.lang = lang;
        this.memId = memId;
        this.memType = memType;
        this.op = op;
        this.rid = rid;
        this.point = point;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Only one Set-Cookie value is taken from the header map; a response without one keeps the
        // stored cookie (savePref ignores null).
        PushUtils.savePref(BannerManager.context, "cookie", response.headers.get("Set-Cookie"));
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("Content-Type", "application/x-www-form-urlencoded");
        // The header is added only for a non-empty stored cookie, so a request made before any
        // cookie was saved goes out without Cookie.
        if (!PushUtils.getPrefOrClear(BannerManager.context, "cookie").equals("")) {
            hashMap.put("Cookie", PushUtils.getPrefOrClear(BannerManager.context, "cookie"));
        }
        return hashMap;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("app_id", "tinyapple");
        hashMap.put("app_uid", this.appUid);
        hashMap.put("app_os", "android");
        hashMap.put("app_lang", this.lang);
        // The version name is read at send time rather than stored in the request.
        hashMap.put("app_ver", PushUtils.getAppVersionName(BannerManager.context));
        hashMap.put("mem_id", this.memId);
        hashMap.put("mem_type", this.memType);
        hashMap.put("op", this.op);
        hashMap.put("rid", this.rid);
        hashMap.put("pt", this.point);
        return hashMap;
    }
}
