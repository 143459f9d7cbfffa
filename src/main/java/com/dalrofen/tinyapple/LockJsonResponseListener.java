package com.dalrofen.tinyapple;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class LockJsonResponseListener implements Response.Listener<String> {

    /**
     * Reads only the first element of "result". fetchBanners runs on every path, including
     * unparseable JSON.
     */
    @Override
    public void onResponse(String response) {
        // Time in whole seconds since the epoch, e.g. 1700000000123 ms is stored as "1700000000".
        String now_update = "" + System.currentTimeMillis() / 1000;

        try {
            JSONObject result = new JSONObject(response).getJSONArray("result").getJSONObject(0);
            if (result.getString("code").equals("1")) {
                String sync_time = result.getString("sync_time");
                String limit = result.getString("limit");
                PrefsHelper.putString(BannerManager.context, "lockjson", response.toString());
                PrefsHelper.putString(BannerManager.context, "lock_update", now_update);
                PrefsHelper.putString(BannerManager.context, "sync_time", sync_time);
                PrefsHelper.putInt(BannerManager.context, "lock_limit", Integer.parseInt(limit));
            } else {
                if (result.getString("code").equals("0")) {
                    // A "0" code with service "stop" disables the lock screen and stops its
                    // service. Other "0" responses change nothing.
                    if (result.getString("service").equals("stop")) {
                        PrefsHelper.putBoolean(BannerManager.context, "lockEnable", false);
                        Intent intent = new Intent(BannerManager.context, LockScreenService.class);
                        BannerManager.context.stopService(intent);
                    }
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        BannerManager.fetchBanners();
    }
}
