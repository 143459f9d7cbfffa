package com.dalrofen.tinyapple;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a non-empty "msg" from the response as a short toast. A null response is ignored.
 */
final class ToastResponseListener implements c.a.b.s.b_2<String> {

	ToastResponseListener() {
	}

	@Override
	public void a(String response) {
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
