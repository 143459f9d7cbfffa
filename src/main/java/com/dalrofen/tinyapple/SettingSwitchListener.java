package com.dalrofen.tinyapple;

import android.widget.CompoundButton;

import java.util.HashMap;

/**
 * Switch listener for the "push" and "lock" rows; it acts only when the toggle disagrees with the
 * stored "on" value.
 */
class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingsAdapter adapter;
    final int position;
    final String type;

    SettingSwitchListener(SettingsAdapter settingsAdapter, int i, String s)
    {
        adapter = settingsAdapter;
        position = i;
        type = s;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean flag)
    {
        // Ignores events where the switch already matches the row's "on" flag, such as the
        // setChecked call during getView.
        if(((String)((HashMap)adapter.items.get(position)).get("on")).equals("1") && !flag || ((String)((HashMap)adapter.items.get(position)).get("on")).equals("0") && flag)
        {
            if(type.equals("push"))
            {
                if(!flag)
                {
                    // Turning push off is not applied here: the switch is forced back on and the
                    // system notification settings open instead.
                    if(((String)((HashMap)adapter.items.get(position)).get("on")).equals("1"))
                    {
                        compoundButton.setChecked(true);
                        ((SettingsActivity)SettingsActivity.appContext).openNotificationSettings();
                    }
                } else
                {
                    adapter.setPushEnabled(position, flag);
                }
            } else
            if(type.equals("lock"))
            {
                // Lock applies both on and off directly through the adapter.
                adapter.setLockEnabled(position, flag);
                return;
            }
        }
    }
}
