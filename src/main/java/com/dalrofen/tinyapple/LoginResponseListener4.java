package com.dalrofen.tinyapple;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseListener4 implements Response.Listener<String> {
    final LoginActivity loginActivity;

    LoginResponseListener4(final LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onResponse(String response) {
        // The progress dialog is closed first so it does not stay up if parsing throws.
        if (loginActivity.progressDialog.isShowing()) {
            loginActivity.progressDialog.dismiss();
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            JSONObject result;
            boolean msgPop;

            result = jsonArray.getJSONObject(0);

            String code = result.getString("code");
            if (code.equals("1")) {
                // A non-numeric "app_point" throws NumberFormatException, which the JSONException
                // handler does not catch.
                int app_point = Integer.parseInt(result.getString("app_point"));
                PrefsHelper.putInt(LoginActivity.appContext, "apppoint", app_point);
            }

            if (!result.getString("msg").equals("")) {
                msgPop = result.has("msg_pop") && result.getString("msg_pop").equals("1");
                loginActivity.showMessage(result.getString("msg"), msgPop);
            }

            if (loginActivity.fromPopview) {
                // An empty pending URL makes the web view reload instead of navigating.
                WebviewActivity.pendingUrl = (LoginActivity.pendingUrl.equals("")) ? "reload" : LoginActivity.pendingUrl;
            }

            if (loginActivity.fromSettings) {
                SettingsActivity.loggedIn = true;
            }

            if (LoginActivity.pendingUrl.equals("roulette")) {
                RouletteActivity.loginReturn = true;
            }

            // The login closes only when parsing succeeded; a JSONException leaves the screen
            // open.
            loginActivity.closeLogin();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
