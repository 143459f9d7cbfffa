/*
 * Parses the roulette API reply, stores any new point balance and updates the screen through the
 * activity. Only the first entry of the result array is read, and code "1" means success.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 룰렛 진행 후 API 결과
class RouletteResultListener implements Response.Listener<String> {
    final RouletteActivity activity;
    final int position;

    RouletteResultListener(RouletteActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onResponse(String response) {
        // An empty body is ignored without any message.
        if (response.equals("")) return;
        try {
            JSONArray array = new JSONObject(response).getJSONArray("result");
            JSONObject obj = array.getJSONObject(0);
            String code = obj.getString("code");
            if (code.equals("1")) {
                // A non-empty point replaces the stored apppoint.
                if (obj.has("point") && !obj.getString("point").equals(""))
                    PrefsHelper.putInt(activity.context, "apppoint", Integer.parseInt(obj.getString("point")));  //save new point
                // A server message takes precedence over the point info for this position, and
                // msg_pop "1" asks for a popup.
                if (obj.has("msg") && !obj.getString("msg").equals("")) {
                    boolean isPopup = false;
                    if (obj.has("msg_pop") && obj.getString("msg_pop").equals("1")) isPopup = true;
                    activity.showMessage(obj.getString("msg"), isPopup);
                } else activity.showPointInfo(position);
            } else {  //error
                // For other codes, nothing is shown unless a message is present.
                if (obj.has("msg") && !obj.getString("msg").equals("")) {
                    boolean isPopup = false;
                    if (obj.has("msg_pop") && obj.getString("msg_pop").equals("1")) isPopup = true;
                    activity.showMessage(obj.getString("msg"), isPopup);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing result or code field shows the network error as a popup.
            activity.showMessage(activity.getString(R.string.network_error), true);
        }
    }
}
