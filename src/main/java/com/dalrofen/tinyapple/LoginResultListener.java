/*
 * Handles the login check response for LoginActivity. On success it calls saveAndLogin with the
 * stored login details; otherwise it shows a toast. One provider returns nested JSON in which
 * meta, response and result are each JSON text inside strings. Every other provider is judged only
 * by whether the returned page contains return_dalrofen_api.html.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResultListener implements Response.Listener<String> {
    final LoginActivity loginActivity;
    final String provider;
    final String clientId;
    final String loginExe;
    final String logoutUrl;
    final String loginParam;
    final String loginCookie;

    LoginResultListener(LoginActivity loginActivity, String provider, String clientId, String loginExe, String logoutUrl, String loginParam, String loginCookie) {
        this.loginActivity = loginActivity;
        this.provider = provider;
        this.clientId = clientId;
        this.loginExe = loginExe;
        this.logoutUrl = logoutUrl;
        this.loginParam = loginParam;
        this.loginCookie = loginCookie;
    }

    @Override
    public void onResponse(String json) {
        if (provider.equals("cafe24")) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // meta is stored as a string, so it is parsed a second time to read its code.
                if (new JSONObject(jsonObj.getString("meta")).getString("code").equals("200")) {
                    String jsonStr = jsonObj.getString("response");
                    JSONObject result = new JSONObject(jsonStr);
                    JSONObject resultObj = new JSONObject(result.getString("result"));
                    // Success means rtn_code is in 1100..1120 inclusive. "1105" logs in, while
                    // "1099" or "1121" shows rtn_msg, or the generic login error when rtn_msg is
                    // absent.
                    if (Integer.parseInt(resultObj.getString("rtn_code")) >= 1100 && Integer.parseInt(resultObj.getString("rtn_code")) <= 1120) {
                        loginActivity.saveAndLogin(provider, clientId, loginExe, logoutUrl, loginParam, loginCookie);
                    } else {
                        String errmsg;
                        if (resultObj.has("rtn_msg")) {
                            errmsg = resultObj.getString("rtn_msg");
                        } else {
                            errmsg = loginActivity.getString(R.string.toast_msg_login_error);
                        }
                        Toast.makeText(LoginActivity.appContext, errmsg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    JSONObject meta = new JSONObject(jsonObj.getString("meta"));
                    // With a non-200 code, a toast such as "401:detail" appears only when
                    // errorType is present; otherwise nothing is shown.
                    if (meta.has("errorType")) {
                        Toast.makeText(LoginActivity.appContext, meta.getString("code") + ":" + meta.getString("errorDetail"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                // Any missing key or malformed JSON along the way is reported as a network error.
                Toast.makeText(LoginActivity.appContext, loginActivity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            if (json.contains("return_dalrofen_api.html")) {
                loginActivity.saveAndLogin(provider, clientId, loginExe, logoutUrl, loginParam, loginCookie);
            } else {
                Toast.makeText(LoginActivity.appContext, loginActivity.getString(R.string.toast_msg_login_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
