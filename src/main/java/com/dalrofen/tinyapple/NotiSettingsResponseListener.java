package com.dalrofen.tinyapple;

import com.android.volley.Response;

/**
 * Reply of push_state.php op "state": the topics as {key: {title, desc, on}}, which become the
 * screen's topic rows (the option rows are added after them whatever the reply).
 */
class NotiSettingsResponseListener implements Response.Listener<String> {
    final NotiSettingsActivity activity;

    NotiSettingsResponseListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        activity.loadSettingsJson(response);
    }
}
