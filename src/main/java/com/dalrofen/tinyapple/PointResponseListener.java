package com.dalrofen.tinyapple;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class PointResponseListener implements Response.Listener<String> {

    final MainActivity activity;

    PointResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A null or "ok" response is ignored.
     */
    @Override
    public void onResponse(String response) {
        if (response != null && !response.equals("ok")) {
            try {
                JSONObject result = new JSONObject(response).getJSONArray("result").getJSONObject(0);
                int myPoint = PrefsHelper.getInt(MainActivity.appContext, "apppoint", 0);
                if (result.getString("code").equals("1")) {
                    // The stored point only ever rises. With 120 stored and 100 returned, it stays
                    // 120. A non-numeric point throws NumberFormatException past the JSON catch.
                    if (myPoint < Integer.parseInt(result.getString("point"))) {
                        PrefsHelper.putInt(MainActivity.appContext, "apppoint", Integer.parseInt(result.getString("point")));
                    }
                    boolean popup = false;
                    // An empty msg shows nothing. It pops up only when msg_pop is present and "1".
                    if (!result.getString("msg").equals("")) {
                        if (result.has("msg_pop")) {
                            if (result.getString("msg_pop").equals("1")) {
                                popup = true;
                            }
                        }
                        activity.showMessage(result.getString("msg"), popup);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
