/*
 * Handles a server reply for MainActivity. A null body or the exact text "ok" is ignored; anything
 * else is parsed as JSON. A "point" value is stored as the "apppoint" Integer, and a non-empty msg
 * is shown as a popup when msg_pop is "1", otherwise as a plain message.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class MainResponseListener implements Response.Listener<String> {
    final MainActivity activity;

    MainResponseListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onResponse(String result) {
        if (result != null && !result.equals("ok")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("point")) {
                    // The point is stored before the message is handled, so for example "300" is
                    // saved as 300 even if no msg follows.
                    PrefsHelper.put(MainActivity.appContext, "apppoint", Integer.valueOf(Integer.parseInt(jsonObject.getString("point"))));
                }
                if (jsonObject.has("msg") && !jsonObject.getString("msg").equals("")) {
                    boolean isPopup = jsonObject.has("msg_pop") && jsonObject.getString("msg_pop").equals("1");
                    this.activity.showMessage(jsonObject.getString("msg"), isPopup);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
