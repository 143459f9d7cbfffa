package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * When the crash report cannot be sent, kills this process all the same.
 */
class CrashExitListener implements Response.ErrorListener {

    final DalrofenApplication.CrashReportHandler handler;

    CrashExitListener(DalrofenApplication.CrashReportHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
