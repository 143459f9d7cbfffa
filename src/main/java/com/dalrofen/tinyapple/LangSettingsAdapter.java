/*
 * ListView adapter for the language picker, built from string maps: "type" picks the row kind,
 * "list" gives the text, "code" is the fallback label and "on" sets the check mark. Two view types
 * keep section rows and language rows from reusing each other's views. The row at selectedPosition
 * is highlighted with selectedColor, or light gray when no color is set.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the language picker: "section" rows use the section layout; "list" rows show the
 * language name ("list", or the "code" when the name is unknown) with a check mark when "on" is "1".
 */
public class LangSettingsAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 marks that no row is selected, since positions start at 0.
     */
    private int selectedPosition = -1;
    /**
     * Empty means the light-gray resource is used; otherwise this must be text Color.parseColor
     * accepts, such as "#FF0000", or drawing the selected row throws IllegalArgumentException.
     */
    private String selectedColor = "";

    public LangSettingsAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(HashMap<String, String> item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setSelectedColor(String color) {
        // Does not notify the list, so the new color appears the next time rows are drawn, for
        // example after setSelectedPosition.
        selectedColor = color;
    }

    @Override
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

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item needs a "type" entry; a missing one throws NullPointerException here.
        return items.get(position).get("type").equals("section") ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> item = items.get(position);
        if (getItemViewType(position) == 1) {
            if (convertView == null) convertView = inflater.inflate(R.layout.settings_section, null);
            ((TextView) convertView.findViewById(R.id.sectionname)).setText(item.get("list"));
            return convertView;
        }
        // The unused parts are hidden only when a view is inflated; recycled views come from this
        // same view type, so those parts stay hidden.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.settings_list_item, null);
            convertView.findViewById(R.id.listnew).setVisibility(View.GONE);
            convertView.findViewById(R.id.listsub).setVisibility(View.GONE);
            convertView.findViewById(R.id.listarrow).setVisibility(View.GONE);
            convertView.findViewById(R.id.listswitch).setVisibility(View.GONE);
            convertView.findViewById(R.id.sublist).setVisibility(View.GONE);
        }
        String label = item.get("list");
        ((TextView) convertView.findViewById(R.id.listname)).setText(label != null ? label : item.get("code"));
        ImageView icon = (ImageView) convertView.findViewById(R.id.listicon);
        icon.setImageResource(R.drawable.icon_settings_check);
        // INVISIBLE rather than GONE keeps the icon's space, so labels line up whether or not a
        // row is checked.
        icon.setVisibility("1".equals(item.get("on")) ? View.VISIBLE : View.INVISIBLE);
        // Every row's background is reset, because a recycled view may still carry the highlight
        // of another position.
        int background = context.getResources().getColor(R.color.bg_white);
        if (position == selectedPosition) {
            background = selectedColor.equals("") ? context.getResources().getColor(R.color.bg_lightgray) : Color.parseColor(selectedColor);
        }
        convertView.setBackgroundColor(background);
        return convertView;
    }
}
