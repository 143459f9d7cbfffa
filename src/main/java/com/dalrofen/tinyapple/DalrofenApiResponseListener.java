/*
 * Handles a Volley string response from the app's API. It reads the first entry of the "result"
 * array. When that entry's code is "1", it asks the web view to open a roulette, show a message,
 * or both.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DalrofenApiResponseListener implements Response.Listener<String> {
    final DalrofenWebView view;

    DalrofenApiResponseListener(DalrofenWebView view) {
        this.view = view;
    }

    @Override
    public void onResponse(String response) {
        // An empty body is ignored. Any other body that lacks the expected JSON shape ends in the
        // catch below.
        if (!response.equals("")) {
            JSONArray result;
            JSONObject obj;
            try {
                result = new JSONObject(response).getJSONArray("result");
                obj = result.getJSONObject(0);
                if (obj.getString("code").equals("1")) {
                    // The roulette key is optional. Once it is non-empty, "roulette_code" must
                    // exist, or getString throws and the message step is skipped.
                    if (obj.has("roulette") && !obj.getString("roulette").equals("")) {
                        view.openRoulette(obj.getString("roulette"), obj.getString("roulette_code"));
                    }
                    if (!obj.getString("msg").equals("")) {
                        // msg_pop counts as a popup only when its value is exactly "1". If it is
                        // absent, the message is not a popup.
                        boolean isPopup = obj.has("msg_pop") && obj.getString("msg_pop").equals("1");
                        view.showMessage(obj.getString("msg"), isPopup);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
