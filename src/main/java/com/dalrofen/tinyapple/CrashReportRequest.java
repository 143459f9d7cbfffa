/*
 * Form-encoded Volley POST of one crash report. The constructor keeps the handler, the device uid
 * and the report text, and getParams builds the four form fields from them, with app_id and app_os
 * fixed.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POST of a crash report (app_debug.php): the device's app_uid and the report text.
 */
class CrashReportRequest extends StringRequest {

    final DalrofenApplication.CrashReportHandler handler;
    final String appUid;
    final String report;

    CrashReportRequest(DalrofenApplication.CrashReportHandler handler, int method, String url, Response.Listener<String> listener,
                       Response.ErrorListener errorListener, String appUid, String report) {
        super(method, url, listener, errorListener);
        this.handler = handler;
        this.appUid = appUid;
        this.report = report;
    }

    @Override
    protected Map<String, String> getParams() {
        // A new map is built on each call, so a caller that changes the returned map cannot alter
        // a later request body.
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", "tinyapple");
        params.put("app_os", "android");
        params.put("app_uid", appUid);
        params.put("report", report);
        return params;
    }
}
