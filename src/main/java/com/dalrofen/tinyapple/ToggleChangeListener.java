package com.dalrofen.tinyapple;

import android.widget.CompoundButton;

class ToggleChangeListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsAdapter2 adapter;
    final int position;
    final String key;

    ToggleChangeListener(SettingsAdapter2 adapter, int position, String key) {
        this.adapter = adapter;
        this.position = position;
        this.key = key;
    }

    /**
     * Acts only when the new state differs from the stored "on" value. Rebinding in getView calls
     * setChecked with the stored value, so it never re-applies the setting. Values other than
     * "1"/"0" never trigger.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
        if ((adapter.items.get(position).get("on").equals("1") && !on)
                || (adapter.items.get(position).get("on").equals("0") && on)) {
            adapter.applyNotiSetting(position, key, on);
        }
    }
}
