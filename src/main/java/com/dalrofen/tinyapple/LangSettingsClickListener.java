/*
 * A click on any view this is attached to closes the language settings activity through
 * closeWithTransition.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class LangSettingsClickListener implements View.OnClickListener
{
    final LangSettingsActivity activity;

    LangSettingsClickListener(LangSettingsActivity langSettingsActivity)
    {
        activity = langSettingsActivity;
    }

    public void onClick(View view)
    {
        activity.closeWithTransition();
    }
}
