/*
 * Handles the login API reply, whose first element of "result" decides the outcome. Code "1"
 * stores login_key and hands the host details to sendAuthSsl for one host value, or to postForm
 * with a form built from login_param. Any other code shows "msg" when it is not empty. Parse
 * errors and malformed login_param both end in a network-error toast.
 */
package com.dalrofen.tinyapple;

import android.widget.Toast;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseListener5 implements Response.Listener<String> {
    final LoginActivity activity;

    LoginResponseListener5(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // The progress dialog is closed before parsing, so it goes away even when parsing fails.
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        try {
            JSONObject jsonObj = new JSONObject(response);
            JSONArray jsonArray = jsonObj.getJSONArray("result");
            // Only the first object of "result" is used. An empty array throws JSONException and
            // reaches the catch.
            jsonObj = jsonArray.getJSONObject(0);
            // Check Login
            if (jsonObj.getString("code").equals("1")) {
                String login_host = jsonObj.getString("login_host");
                String login_key = jsonObj.getString("login_key");
                // The key is stored before branching, so both login paths see the same saved key.
                PrefsHelper.putString(LoginActivity.appContext, "shop_login_key", login_key);
                // This host value skips building the form and passes the raw login_param on
                // instead.
                if (login_host.equals("cafe24")) {
                    String client_id = jsonObj.getString("client_id");
                    String login_exe = jsonObj.getString("login_exe");
                    String logout_url = jsonObj.getString("logout_url");
                    String login_param = jsonObj.getString("login_param");
                    String login_cookie = jsonObj.getString("login_cookie");
                    activity.sendAuthSsl(login_host, client_id, login_exe, logout_url, login_param, login_cookie);
                } else {
                    String client_id = jsonObj.getString("client_id");
                    String login_exe = jsonObj.getString("login_exe");
                    String logout_url = jsonObj.getString("logout_url");
                    String login_param = jsonObj.getString("login_param");
                    String login_cookie = jsonObj.getString("login_cookie");
                    // The value is split on a literal "|", since "|" alone would be a regex
                    // alternation. The first two entries are the field names for the typed id and
                    // password. For example, "user_id|passwd|mode=login" gives {user_id: id,
                    // passwd: password, mode: login}.
                    String[] loginParams = login_param.split(Pattern.quote("|"));
                    Map<String, String> param = new HashMap<String, String>();
                    param.put(loginParams[0], activity.idInput.getText().toString());
                    param.put(loginParams[1], activity.pwdInput.getText().toString());
                    if (loginParams.length > 2) {
                        // Each extra entry must be key=value. "mode" or "mode=" yields only one
                        // element, because split drops trailing empty strings. Reading index 1
                        // then throws ArrayIndexOutOfBoundsException, which the catch turns into
                        // the error toast.
                        for (int i = 2; i < loginParams.length; i++) {
                            String[] loginParamKey = loginParams[i].split(Pattern.quote("="));
                            param.put(loginParamKey[0], loginParamKey[1]);
                        }
                    }
                    // The raw login_param is passed along as well as the parsed map.
                    activity.postForm(login_host, client_id, login_exe, logout_url, login_param, login_cookie, param);
                }
            } else {
                // get throws JSONException when "msg" is missing, so a failure reply without "msg"
                // shows the network-error toast instead.
                if (!jsonObj.get("msg").toString().equals("")) {
                    boolean pop;
                    // Only the string "1" turns the popup style on. A missing key or any other
                    // value gives false.
                    if (jsonObj.has("msg_pop")) {
                        if (jsonObj.getString("msg_pop").equals("1")) {
                            pop = true;
                        } else {
                            pop = false;
                        }
                    } else {
                        pop = false;
                    }
                    activity.showMessage(jsonObj.getString("msg"), pop);
                }
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            Toast.makeText(LoginActivity.appContext, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }
}
