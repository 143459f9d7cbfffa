/*
 * Reads the trimmed reply as the encrypted login string: a blank one shows the login error toast
 * and stops. Otherwise it is stored and sent as a form through LoginActivity.postForm, together
 * with the host, client id and login, logout, parameter and cookie values captured at
 * construction.
 */
package com.dalrofen.tinyapple;

import android.widget.Toast;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply of the shop platform's sign-in encryption service: the encrypted login string. It is kept
 * as "shop_token" and posted with the shop number and client id to the shop's login URL.
 */
class LoginResponseListener3 implements Response.Listener<String> {
    final LoginActivity activity;
    final String clientId;
    final String userAgent;
    final String loginHost;
    final String loginExe;
    final String logoutUrl;
    final String loginParam;
    final String loginCookie;

    LoginResponseListener3(LoginActivity activity, String clientId, String userAgent, String loginHost, String loginExe, String logoutUrl, String loginParam, String loginCookie) {
        this.activity = activity;
        this.clientId = clientId;
        this.userAgent = userAgent;
        this.loginHost = loginHost;
        this.loginExe = loginExe;
        this.logoutUrl = logoutUrl;
        this.loginParam = loginParam;
        this.loginCookie = loginCookie;
    }

    @Override
    public void onResponse(String response) {
        String encrypted = response.trim();
        if (encrypted.equals("")) {
            Toast.makeText(LoginActivity.appContext, activity.getString(R.string.toast_msg_login_error), Toast.LENGTH_LONG).show();
            return;
        }
        // The token is stored before the form is posted, so it stays saved even if the post fails.
        PrefsHelper.putString(LoginActivity.appContext, "shop_token", encrypted);
        Map<String, String> param = new HashMap<String, String>();
        // shop_no comes from the mem_type preference, "1" when unset.
        param.put("shop_no", PrefsHelper.getString(LoginActivity.appContext, "mem_type", "1"));
        param.put("encrypted_str", encrypted);
        param.put("client_id", clientId);
        // The user agent gets a fixed marker appended, e.g. agent "UA" becomes
        // "UAfrom@APP_DALROFEN_ANDROID".
        param.put("app_user_agent", userAgent + "from" + "@" + "APP_DALROFEN_ANDROID");
        activity.postForm(loginHost, clientId, loginExe, logoutUrl, loginParam, loginCookie, param);
    }
}
