/*
 * Shows a short toast with the msg field of a JSON reply, using BannerManager.context. A null
 * reply, or a missing or empty msg, shows nothing, and unparseable text is only logged.
 */
package com.dalrofen.tinyapple;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

final class ToastResponseListener implements com.android.volley.Response.Listener<String> {

	ToastResponseListener() {
	}

	@Override
	public void onResponse(String response) {
		try {
			if (response != null) {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("msg") && !jsonObject.getString("msg").equals("")) {
					Toast.makeText(BannerManager.context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
