/*
 * Keeps item maps in list order and inflates a pager_action page for each one on demand, with an
 * image, optional text and a tap handled by LockBannerClickListener. Because getItemPosition
 * always answers POSITION_NONE, each notifyDataSetChanged from addItem or shuffleItems makes the
 * pager drop and rebuild every page, so a shuffle shows at once. The context passed in must be a
 * LockScreenActivity, since instantiateItem casts it for the tap listener.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Pages of the lock screen: lock banners (pt "2", image cached by BannerManager as
 * banner&lt;banno&gt;.png) and recently viewed items (pt "3").
 */
public class LockPagerAdapter extends PagerAdapter {

    private Context context = null;
    private ArrayList<HashMap<String, String>> items;
    private LayoutInflater inflater;

    public LockPagerAdapter(Context context) {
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
        // instantiateItem returns the page view itself as the key object, so a view matches only
        // itself.
        return v.equals(obj);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HashMap<String, String> item = items.get(position);
        View view = inflater.inflate(R.layout.pager_action, container, false);
        TextView textView = (TextView) view.findViewById(R.id.banner_text);
        NetworkImageView bannerImageView = (NetworkImageView) view.findViewById(R.id.banner_img);
        // The cache file is looked up for every item but used only for pt "2"; a "2" item without
        // a cached file, like any other item, loads its "banner" URL through Volley's image
        // loader.
        File cached = new File(context.getFilesDir(), "banner" + item.get("banno") + ".png");
        // Every item needs non-null "pt" and "content" values, since both are compared with
        // equals; empty content hides the text view.
        if (item.get("pt").equals("2") && cached.exists()) {
            bannerImageView.setDefaultImageBitmap(BitmapFactory.decodeFile(cached.getAbsolutePath()));
        } else {
            bannerImageView.setImageUrl(item.get("banner"), VolleySingleton.getInstance(context).getImageLoader());
        }
        if (item.get("content").equals("")) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(item.get("content"));
        }
        view.setOnClickListener(new LockBannerClickListener((LockScreenActivity) context, item));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void addItem(HashMap<String, String> item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void shuffleItems() {
        Collections.shuffle(items);
        notifyDataSetChanged();
    }
}
