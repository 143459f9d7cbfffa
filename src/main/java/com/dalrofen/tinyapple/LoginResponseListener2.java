/*
 * Handles the server's login reply. It hides the web view's progress dialog, then reads the first
 * object of the "result" array. When that object's code is "1", it stores the given member id and
 * the returned app point, plus any shop login key, which is also stored encrypted with the secret.
 * It then stores whichever optional shop fields are present. A non-empty msg is shown through the
 * web view whatever the code, as a popup when msg_pop is "1". WebViewErrorListener dismisses the
 * same dialog when the request fails.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseListener2 implements Response.Listener<String> {
    final DalrofenWebView webView;
    final String dalrofenId;
    final String secret;

    LoginResponseListener2(DalrofenWebView webView, String dalrofenId, String secret) {
        this.webView = webView;
        this.dalrofenId = dalrofenId;
        this.secret = secret;
    }

    @Override
    public void onResponse(String result) {
        // The dialog is closed before parsing so it goes away even when the reply cannot be
        // parsed.
        if (this.webView.progressDialog.isShowing()) {
            this.webView.progressDialog.dismiss();
        }
        String shopLoginKey;
        JSONObject jsonObject = null;
        try {
            // Only the first element of the result array is read; a reply without it throws
            // JSONException, and then nothing is stored or shown.
            jsonObject = new JSONObject(result).getJSONArray("result").getJSONObject(0);
            if (jsonObject.getString("code").equals("1")) {
                // This writes the "dalrofenID" preference, which BannerManager reads as mem_id
                // when it builds its requests.
                PrefsHelper.put(this.webView.activity.getApplicationContext(), "dalrofenID", this.dalrofenId);
                // app_point arrives as a string and is stored as an Integer, so "150" becomes 150.
                PrefsHelper.put(this.webView.activity.getApplicationContext(), "apppoint", Integer.valueOf(Integer.parseInt(jsonObject.getString("app_point"))));
                if (jsonObject.has("shop_login_key")) {
                    shopLoginKey = jsonObject.getString("shop_login_key");
                } else {
                    shopLoginKey = "";
                }
                // A missing key becomes empty, and an empty key leaves the stored shop_login_key
                // and shop_key unchanged.
                if (!shopLoginKey.equals("")) {
                    PrefsHelper.put(this.webView.activity.getApplicationContext(), "shop_login_key", shopLoginKey);
                    try {
                        // If encryption throws, shop_login_key has already been saved but shop_key
                        // keeps its earlier value.
                        PrefsHelper.put(this.webView.activity.getApplicationContext(), "shop_key", PushUtils.encrypt(this.secret, shopLoginKey));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Each optional shop field overwrites its preference only when present; a missing
                // field keeps any earlier value.
                if (jsonObject.has("login_host")) {
                    PrefsHelper.put(this.webView.activity.getApplicationContext(), "shop_host", jsonObject.getString("login_host"));
                }
                if (jsonObject.has("client_id")) {
                    PrefsHelper.put(this.webView.activity.getApplicationContext(), "shop_client_id", jsonObject.getString("client_id"));
                }
                if (jsonObject.has("login_exe")) {
                    PrefsHelper.put(this.webView.activity.getApplicationContext(), "shop_login_exe", jsonObject.getString("login_exe"));
                }
                if (jsonObject.has("logout_url")) {
                    PrefsHelper.put(this.webView.activity.getApplicationContext(), "shop_logout_url", jsonObject.getString("logout_url"));
                }
                if (jsonObject.has("login_param")) {
                    PrefsHelper.put(this.webView.activity.getApplicationContext(), "shop_login_param", jsonObject.getString("login_param"));
                }
                if (jsonObject.has("login_cookie")) {
                    PrefsHelper.put(this.webView.activity.getApplicationContext(), "shop_login_cookie", jsonObject.getString("login_cookie"));
                }
            }
            String msg;
            boolean isPopup;
            // getString throws when msg is absent, so such a reply shows no message, while
            // everything stored above stays saved.
            if (!jsonObject.getString("msg").equals("")) {
                // isPopup is true only when msg_pop is present and equal to "1".
                if (!jsonObject.has("msg_pop") || !jsonObject.getString("msg_pop").equals("1")) {
                    isPopup = false;
                } else {
                    isPopup = true;
                }
                msg = jsonObject.getString("msg");
                this.webView.showMessage(msg, isPopup);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
}
