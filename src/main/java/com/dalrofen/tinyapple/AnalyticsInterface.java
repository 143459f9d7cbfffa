/*
 * Bridge that page script calls to send analytics events and user properties. Each call looks up
 * the Firebase Analytics connector and forwards the data under the "app" origin. If no Firebase
 * app is initialized or no connector is registered, the call does nothing. logEvent first turns a
 * JSON object string into a Bundle of parameters.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * "AnalyticsWebInterface" of the pages: events and user properties logged by page script go to
 * Firebase Analytics when the app carries it (through its connector); otherwise they are dropped.
 */
class AnalyticsInterface {
    final Context context;

    AnalyticsInterface(Context context) {
        this.context = context;
    }

    private AnalyticsConnector getAnalytics() {
        // Checking getApps first keeps FirebaseApp.getInstance from throwing IllegalStateException
        // when no default app has been initialized.
        if (FirebaseApp.getApps(context).isEmpty()) return null;
        return FirebaseApp.getInstance().get(AnalyticsConnector.class);
    }

    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        AnalyticsConnector analytics = getAnalytics();
        if (analytics == null) return;
        Bundle bundle = new Bundle();
        try {
            JSONObject params = new JSONObject(jsonParams);
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = params.get(key);
                // JSON numbers, whole numbers included, are stored as doubles, and every other
                // value is stored as its toString text: {"qty":2,"ok":true} gives qty=2.0 and
                // ok="true".
                if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else {
                    bundle.putString(key, value.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        analytics.logEvent("app", name, bundle);
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        AnalyticsConnector analytics = getAnalytics();
        if (analytics != null) analytics.setUserProperty("app", name, value);
    }
}
