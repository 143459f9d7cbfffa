/*
 * Feeds a ViewPager with banner pages built from string maps. addItem appends a map and notifies
 * the pager, instantiateItem inflates one page per map and shows either an image or styled HTML
 * text, and destroyItem removes it. Because getItemPosition always reports POSITION_NONE, every
 * notify rebuilds every page from the current list.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context = null;
    private ArrayList<HashMap<String, String>> items;
    private LayoutInflater inflater;

    public BannerPagerAdapter(Context context) {
        super();
        items = new ArrayList<>();
        this.context = context;
        this.inflater = (LayoutInflater)(this.context)
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v.equals(obj);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop each existing page on notifyDataSetChanged and call
        // instantiateItem again, so changed or added entries always appear.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;

        if (context != null) {
            // The view is inflated without attaching it, because the pager expects the adapter to
            // add it to the container itself.
            view = inflater.inflate(R.layout.pager_action, container, false);
            TextView textView = (TextView) view.findViewById(R.id.banner_text);

            NetworkImageView bannerImageView = (NetworkImageView) view.findViewById(R.id.banner_img);
            // Each map needs "type" and "content". Any type other than "image" or "text" leaves
            // both views at their layout visibility.
            String type = items.get(position).get("type");
            String content = items.get(position).get("content");


            if (type.equals("image")) {
                textView.setVisibility(View.GONE);
                bannerImageView.setVisibility(View.VISIBLE);
                // For an image item, content is the image URL, and it is loaded through the shared
                // Volley ImageLoader.
                bannerImageView.setImageUrl(content, VolleySingleton.getInstance(context).getImageLoader());
            } else if (type.equals("text")) {
                bannerImageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                // Text items must also carry "tc" and "bc" colour strings in a form
                // Color.parseColor accepts, such as "#FF0000". An empty string keeps the layout's
                // colour.
                String tc = items.get(position).get("tc");
                String bc = items.get(position).get("bc");
                if (!tc.equals("")) {
                    textView.setTextColor(Color.parseColor(tc));
                }
                if (!bc.equals("")) {
                    textView.setBackgroundColor(Color.parseColor(bc));
                }
                // Content is rendered as HTML, so markup such as <b> is shown as formatting.
                textView.setText(Html.fromHtml(content));
            }
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Each call rebuilds all pages, so adding n items one at a time costs n rebuilds.
     */
    public void addItem(HashMap<String, String> item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public HashMap<String, String> getItem(int position) {
        return items.get(position);
    }
}
