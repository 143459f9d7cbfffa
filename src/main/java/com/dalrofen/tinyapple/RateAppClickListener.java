package com.dalrofen.tinyapple;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a rating page for the app, then closes the settings dialog.
 */
class RateAppClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    RateAppClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        String packagename = PrefsHelper.getString(SettingsActivity.appContext, "packagename", "");
        // An empty stored name falls back to the installed package name.
        if (packagename.equals("")) { packagename = SettingsActivity.appContext.getPackageName(); }

        try {
            if (packagename.equals("examplebuilder")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://examplebuilder.example/market/?id=demoshop"));
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // No app handles the link: the dialog stays open.
            return;
        }
        // Dismissed only after the intent starts.
        activity.updateDialog.dismiss();
    }
}
