/*
 * Sends a form-encoded Volley string request that carries app and member details, and keeps a
 * session cookie in a shared preference between requests. Each response's Set-Cookie header is
 * saved under the "cookie" key. Later requests send that value back as a Cookie header when it is
 * non-empty. Both steps use the context held statically in BannerManager, so that context must be
 * set before the request runs.
 */
package com.dalrofen.tinyapple;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

final class FormPostRequest2 extends StringRequest {
    final String memType;
    final String memId;
    final String appUid;
    final String lang;

    FormPostRequest2(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String appUid, String lang, String memId, String memType) {
        super(method, url, listener, errorListener);

        this.appUid = appUid;
        this.lang = lang;
        this.memId = memId;
        this.memType = memType;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> responseHeaders = response.headers;
        String rawCookies = responseHeaders.get("Set-Cookie");
        // The saved value replaces any cookie stored earlier, so only the latest response's
        // Set-Cookie is sent back.
        PushUtils.savePref(BannerManager.context, "cookie", rawCookies);
        // StringRequest still parses the body; this override only adds the cookie side effect.
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String>  params = new HashMap();
        // 쿠키를 설정해 준다.
        params.put("Content-Type","application/x-www-form-urlencoded");
        // The preference is read once to check it and once to send it; an empty stored value means
        // no Cookie header is added.
        if (!PushUtils.getPrefOrClear(BannerManager.context, "cookie").equals(""))
            params.put("Cookie", PushUtils.getPrefOrClear(BannerManager.context, "cookie") );
        return params;
    }

    // 앱 정보와 회원정보를 폼 파라미터로 보낸다.
    @Override
    protected Map<String, String> getParams() {
        // Each key becomes a form field name sent to the server; appUid, lang, memId and memType
        // are the values passed to the constructor.
        Map<String,String>  params = new HashMap();
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_os", "android");
        params.put("app_lang", lang);
        params.put("app_ver", PushUtils.getAppVersionName(BannerManager.context));
        params.put("mem_id",memId);
        params.put("mem_type",memType);
        return params;
    }
}
