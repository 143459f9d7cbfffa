/*
 * On click, asks the language settings activity to schedule a selection reset, then dismisses its
 * confirmDialog, which must already exist.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class LangApplyClickListener implements View.OnClickListener
{
    final LangSettingsActivity activity;

    LangApplyClickListener(LangSettingsActivity langSettingsActivity)
    {
        activity = langSettingsActivity;
    }

    public void onClick(View view)
    {
        activity.scheduleSelectionReset();
        activity.confirmDialog.dismiss();
    }
}
