/*
 * Parses the check_app_point.php answer, whose first element of the "result" array holds code,
 * point, roulette, roulette_code, msg and msg_pop. The points and the roulette are used only when
 * code is "1". The message is shown for any code.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of check_app_point.php: closes the progress dialog, stores the member's points, opens the
 * roulette the answer names and shows its message, whatever the code.
 */
class DalrofenResponseListener implements Response.Listener<String> {
    final DalrofenWebView webView;

    DalrofenResponseListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onResponse(String response) {
        // Dismissed before parsing, so an answer that fails to parse still closes the dialog.
        webView.dismissProgressDialog();
        try {
            JSONObject obj = new JSONObject(response).getJSONArray("result").getJSONObject(0);
            if (obj.getString("code").equals("1")) {
                // An empty point keeps the stored value; getInt accepts either a JSON number or
                // numeric text.
                if (obj.has("point") && !obj.getString("point").equals("")) {
                    PrefsHelper.putInt(webView.activity.getApplicationContext(), "apppoint", obj.getInt("point"));
                }
                if (obj.has("roulette") && !obj.getString("roulette").equals("")) {
                    webView.openRoulette(obj.getString("roulette"), obj.getString("roulette_code"));
                }
            }
            if (obj.has("msg") && !obj.getString("msg").equals("")) {
                // msg_pop "1" asks showMessage for a popup; any other value, or none, asks for the
                // other display.
                boolean isPopup = obj.has("msg_pop") && obj.getString("msg_pop").equals("1");
                webView.showMessage(obj.getString("msg"), isPopup);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
