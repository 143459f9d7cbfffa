/*
 * Shows the user's favorites as a horizontal row of image icons, read from the "favor_items"
 * preference. That preference is a JSON object whose "items" array holds entries with code, link
 * and thum. renderFavorites rebuilds the row from scratch in one of two modes: in normal mode,
 * tapping an icon opens its link; in "remove" mode, icons shake and a small red button deletes the
 * entry by code. removeFavorite rewrites the preference, refreshes MainActivity's favorite state
 * and re-renders in remove mode. setUserVisibleHint renders lazily, once per view, and again after
 * the shared icon-shape setting changes.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragment extends androidx.fragment.app.Fragment {
    /**
     * Static, so all instances and listeners share the view from whichever fragment last ran
     * onCreateView. It must be set before renderFavorites runs.
     */
    public static ViewGroup rootView;
    public static Context appContext;
    /**
     * True once the current view has been rendered. It is reset when a new view is created or when
     * the icon shape changes.
     */
    private boolean loaded = false;
    /**
     * Shape used by the last non-empty render. It stays empty until then, which keeps the shape
     * check in setUserVisibleHint off.
     */
    private String iconShape = "";

    public FavoriteFragment() {
    }

    // Lets the remove-button listener delete a favorite entry.
    static void removeFavoriteItem(FavoriteFragment fragment, String code) {
        fragment.removeFavorite(code);
    }

    /**
     * Keeps every entry whose code differs, so all duplicates of the code are removed. When none
     * remain, the preference is stored as an empty string, which the renderer shows as the empty
     * placeholder. A JSON error leaves the preference unchanged, but the refresh and re-render
     * still run.
     */
    private void removeFavorite(String code) {
        final String key = "favor_items";
        String favorItems = PrefsHelper.getString(appContext, key, "");
        if (!favorItems.equals("")) {
            JSONArray favorItemsTemp = new JSONArray();
            try {
                JSONArray favorites = new JSONObject(favorItems).getJSONArray("items");
                JSONObject entryObj;
                for (int i = 0; i < favorites.length(); i++) {
                    entryObj = favorites.getJSONObject(i);
                    if (!entryObj.getString("code").equals(code)) {
                        favorItemsTemp.put(entryObj);
                    }
                }
                // For example, items [A, B] with code A stores {"items":[B]}, while items [A]
                // alone stores "".
                favorItems = favorItemsTemp.length() > 0 ? new JSONObject().put("items", favorItemsTemp).toString() : "";
                PrefsHelper.putString(appContext, key, favorItems);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The cast requires MainActivity.appContext to hold the MainActivity instance.
        MainActivity main = (MainActivity) MainActivity.appContext;
        // Refreshes the main web view's favourite state after the deletion.
        main.refreshFavoriteState();
        // "remove" starts with "remove", so the re-render keeps the current scroll offset.
        this.renderFavorites("remove");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_favor, container, false);

        return rootView;
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.loaded = false;
    }

    /**
     * Any mode starting with "remove" keeps the scroll offset, and other modes scroll back to the
     * start. Only the exact value "remove" adds delete buttons.
     */
    public void renderFavorites(String mode) {
        String actiontabColor = "";
        HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.tab_scroll);
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout tabList = (LinearLayout) rootView.findViewById(R.id.tab_list);
        if (tabList != null) {
            tabList.removeAllViews();
        }
        if (!mode.startsWith("remove")) {
            scrollView.setScrollX(0);
        }
        String favorItems = PrefsHelper.getString(appContext, "favor_items", "");
        // With no favorites, a centered placeholder text is shown, colored against the action
        // tab's background.
        if (favorItems == null || favorItems.equals("")) {
            try {
                TextView textView = new TextView(appContext);
                textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(appContext.getString(R.string.action_tab_favor_empty));
                textView.setTextSize(12);
                tabList.addView(textView);
                // The color is taken from "actiontab_color" first; otherwise it is the part of
                // "tabstyle" before "|", falling back to black. For example, tabstyle
                // "#112233|default_2" gives "#112233". Any non-hex result becomes "#ffffff".
                actiontabColor = PrefsHelper.getString(appContext, "actiontab_color", "");
                if (actiontabColor == null || actiontabColor.equals("")) {
                    actiontabColor = PrefsHelper.getString(appContext, "tabstyle", "");
                    if (actiontabColor.equals("")) {
                        actiontabColor = "#000000|default_2";
                    }
                    actiontabColor = actiontabColor.split(Pattern.quote("|"))[0];
                }
                if (!PushUtils.isHexColor(actiontabColor)) {
                    actiontabColor = "#ffffff";
                }
                if (PushUtils.isDarkColor(actiontabColor)) {
                    textView.setTextColor(PushUtils.getColorCompat(appContext, R.color.text_white));
                } else {
                    textView.setTextColor(PushUtils.getColorCompat(appContext, R.color.text_default));
                }
            } catch (Exception e) {
            }
        } else {
            // An empty recommend-tab icon shape falls back to "circle"; the value also lets
            // setUserVisibleHint detect a change and re-render.
            this.iconShape = DalrofenApplication.recomIconShape.equals("") ? "circle" : DalrofenApplication.recomIconShape;
            try {
                JSONArray favorites = new JSONObject(favorItems).getJSONArray("items");
                // Walks from the last stored entry to the first, so the last entry in the array
                // appears leftmost.
                for (int i = favorites.length() - 1; i >= 0; i--) {
                    JSONObject entryObj = favorites.getJSONObject(i);
                    RelativeLayout tabLayout = new RelativeLayout(appContext);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    tabLayout.setLayoutParams(layoutParams);
                    // Each cell is 70dp wide and holds a 60dp icon centered in it.
                    tabLayout.getLayoutParams().width = PushUtils.dpToPx(appContext, 70);
                    NetworkImageView mButton;
                    // "round" uses RoundNetworkImageView, and "circle" clips a plain
                    // NetworkImageView to an oval outline. Any other shape gives a plain
                    // center-cropped square.
                    if (iconShape.equals("round")) {
                        mButton = new RoundNetworkImageView(appContext);
                    } else {
                        mButton = new NetworkImageView(appContext);
                    }
                    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mButton.setLayoutParams(buttonParams);
                    mButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mButton.getLayoutParams().width = PushUtils.dpToPx(appContext, 60);
                    mButton.getLayoutParams().height = PushUtils.dpToPx(appContext, 60);
                    if (iconShape.equals("circle")) {
                        mButton.setBackground(new ShapeDrawable(new OvalShape()));
                        mButton.setClipToOutline(true);
                    }
                    tabLayout.addView(mButton);
                    tabList.addView(tabLayout);

                    // In remove mode the entry's code goes in the red button's tag for
                    // TabClickListener. The icon itself gets no click listener, so tapping it does
                    // nothing.
                    if (mode.equals("remove")) {
                        mButton.setId(View.generateViewId());
                        Animation shake = AnimationUtils.loadAnimation(appContext, R.anim.shake);
                        mButton.startAnimation(shake);
                        Button removeButton = new Button(appContext);
                        RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        removeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        removeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        removeParams.setMargins(0, 0, 0, 0);
                        removeButton.setLayoutParams(removeParams);
                        removeButton.getLayoutParams().width = PushUtils.dpToPx(appContext, 20);
                        removeButton.getLayoutParams().height = PushUtils.dpToPx(appContext, 20);
                        removeButton.setPadding(0, 0, 0, 0);
                        removeButton.setGravity(Gravity.CENTER);
                        removeButton.setText("——");
                        removeButton.setTextColor(Color.WHITE);
                        removeButton.setTextSize(14);
                        removeButton.setStateListAnimator(null);
                        removeButton.setBackgroundResource(R.drawable.round_corner_red_bg);
                        removeButton.setTag(entryObj.getString("code"));
                        tabLayout.addView(removeButton);
                        removeButton.setOnClickListener(new TabClickListener(this));
                    } else {
                        // In normal mode the link is the icon's tag, which
                        // FavoriteItemClickListener reads on tap.
                        mButton.setTag(entryObj.getString("link"));
                        mButton.setOnClickListener(new FavoriteItemClickListener(this));
                    }
                    // The default image shows while loading and the error image if the load fails.
                    // Loading goes through the shared Volley image loader.
                    mButton.setDefaultImageResId(R.drawable.pop_default);
                    mButton.setErrorImageResId(R.drawable.pop_error);
                    String imgPath = entryObj.getString("thum");
                    mButton.setImageUrl(imgPath, VolleySingleton.getInstance(appContext).getImageLoader());
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sets the static context used by every render and by removeFavorite, so it must run
        // before either.
        appContext = getContext();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Does nothing unless the fragment is resumed, so hints that arrive before then never
        // render.
        if (isResumed()) {
            // A changed recomIconShape invalidates the cached render so icons take the new shape.
            if (!this.iconShape.equals("") && !DalrofenApplication.recomIconShape.equals(this.iconShape)) {
                this.loaded = false;
            }
            if (isVisibleToUser && !this.loaded) {
                this.renderFavorites("");
                this.loaded = true;
            }
        }
    }
}
