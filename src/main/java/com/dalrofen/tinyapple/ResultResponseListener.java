package com.dalrofen.tinyapple;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResultResponseListener implements Response.Listener<String> {
    final DalrofenWebView webView;

    ResultResponseListener(final DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onResponse(String response) {
        // An empty body is ignored; otherwise only the first element of "result" is read.
        if (!response.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                JSONObject result;
                boolean msgPop;

                result = jsonArray.getJSONObject(0);

                String code = result.getString("code");

                if (code.equals("1")) {
                    // The roulette opens only when "roulette" is present and non-empty;
                    // "roulette_code" must then exist, or a JSONException is thrown.
                    if (result.has("roulette") && !result.getString("roulette").equals("")) {
                        webView.openRoulette(result.getString("roulette"), result.getString("roulette_code"));
                    }

                    if (!result.getString("msg").equals("")) {
                        // The message pops up only when "msg_pop" is exactly "1".
                        msgPop = result.has("msg_pop") && result.getString("msg_pop").equals("1");
                        webView.showMessage(result.getString("msg"), msgPop);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
