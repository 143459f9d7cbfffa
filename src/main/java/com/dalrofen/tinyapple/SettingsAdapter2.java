package com.dalrofen.tinyapple;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Rows are maps with "type", "list", "desc" and "on" keys. Indexes of "section" rows use the
 * header layout, and all other rows use the switch layout.
 */
public class SettingsAdapter2 extends BaseAdapter {
    ArrayList<HashMap<String, String>> items = new ArrayList<>();
    private TreeSet<Integer> sectionPositions = new TreeSet<>();
    private LayoutInflater inflater;
    private Context context;

    public SettingsAdapter2(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Channel settings actions need API 26. Every use of them sits behind an SDK_INT check.
     */
    @TargetApi(Build.VERSION_CODES.O)
    final void applyNotiSetting(int position, String key, Boolean on) {
        boolean notiOn = false;
        Intent intent;

        // Only "push", "retarget" and "reminder" depend on system notification state. "push"
        // checks the "message" channel, and the other two check a channel named after the key. All
        // other keys count as enabled.
        if (!key.equals("push") && !key.equals("retarget") && !key.equals("reminder")) {
            notiOn = true;
        } else {
            String tag = key.equals("push") ? "message" : key;
            if (PushUtils.isNotificationEnabled(context, tag)) {
                notiOn = true;
            }
        }

        if (notiOn) {
            // 푸시 설정 켬
            String turnOn = on ? "1" : "0";
            // On API 26+, "ps1"-"ps3" are handled in system channel settings, so their row keeps
            // its stored state here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || key.equals("ps4") || !key.startsWith("ps")) {
                HashMap<String, String> newItem = getItem(position);
                newItem.put("on", turnOn);
                replaceItem(newItem, position);
            }
            // Stores the preference, reports it to the server, then closes the settings screen.
            // Both calls cast static appContext fields.
            if (key.equals("push")) {
                PrefsHelper.putBoolean(context, "pushEnable", on);
                ((MainActivity) MainActivity.appContext).sendPushState("", turnOn);
                ((NotiSettingsActivity) NotiSettingsActivity.appContext).finishWithAnimation();
                return;
            } else if (key.equals("ps1") || key.equals("ps2") || key.equals("ps3") || key.equals("ps4")) {
                // Below API 26, and always for "ps4", the choice is stored locally. Otherwise the
                // user is sent to the "message" channel settings.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || key.equals("ps4")) {
                    PrefsHelper.putBoolean(context, key, on);
                    return;
                }
                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "message");
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                ((NotiSettingsActivity) NotiSettingsActivity.appContext).updateSetting(key, turnOn);
                return;
            }
        } else {
            // 앱 푸시 설정 off일 경우 기기 설정으로 이동
            HashMap<String, String> newItem = getItem(position);
            newItem.put("on", "0");
            replaceItem(newItem, position);
            ((NotiSettingsActivity) NotiSettingsActivity.appContext).updateSetting(key, "0");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            } else {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            }
        }
        context.startActivity(intent);
    }

    /**
     * An item without a "type" key throws here.
     */
    public void addItem(HashMap<String, String> item) {
        items.add(item);
        if (item.get("type").equals("section")) {
            // Records the index the item just took, so getItemViewType can pick the section
            // layout.
            sectionPositions.add(items.size() - 1);
        }
        notifyDataSetChanged();
    }

    public void replaceItem(HashMap<String, String> item, int position) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must cover both values returned by getItemViewType: 0 for switch rows and 1 for section
     * rows.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionPositions.contains(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;

        // Recycled views always come from the same view type, so the holder's fields match the
        // layout.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.notisettings_list_item, null);
                    holder.icon = (ImageView) convertView.findViewById(R.id.listicon);
                    holder.title = (TextView) convertView.findViewById(R.id.listname);
                    holder.subtitle = (TextView) convertView.findViewById(R.id.listsub);
                    holder.toggle = (Switch) convertView.findViewById(R.id.listswitch);
                    holder.subList = (LinearLayout) convertView.findViewById(R.id.sublist);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.settings_section, null);
                    holder.title = (TextView) convertView.findViewById(R.id.sectionname);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(PushUtils.fromHtmlCompat(items.get(position).get("list")));

        // Switch rows need "type", "desc" and "on" keys; a missing key throws.
        if (type == 0) {
            String type2 = items.get(position).get("type");
            String desc = items.get(position).get("desc");
            String icon = "push";
            if (type2.equals("ps1") || type2.equals("ps2") || type2.equals("ps3") || type2.equals("ps4")) {
                icon = "circle";
            } else if (!type2.equals("push")) {
                icon = "check";
            }
            // e.g. "ps2" resolves "icon_settings_circle". getIdentifier returns 0 when no drawable
            // has that name.
            final int resid = context.getResources().getIdentifier("icon_settings_" + icon, "drawable", context.getPackageName());
            holder.icon.setImageResource(resid);

            // Hide first so a recycled row with a description doesn't leak it into an empty one.
            holder.subList.setVisibility(View.GONE);
            if (!desc.equals("")) {
                holder.subList.setVisibility(View.VISIBLE);
                holder.subtitle.setText(PushUtils.fromHtmlCompat(items.get(position).get("desc")));
            }
            // The new listener is set before setChecked, so it holds this row's position.
            // ToggleChangeListener ignores the unchanged state.
            holder.toggle.setOnCheckedChangeListener(new ToggleChangeListener(this, position, type2));
            holder.toggle.setChecked(items.get(position).get("on").equals("1"));
        }
        convertView.refreshDrawableState();
        return convertView;
    }

    public static class ViewHolder {
        public TextView title, subtitle;
        public ImageView icon;
        public Switch toggle;
        public LinearLayout subList;
    }
}
