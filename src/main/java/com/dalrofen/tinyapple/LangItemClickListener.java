/*
 * Starts a language change when a row is tapped: the adapter highlights the tapped position, and
 * the row's "code" is passed to confirmLangChange.
 */
package com.dalrofen.tinyapple;

import android.view.View;
import android.widget.AdapterView;

class LangItemClickListener
        implements AdapterView.OnItemClickListener
{
    final LangSettingsActivity activity;

    LangItemClickListener(LangSettingsActivity langSettingsActivity)
    {
        activity = langSettingsActivity;
    }

    public void onItemClick(AdapterView adapterView, View view, int i, long l)
    {
        // Only "list" rows whose "on" is not "1" respond, so the row already marked on and rows of
        // other types do nothing. Each row map needs a "type" key, and list rows an "on" key, or
        // equals throws.
        if(activity.adapter.getItem(i).get("type").equals("list") && !activity.adapter.getItem(i).get("on").equals("1"))
        {
            String code = activity.adapter.getItem(i).get("code");
            activity.adapter.setSelectedPosition(i);
            activity.confirmLangChange(code);
        }
    }
}
