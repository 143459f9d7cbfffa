/*
 * Connects a settings row's switch to SettingsAdapter, and acts only when the new checked state
 * differs from the row's stored "on" value. For "push" rows, turning the switch on goes to
 * setPushEnabled. Turning it off is undone, and the notification settings are opened instead. For
 * "lock" rows, either direction goes to setLockEnabled.
 */
package com.dalrofen.tinyapple;

import android.widget.CompoundButton;


class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingsAdapter adapter;
    final int position;
    final String type;

    SettingSwitchListener(SettingsAdapter settingsAdapter, int position, String type)
    {
        adapter = settingsAdapter;
        this.position = position;
        this.type = type;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        if(adapter.items.get(position).get("on").equals("1") && !isChecked || adapter.items.get(position).get("on").equals("0") && isChecked)
        {
            if(type.equals("push"))
            {
                if(!isChecked)
                {
                    if(adapter.items.get(position).get("on").equals("1"))
                    {
                        // Re-checking the switch calls this listener again with isChecked true
                        // while "on" is still "1". The two match, so that nested call does
                        // nothing.
                        compoundButton.setChecked(true);
                        ((SettingsActivity)SettingsActivity.appContext).openNotificationSettings();
                    }
                } else
                {
                    adapter.setPushEnabled(position, isChecked);
                }
            } else
            if(type.equals("lock"))
            {
                adapter.setLockEnabled(position, isChecked);
                return;
            }
        }
    }
}
