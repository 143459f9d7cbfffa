package com.dalrofen.tinyapple;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity listing the push-notification toggles: a master push row, per-topic rows read from the
 * cached settings JSON, and four fixed option rows.
 */
@SuppressLint("NewApi")
public class NotiSettingsActivity extends AppCompatActivity
{
    private SettingsAdapter2 adapter;
    private boolean pushEnabled;
    private ListView listView;
    public static Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A stored language is expected as "lang_COUNTRY"; a value without an underscore makes
        // lang[1] throw.
        String selLang = PrefsHelper.getString(this, "set_lang", "");

        if (!selLang.equals("")) {
            String [] lang = selLang.split("_");
            Locale locale = new Locale(lang[0], lang[1]);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        String status_set = PrefsHelper.getString(this, "status_set", "");

        // With no stored status colour, black is used, so status_set_arr[0] is always a parseable
        // colour string.
        if (status_set.equals("")) status_set = "#000000";

        // Pattern.quote is needed because split takes a regex and a bare "|" would split between
        // every character.
        String [] status_set_arr = status_set.split(Pattern.quote("|"));
        String [] navi_set_arr;

        if (!AppConstants.ALLOW_ROTATION)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The custom title feature must be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // 21, 5.0
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor(status_set_arr[0]));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // 23, 6.0
            {
                // Light status-bar icons are asked for only on a light background, so the icons
                // stay readable.
                if (!PushUtils.isDarkColor(status_set_arr[0])) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }

        setContentView(R.layout.activity_notisettings);
        // setFeatureInt has to follow setContentView for the custom title to be installed.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        appContext = NotiSettingsActivity.this;

        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
        TextView topBarTitle = (TextView) findViewById(R.id.topBartitle);

        topBarTitle.setText(getString(R.string.settings_menu_push_detail));
        listView = (ListView) findViewById(R.id.listview);

        adapter = new SettingsAdapter2(appContext);

        pushEnabled = PrefsHelper.getBoolean(appContext, "pushEnable", false);

        // "navi_set" takes precedence; only when it is empty is the colour taken from the first
        // "|" field of "tabstyle", e.g. "#000000|default_2" gives "#000000".
        String tabStyle = PrefsHelper.getString(appContext, "navi_set", "");
            
        if (tabStyle.equals("")) {
            tabStyle = PrefsHelper.getString(appContext, "tabstyle", "#000000|default_2");
            navi_set_arr = tabStyle.split(Pattern.quote("|"));
            tabStyle = navi_set_arr[0];
        }

        ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new NotiSettingsClickListener(this));

        if (!PushUtils.isDarkColor(tabStyle)) {
            topBarTitle.setTextColor(PushUtils.getColorCompat(appContext, R.color.text_default));
            closeBtn.setBackgroundResource(R.drawable.btn_back_dark);
        }

        // "default" is mapped to white before the check below so it gets the bordered background
        // rather than reaching Color.parseColor.
        if (tabStyle.equals("default")) tabStyle = "#ffffff";

        if (tabStyle.equals("#ffffff")) {
            topBar.setBackgroundResource(R.drawable.line_bg_bottom);
        } else {
            topBar.setBackgroundColor(Color.parseColor(tabStyle));
        }

        // Rows are maps with "type", "list" (title), "desc" and "on" ("1"/"0"); a "section" row
        // with an empty list acts as a separator.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "section");
        map.put("list", "");
        adapter.addItem(map);

        map = new HashMap<String, String>();
        map.put("type", "push");
        map.put("list", getString(R.string.settings_menu_push));
        map.put("desc", getString(R.string.push_agree_txt));
        map.put("on", (pushEnabled) ? "1" : "0");
        adapter.addItem(map);

        listView.setAdapter(adapter);

        // A non-empty cached settings JSON is used directly; otherwise the state is fetched from
        // the server.
        if (!((DalrofenApplication) this.getApplication()).pushSettingsJson.equals(""))
        {
            String jsonString = ((DalrofenApplication) this.getApplication()).pushSettingsJson;
            loadSettingsJson(jsonString);
        }
        else
        {
            requestPushState();
        }
    }

    /**
     * Stores the JSON back into the application so updateSetting can edit the same object later.
     */
    void loadSettingsJson(String jsonString)
    {
        ((DalrofenApplication) this.getApplication()).pushSettingsJson = jsonString;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "section");
        map.put("list", "");
        adapter.addItem(map);

        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject _object;
            Iterator<?> keys = jsonObject.keys();

            while (keys.hasNext())
            {
                String key = (String)keys.next();
                _object = jsonObject.getJSONObject(key);

                boolean agree = false;
                // Only the string "1" counts as on; a missing "on" key leaves the row off.
                if (_object.has("on")) agree = (_object.getString("on").equals("1"));

                // For "retarget" and "reminder" the local preference (default true) wins over the
                // JSON, and is forced off when notifications for that key are disabled.
                if (key.equals("retarget") || key.equals("reminder")) {
                    agree = PrefsHelper.getBoolean(appContext, "ps_"+key, true);

                    if (!PushUtils.isNotificationEnabled(appContext, key)) {
                        agree = false;
                    }
                }

                map = new HashMap<String, String>();
                map.put("type", key);
                map.put("list", _object.getString("title"));
                map.put("desc", _object.getString("desc"));
                map.put("on", (agree) ? "1" : "0");
                adapter.addItem(map);

                // The resolved state is written back as "ps_<key>" so later reads match what is
                // shown.
                PrefsHelper.putBoolean(appContext, "ps_"+key, agree);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        addPushOptions();
    }

    private void addPushOptions()
    {
        Boolean agree_1 = PrefsHelper.getBoolean(appContext, "ps1", false);
        Boolean agree_2 = PrefsHelper.getBoolean(appContext, "ps2", false);
        Boolean agree_3 = PrefsHelper.getBoolean(appContext, "ps3", false);
        Boolean agree_4 = PrefsHelper.getBoolean(appContext, "ps4", false);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "section");
        map.put("list", "");
        adapter.addItem(map);

        map = new HashMap<String, String>();
        map.put("type", "ps1");
        map.put("list", getString(R.string.settings_menu_push_detail1));
        map.put("desc", "");
        map.put("on", (agree_1) ? "1" : "0");
        adapter.addItem(map);

        map = new HashMap<String, String>();
        map.put("type", "ps2");
        map.put("list", getString(R.string.settings_menu_push_detail2));
        map.put("desc", "");
        map.put("on", (agree_2) ? "1" : "0");
        adapter.addItem(map);

        map = new HashMap<String, String>();
        map.put("type", "ps3");
        map.put("list", getString(R.string.settings_menu_push_detail3));
        map.put("desc", "");
        map.put("on", (agree_3) ? "1" : "0");
        adapter.addItem(map);

        map = new HashMap<String, String>();
        map.put("type", "ps4");
        map.put("list", getString(R.string.settings_menu_push_detail4));
        map.put("desc", "");
        map.put("on", (agree_4) ? "1" : "0");
        adapter.addItem(map);
    }

    private void requestPushState()
    {
        String pref_app_uid = PrefsHelper.getString(appContext, "app_uid", "");
        String pref_device_id = PrefsHelper.getString(appContext, "device_id", "");
        String pref_dalrofenID = PrefsHelper.getString(appContext, "dalrofenID", "");
        boolean pref_push = PrefsHelper.getBoolean(appContext, "pushEnable", false);
        String language = PushUtils.getLanguageShort(appContext);

        PushStateRequest request = new PushStateRequest(this, Request.Method.POST, "https://api.appservice.example/API5.5/push_state.php", new NotiSettingsResponseListener(this), new PushStateErrorListener(this),
                pref_app_uid, pref_device_id, pref_push, pref_dalrofenID, language);
        VolleySingleton.getInstance(appContext).getRequestQueue().add(request);
    }

    /**
     * Sets "on" for the matching top-level key in the cached JSON and reports the change; an
     * unknown key leaves the JSON unchanged but is still sent.
     */
    public void updateSetting (String key, String value)
    {
        String jsonString = ((DalrofenApplication) this.getApplication()).pushSettingsJson;

        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject _object;
            Iterator<?> keys = jsonObject.keys();

            while (keys.hasNext())
            {
                String this_key = (String)keys.next();
                _object = jsonObject.getJSONObject(this_key);

                if (this_key.equals(key))
                {
                    _object.put("on", value);
                    jsonObject.put(this_key, _object);
                    break;
                }
            }

            ((DalrofenApplication) this.getApplication()).pushSettingsJson = jsonObject.toString();
            ((MainActivity) MainActivity.appContext).sendPushState(key, value);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void finishWithAnimation()
    {
        finish();
        // The transition override must follow finish() to replace the exit animation.
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed()
    {
        finishWithAnimation();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Redraws rows whenever the screen returns, so toggle states changed elsewhere show up.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
