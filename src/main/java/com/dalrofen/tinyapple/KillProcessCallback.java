/*
 * Ends the app when a Volley string request succeeds. The response body is ignored, the process is
 * killed by its own pid, and System.exit(10) follows.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

class KillProcessCallback implements Response.Listener<String>
{
    final DalrofenApplication.CrashReportHandler listener;

    KillProcessCallback(DalrofenApplication.CrashReportHandler crashReportHandler)
    {
        listener = crashReportHandler;
    }

    public void onResponse(String s)
    {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
