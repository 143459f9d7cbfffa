/*
 * On click, clears the application's cached pushSettingsJson and switches the app language to the
 * stored code through PushUtils.changeLanguage. It then dismisses the activity's confirmation
 * dialog.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class LangConfirmClickListener implements View.OnClickListener
{
    final LangSettingsActivity activity;
    final String code;

    LangConfirmClickListener(LangSettingsActivity langSettingsActivity, String code)
    {
        activity = langSettingsActivity;
        this.code = code;
    }

    public void onClick(View view)
    {
        ((DalrofenApplication)activity.getApplication()).pushSettingsJson = "";
        PushUtils.changeLanguage(LangSettingsActivity.appContext, code);
        activity.confirmDialog.dismiss();
    }
}
