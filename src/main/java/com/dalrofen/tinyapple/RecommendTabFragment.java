/*
 * Fetches the member's recommended items and lays them out as a row of tappable icons in the
 * fragment's tab_list. reload() reads the stored uid, member id, member type and short language,
 * dims the page, and queues a Volley POST whose listeners are handed this fragment.
 * handleConfigResponse() rebuilds the row from a JSON answer. It stores the answer's title and
 * shape in static fields on DalrofenApplication, then tells MainActivity to refresh the title.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action tab page 0: the recommended items the server names for this member, as a strip of icons;
 * a tap opens the item in the main web view. The answer also gives the tab's title and the icon
 * shape ("circle" or "round") that the favourites page uses.
 */
public class RecommendTabFragment extends Fragment {
    /**
     * Set in onCreateView. reload(), showLoading() and handleConfigResponse() all use it, so none
     * of them may run before the view exists.
     */
    private ViewGroup rootView;

    public RecommendTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_favor, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view fetches the list afresh.
        reload();
    }

    public void reload() {
        // Assumes MainActivity.appContext holds the MainActivity; otherwise the cast fails.
        MainActivity main = (MainActivity) MainActivity.appContext;
        Context context = main.getApplicationContext();
        String uid = PrefsHelper.getString(context, "app_uid", "");
        String id = PrefsHelper.getString(context, "dalrofenID", "");
        // Missing prefs fall back to empty strings, except the member type, which defaults to "1".
        String memType = PrefsHelper.getString(context, "mem_type", "1");
        String lang = PushUtils.getLanguageShort(context);
        // Half opacity marks the page as loading while the request is out.
        showLoading(true);
        MemberRequest request = new MemberRequest(main.webView, Request.Method.POST, "https://service.example/API5.5/app_actiontab_recom.php",
                new ConfigResponseListener(this), new ConfigErrorListener(this), "list", uid, lang, id, memType);
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    public void showLoading(boolean loading) {
        rootView.setAlpha(loading ? 0.5f : 1.0f);
    }

    // answer: {"title":"...","shape":"circle|round","items":[{"link":"...","thum":"..."}]}
    public void handleConfigResponse(String response) {
        Context context = rootView.getContext();
        LinearLayout tabList = (LinearLayout) rootView.findViewById(R.id.tab_list);
        // Cleared first so a reload replaces the icons instead of appending to them. If parsing
        // fails partway, only the icons built before the failure remain.
        tabList.removeAllViews();
        try {
            JSONObject config = new JSONObject(response);
            // optString gives an empty string when a key is missing. Title and shape are stored
            // even when items is absent and getJSONArray then throws.
            DalrofenApplication.recomTabTitle = config.optString("title");
            DalrofenApplication.recomIconShape = config.optString("shape");
            JSONArray items = config.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                RelativeLayout cell = new RelativeLayout(context);
                // Each cell is 70dp wide and as tall as the row, so the 60dp icon centred in it
                // leaves 5dp on either side.
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(PushUtils.dpToPx(context, 70), ViewGroup.LayoutParams.MATCH_PARENT);
                cellParams.gravity = Gravity.CENTER;
                cell.setLayoutParams(cellParams);
                NetworkImageView icon = new NetworkImageView(context);
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(PushUtils.dpToPx(context, 60), PushUtils.dpToPx(context, 60));
                iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                icon.setLayoutParams(iconParams);
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The link is kept as the icon's tag, so one listener class can serve every icon
                // and tell them apart by the view it receives.
                icon.setTag(item.getString("link"));
                icon.setOnClickListener(new RecommendClickListener(this));
                // Shown while the thumbnail loads and in place of it if loading fails.
                icon.setDefaultImageResId(R.drawable.pop_default);
                icon.setErrorImageResId(R.drawable.pop_error);
                icon.setImageUrl(item.getString("thum"), VolleySingleton.getInstance(context).getImageLoader());
                cell.addView(icon);
                tabList.addView(cell);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((MainActivity) MainActivity.appContext).updateRecomTitle();
    }
}
