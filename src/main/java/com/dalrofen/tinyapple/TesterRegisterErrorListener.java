/*
 * Shows a generic network-error toast when the tester registration request fails. The VolleyError
 * itself is not inspected.
 */
package com.dalrofen.tinyapple;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class TesterRegisterErrorListener implements Response.ErrorListener {
    final SettingsActivity activity;

    TesterRegisterErrorListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(SettingsActivity.appContext, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }
}
