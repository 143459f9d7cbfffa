/*
 * Parses the roulette API reply, whose first "result" object decides what the activity does. A
 * non-empty "msg" always wins and is shown, whatever the code. With code "1" and no message, a
 * non-empty "roulette" value goes to loadRewards, and otherwise the roulette is closed. Any other
 * code without a message also closes it.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RouletteResponseListener implements Response.Listener<String> {
    final RouletteActivity activity;

    RouletteResponseListener(RouletteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // An empty body is ignored completely: no message, no close, no rewards.
        if(!response.equals("")) {
            try {
                JSONObject object = new JSONObject(response);
                JSONArray array = object.getJSONArray("result");
                object = array.getJSONObject(0);
                // For example, {"result":[{"code":"1","msg":"","roulette":"x"}]} skips the message
                // branch and calls loadRewards("x").
                if (object.getString("code").equals("1")) {
                    if (object.has("msg") && !object.getString("msg").equals("")) {
                        boolean pop;
                        // Only the string "1" makes the message a popup. A missing key or any
                        // other value gives false.
                        if (object.has("msg_pop")) {
                            if (object.getString("msg_pop").equals("1")) {
                                pop = true;
                            } else {
                                pop = false;
                            }
                        } else {
                            pop = false;
                        }
                        activity.showMessage(object.getString("msg"), pop);
                    } else {
                        // A missing or empty roulette value on success closes the roulette instead
                        // of loading rewards.
                        if (object.has("roulette") && !object.getString("roulette").equals("")) {
                            activity.loadRewards(object.getString("roulette"));
                        } else {
                            activity.closeRoulette();
                        }
                    }
                } else {
                    // On a failure code, a message is shown when present. Otherwise the roulette
                    // is closed without telling the user.
                    if (object.has("msg") && !object.getString("msg").equals("")) {
                        boolean pop;
                        if (object.has("msg_pop")) {
                            if (object.getString("msg_pop").equals("1")) {
                                pop = true;
                            } else {
                                pop = false;
                            }
                        } else {
                            pop = false;
                        }
                        activity.showMessage(object.getString("msg"), pop);
                    } else {
                        activity.closeRoulette();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                activity.showMessage(activity.getString(R.string.network_error), true);
            }
        }
    }
}
