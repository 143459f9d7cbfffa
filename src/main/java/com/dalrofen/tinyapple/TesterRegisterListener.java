/*
 * Parses the registration reply and toasts the server's message, if one is given.
 */
package com.dalrofen.tinyapple;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to the tester registration: shows the server's message, if any.
 */
class TesterRegisterListener implements Response.Listener<String> {
    final SettingsActivity activity;

    TesterRegisterListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Only the first entry of the result array is read. A missing array or entry throws
            // and lands in the catch.
            JSONObject result = new JSONObject(response).getJSONArray("result").getJSONObject(0);
            if (result.has("msg") && !result.getString("msg").equals("")) {
                Toast.makeText(SettingsActivity.appContext, result.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
