/*
 * Backs the settings list. Each row is a string map whose "type" picks its look and behavior, and
 * "section" rows are drawn as headers from a second layout. addItem records section indexes so
 * getItemViewType can tell the two layouts apart. getView rebinds every visible part of a recycled
 * row from its map. The push and lock switches write back through SettingSwitchListener into
 * setPushEnabled and setLockEnabled, which save the choice through PrefsHelper and redraw. The row
 * chosen with setSelectedPosition is tinted with the highlight color.
 */
package com.dalrofen.tinyapple;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class SettingsAdapter extends BaseAdapter
{
    /**
     * Caches a row's child views in the view's tag, so a recycled row skips findViewById. Section
     * rows fill only title and leave the other fields null.
     */
    public static class ViewHolder
    {
        public TextView title;
        public TextView subtitle;
        public TextView subText;
        public ImageView icon;
        public ImageView newBadge;
        public ImageView arrow;
        public ImageView subArrow;
        public Switch toggle;
        public LinearLayout subList;
        public LinearLayout subMenu;
    }

    /**
     * Handles taps on the push row's submenu. The view's tag holds the row position as a string.
     * Only while that row's "on" is "1" does it tint the tapped view and open the notification
     * settings through SettingsActivity.appContext.
     */
    private class SublistClickListener
        implements android.view.View.OnClickListener
    {

        public void onClick(View view)
        {
            String tag = (String)view.getTag();
            if(items.get(Integer.parseInt(tag)).get("on").equals("1"))
            {
                if(highlightColor.equals(""))
                {
                    view.setBackgroundColor(context.getResources().getColor(R.color.bg_lightgray));
                } else
                {
                    // Color.parseColor throws IllegalArgumentException if the stored highlight is
                    // not a color string such as "#RRGGBB".
                    view.setBackgroundColor(Color.parseColor(highlightColor));
                }
                ((SettingsActivity)SettingsActivity.appContext).openNotificationSettings();
            }
        }
    }


    /**
     * Row maps in display order. The field is package-visible because SettingSwitchListener reads
     * each row's "on" value directly.
     */
    ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    private Context context;
    private String highlightColor;
    private LayoutInflater inflater;
    /**
     * -1 means no row is highlighted, since every real position is zero or more.
     */
    private int selectedPosition;
    /**
     * Indexes of "section" rows, filled only in addItem. setItem does not change it, so a row
     * keeps the view type it was added with.
     */
    private TreeSet<Integer> sectionPositions;

    public SettingsAdapter(Context ctx)
    {
        sectionPositions = new TreeSet<Integer>();
        selectedPosition = -1;
        highlightColor = "";
        context = ctx;
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Lock can be turned on only while "dalrofenID" is stored; without it, turning lock on resets
     * the row and opens login instead.
     */
    void setLockEnabled(int i, Boolean flag)
    {
        // Turning lock off is always allowed; turning it on needs a non-empty stored "dalrofenID".
        // Example: flag true with no ID falls to the else branch, while flag false always enters
        // here. A null flag throws on unboxing.
        if(!flag || !PrefsHelper.getString(context, "dalrofenID", "").equals(""))
        {
            PrefsHelper.putBoolean(context, "lockEnable", flag);
            HashMap<String, String> hashMap = getItem(i);
            String s;
            if(flag)
                s = "1";
            else
                s = "0";
            // setItem stores the map and calls notifyDataSetChanged, so the switch redraws from
            // the new "on" value.
            hashMap.put("on", s);
            setItem(hashMap, i);
            int messageId;
            if(flag)
            {
                Intent intent = new Intent(context, LockScreenService.class);
                // From Android O, a service that may run while the app is in the background must
                // be started with startForegroundService; older versions use startService.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    context.startForegroundService(intent);
                else
                    context.startService(intent);
                BannerManager.initBanners(context);
                messageId = R.string.toast_msg_lock_enable;
            } else
            {
                // Any exception from stopping the service is swallowed, so disabling lock still
                // saves the setting and shows the toast.
                try {
                    context.stopService(new Intent(context, LockScreenService.class));
                } catch (Exception e) {}
                messageId = R.string.toast_msg_lock_disable;
            }
            Toast.makeText(context, context.getString(messageId), Toast.LENGTH_SHORT).show();
        } else if(flag){
            // The row goes back to off, and is redrawn so the switch shows it.
            getItem(i).put("on", "0");
            notifyDataSetChanged();
            ((SettingsActivity)SettingsActivity.appContext).openLogin();
            return;
        }

    }

    /**
     * Applies the change only when the "message" notification channel is enabled. In that case it
     * saves "pushEnable", updates the row's "on" value and sends the new state through
     * MainActivity.appContext, which must hold a MainActivity or the cast throws. Otherwise the
     * row is left unchanged and the system notification settings are opened.
     */
    @TargetApi(Build.VERSION_CODES.O)
    final void setPushEnabled(int i, Boolean flag)
    {
        Intent intent;
        if(PushUtils.isNotificationEnabled(context, "message")) {
            PrefsHelper.putBoolean(context, "pushEnable", flag);
            String s;
            if(flag)
                s = "1";
            else
                s = "0";
            HashMap<String, String> hashMap = getItem(i);
            hashMap.put("on", s);
            setItem(hashMap, i);
            ((MainActivity)MainActivity.appContext).sendPushState("", s);
            return;
        }

        // Before Android O there is no per-app notification settings action, so the app details
        // page is opened with a "package:" URI built from the package name.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse((new StringBuilder()).append("package:").append(context.getPackageName()).toString()));
        } else {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        context.startActivity(intent);
    }


    /**
     * Redraws the list so getView tints the new position; -1 clears the highlight.
     */
    public void setSelectedPosition(int i)
    {
        selectedPosition = i;
        notifyDataSetChanged();
    }

    /**
     * Takes a color string for Color.parseColor; an empty string falls back to bg_lightgray. No
     * redraw is triggered, so the color applies from the next getView.
     */
    public void setHighlightColor(String s)
    {
        highlightColor = s;
    }

    /**
     * Records the index of a "section" row right after adding it. Example: adding a section as the
     * third item stores 2. Each map needs a "type" key, or equals throws.
     */
    public void addItem(HashMap<String, String> hashMap)
    {
        items.add(hashMap);
        if(hashMap.get("type").equals("section"))
        {
            sectionPositions.add(Integer.valueOf(items.size() - 1));
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the map at an index that must already exist, then redraws.
     */
    public void setItem(HashMap<String, String> hashMap, int i)
    {
        items.set(i, hashMap);
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return items.size();
    }

    public HashMap<String, String> getItem(int i)
    {
        return items.get(i);
    }

    public long getItemId(int i)
    {
        return (long)i;
    }

    /**
     * Returns 1 for section rows and 0 for all others; both values must stay below
     * getViewTypeCount.
     */
    public int getItemViewType(int i)
    {
        int viewType;
        if(sectionPositions.contains(Integer.valueOf(i)))
            viewType = 1;
        else
            viewType = 0;
        return viewType;
    }

    public View getView(int position, View view, ViewGroup viewGroup)
    {
        int viewType = getItemViewType(position);
        ViewHolder holder;
        // ListView reuses a view only for a row of the same view type, so a non-null view always
        // carries the holder built for its own layout.
        if(view == null)
        {
            holder = new ViewHolder();
            if(viewType == 0)
            {
                view = inflater.inflate(R.layout.settings_list_item, null);
                holder.icon = (ImageView)view.findViewById(R.id.listicon);
                holder.title = (TextView)view.findViewById(R.id.listname);
                holder.newBadge = (ImageView)view.findViewById(R.id.listnew);
                holder.subtitle = (TextView)view.findViewById(R.id.listsub);
                holder.subText = (TextView)view.findViewById(R.id.sublistitem);
                holder.arrow = (ImageView)view.findViewById(R.id.listarrow);
                holder.subArrow = (ImageView)view.findViewById(R.id.sublistarrow);
                holder.toggle = (Switch)view.findViewById(R.id.listswitch);
                holder.subList = (LinearLayout)view.findViewById(R.id.sublist);
                holder.subMenu = (LinearLayout)view.findViewById(R.id.sublistmenu);
            } else
            if(viewType == 1)
            {
                view = inflater.inflate(R.layout.settings_section, null);
                holder.title = (TextView)view.findViewById(R.id.sectionname);
            }
            view.setTag(holder);
        } else
        {
            holder = (ViewHolder)view.getTag();
        }

        // Both layouts render the row's "list" text as HTML.
        holder.title.setText(Html.fromHtml(items.get(position).get("list")));
        if(viewType == 0)
        {
            String type = items.get(position).get("type");
            String iconName;
            if(type.equals("link"))
                iconName = items.get(position).get("icon");
            else
                iconName = type;
            // The icon resource is looked up by name. A "link" row uses its "icon" value and any
            // other row uses its type. Example: a "push" row loads icon_settings_push, and a link
            // with icon "faq" loads icon_settings_faq.
            holder.icon.setImageResource(context.getResources().getIdentifier((new StringBuilder()).append("icon_settings_").append(iconName).toString(), "drawable", context.getPackageName()));
            // Each optional part is hidden first and shown only for its types, because a recycled
            // view may still show parts from another row.
            holder.newBadge.setVisibility(View.GONE);
            if(type.equals("news") || type.equals("coupon") || type.equals("pms"))
            {
                if(items.get(position).get("new").equals("1"))
                    holder.newBadge.setVisibility(View.VISIBLE);
                else
                    holder.newBadge.setVisibility(View.GONE);
            }
            holder.subtitle.setVisibility(View.GONE);
            // Only version and lang rows show a subtitle, taken from "subtxt".
            if(type.equals("version") || type.equals("lang"))
            {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(Html.fromHtml(items.get(position).get("subtxt")));
            }
            // push, lock and version rows have no navigation arrow.
            if(type.equals("push") || type.equals("lock") || type.equals("version"))
                holder.arrow.setVisibility(View.GONE);
            else
                holder.arrow.setVisibility(View.VISIBLE);
            holder.toggle.setVisibility(View.GONE);
            if(type.equals("push") || type.equals("lock"))
            {
                // The listener is replaced before setChecked, so a recycled switch never reports
                // to an old row. The checked state comes from the same "on" value the listener
                // compares against, so the listener sees no difference and does nothing.
                holder.toggle.setOnCheckedChangeListener(new SettingSwitchListener(this, position, type));
                Switch toggle = holder.toggle;
                boolean flag;
                if(items.get(position).get("on").equals("1"))
                    flag = true;
                else
                    flag = false;
                toggle.setChecked(flag);
                holder.toggle.setVisibility(View.VISIBLE);
            }
            holder.subList.setVisibility(View.GONE);
            // The push submenu responds only while push is on. In that case it gets its position
            // tag and click listener; when push is off, its arrow is hidden and its text is
            // grayed.
            if(type.equals("push"))
            {
                holder.subList.setVisibility(View.VISIBLE);
                if(items.get(position).get("on").equals("1"))
                {
                    holder.subArrow.setVisibility(View.VISIBLE);
                    holder.subText.setTextColor(context.getResources().getColor(R.color.text_default));
                    holder.subMenu.setTag((new StringBuilder()).append(position).append("").toString());
                    holder.subMenu.setOnClickListener(new SublistClickListener());
                } else
                {
                    holder.subArrow.setVisibility(View.GONE);
                    holder.subText.setTextColor(context.getResources().getColor(R.color.text_darkgray));
                }
            }
            int bgColor;
            // push and lock rows never take the highlight. Any other row is tinted only when it is
            // the selected position, using highlightColor, or bg_lightgray when that is empty.
            if(type.equals("push") || type.equals("lock") || position != selectedPosition)
            {
                holder.subMenu.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
                bgColor = context.getResources().getColor(R.color.bg_white);
            } else
            {
                int highlight;
                if(highlightColor.equals(""))
                    highlight = context.getResources().getColor(R.color.bg_lightgray);
                else
                    highlight = Color.parseColor(highlightColor);
                bgColor = highlight;
            }
            view.setBackgroundColor(bgColor);
        }
        view.refreshDrawableState();
        return view;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns, so ListView keeps a
     * separate recycle pool for each layout.
     */
    public int getViewTypeCount()
    {
        return 2;
    }
}
