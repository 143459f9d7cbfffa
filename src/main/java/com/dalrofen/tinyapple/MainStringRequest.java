/*
 * Form request for MainActivity that sends the app's identity, version, language, message index
 * and member fields. It carries a session cookie across requests: each parsed response stores its
 * Set-Cookie value in preferences, and each later request reads that value back into a Cookie
 * header.
 */
package com.dalrofen.tinyapple;

import java.util.HashMap;
import java.util.Map;

class MainStringRequest extends com.android.volley.toolbox.StringRequest
{

    final MainActivity activity;
    final String appUid;
    final String lang;
    final String msgIdx;
    final String memId;
    final String memType;

    MainStringRequest(MainActivity mainactivity, int method, String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener, String uid, String language, 
            String messageIndex, String memberId, String memberType)
    {
        super(method, url, listener, errorListener);
        activity = mainactivity;
        appUid = uid;
        lang = language;
        msgIdx = messageIndex;
        memId = memberId;
        memType = memberType;
    }

    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response)
    {
        // Runs before the response is delivered. Map.get yields null when no Set-Cookie header
        // came back, and that null is what savePref receives.
        PushUtils.savePref(MainActivity.appContext, "cookie", response.headers.get("Set-Cookie"));
        return super.parseNetworkResponse(response);
    }

    public Map<String, String> getHeaders()
    {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("Content-Type", "application/x-www-form-urlencoded");
        // A Cookie header is sent only when the stored value is non-empty.
        if (!PushUtils.getPrefOrClear(MainActivity.appContext, "cookie").equals(""))
        {
            hashmap.put("Cookie", PushUtils.getPrefOrClear(MainActivity.appContext, "cookie"));
        }
        return hashmap;
    }

    protected Map<String, String> getParams()
    {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("app_id", "YOUR_APP_ID");
        hashmap.put("app_uid", appUid);
        hashmap.put("app_os", "android");
        // The version name is looked up on each getParams call through the static
        // MainActivity.appContext.
        hashmap.put("app_ver", PushUtils.getAppVersionName(MainActivity.appContext));
        hashmap.put("app_lang", lang);
        hashmap.put("msg_idx", msgIdx);
        hashmap.put("mem_id", memId);
        hashmap.put("mem_type", memType);
        return hashmap;
    }
}
