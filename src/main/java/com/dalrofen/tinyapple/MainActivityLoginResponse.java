package com.dalrofen.tinyapple;

import com.android.volley.Response;

/**
 * Reply of the shop platform's sign-in encryption service for the auto-login: the encrypted login
 * string. It is kept as "shop_token" and posted with the shop number and client id to the shop's
 * login URL in the hidden web view, which then reloads the main page.
 */
class MainActivityLoginResponse implements Response.Listener<String> {

    final MainActivity activity;
    final String shopId;
    final String shopPass;

    MainActivityLoginResponse(MainActivity activity, String shopId, String shopPass) {
        this.activity = activity;
        this.shopId = shopId;
        this.shopPass = shopPass;
    }

    @Override
    public void onResponse(String response) {
        String encrypted = response.trim();
        if (encrypted.equals("")) {
            return;
        }
        PrefsHelper.putString(MainActivity.appContext, "shop_token", encrypted);
        String shopNo = PrefsHelper.getString(MainActivity.appContext, "mem_type", "1");
        String clientId = PrefsHelper.getString(MainActivity.appContext, "shop_client_id", "");
        String loginExe = PrefsHelper.getString(MainActivity.appContext, "shop_login_exe", "");
        String userAgent = System.getProperty("http.agent");
        String postStr = "shop_no=" + shopNo + "&encrypted_str=" + PushUtils.urlEncode(encrypted) +
                "&client_id=" + clientId + "&app_user_agent=" + userAgent + "from" + "@" + "APP_DALROFEN_ANDROID";
        activity.delayedLoad(loginExe, postStr, "reload", 1000);
    }
}
