package com.dalrofen.tinyapple;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class MainStringResponseListener implements Response.Listener<String> {


    final MainActivity activity;
    final String tag;
    final boolean popup;
    final String value;

    MainStringResponseListener(MainActivity activity, String tag, boolean popup, String value) {
        this.activity = activity;
        this.tag = tag;
        this.popup = popup;
        this.value = value;
    }

    /**
     * An empty response changes nothing, not even the stored tag setting.
     */
    @Override
    public void onResponse(String response) {
        if (!response.equals("")) {
            // An empty or "push" tag refreshes the recommend point. Any other tag stores
            // "ps_"+tag, true only when value is "1".
            if (tag.equals("") || tag.equals("push")) {
                activity.setRecommendPoint(popup);
            } else {
                PrefsHelper.putBoolean(MainActivity.appContext, "ps_" + tag, value.equals("1"));
            }
            try {
                // URLDecoder also turns '+' into a space. UTF-8 is always supported, so the catch
                // does not trigger in practice.
                response = URLDecoder.decode(response, "utf-8");
                activity.showMessage(response, false);
            } catch (UnsupportedEncodingException ignored) { }
        }
    }
}
