/*
 * Shows a settings screen that lists the app languages stored in preferences and marks the one in
 * use. Its status bar and top bar are colored from stored values. onCreate applies any saved
 * locale before inflating views. It then builds the adapter rows (a section row, one row per
 * language code, a closing section row) and sends item clicks to LangItemClickListener.
 * confirmLangChange asks the user through a ConfirmDialog. When no language list is stored, the
 * screen closes at once.
 */
package com.dalrofen.tinyapple;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class LangSettingsActivity extends AppCompatActivity {
    public static Context appContext;
    private ListView listView;
    LangSettingsAdapter adapter;
    ConfirmDialog confirmDialog;

    /**
     * Builds and shows a yes/no dialog titled with the app name. The chosen code goes only to the
     * yes listener; the no listener gets just this activity.
     */
    void confirmLangChange(final String code) {
        confirmDialog = new ConfirmDialog(appContext, getString(R.string.app_name),
                getString(R.string.current_lang_confirm), Gravity.CENTER,
                getString(android.R.string.yes), getString(android.R.string.no),
                new LangConfirmClickListener(this, code),
                new LangApplyClickListener(this));
        confirmDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved locale must look like language_country, so "en_US" gives Locale("en","US"). A
        // value with no underscore makes langTemp[1] throw. It is applied before setContentView so
        // the layout picks up that locale's strings.
        String appLangOn = PrefsHelper.getString(this,"set_lang","");
        if (!appLangOn.equals("")) {
            String[] langTemp = appLangOn.split("_");
            Locale locale = new Locale(langTemp[0], langTemp[1]);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());
        }
        // status_set holds pipe-separated values whose first part is the status bar color.
        // Pattern.quote is needed because a bare | is regex alternation and would split between
        // every character.
        String statusColorSet = PrefsHelper.getString(this,"status_set", "");
        if (statusColorSet.equals("")) statusColorSet = "#000000";
        String[] statusColorSetV =  statusColorSet.split(Pattern.quote("|"));
        if (!AppConstants.ALLOW_ROTATION) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Window features must be requested before setContentView. The custom title layout is set
        // right after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor(statusColorSetV[0]));
            // Dark status bar icons are requested only on API 23 and up, and only when isDarkColor
            // reports the status color as not dark.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !PushUtils.isDarkColor(statusColorSetV[0])) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_notisettings);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        appContext = this;
        String appLang = PrefsHelper.getString(appContext,"app_lang", "");
        // app_lang is a pipe list of short codes such as "ko|en|ja". Splitting an empty string
        // still yields one empty element, which is why the empty check comes first.
        String[] appLangs =  appLang.split(Pattern.quote("|"));

        if (! appLang.equals("") && appLangs.length >= 1) {
            RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
            TextView topBarTitle = (TextView) findViewById(R.id.topBartitle);
            topBarTitle.setText(getString(R.string.current_lang));

            String setColor;

            listView = (ListView) findViewById(R.id.listview);
            adapter = new LangSettingsAdapter(appContext);

            // navi_set wins when set. Otherwise the first part of tabstyle is used, which falls
            // back to "#000000".
            setColor = PrefsHelper.getString(appContext,"navi_set", "");
            if (setColor.equals("")) {
                String tabstyleColor = PrefsHelper.getString(appContext,"tabstyle",
                        "#000000|default_2");
                String[] tabstyleColorV = tabstyleColor.split(Pattern.quote("|"));
                setColor = tabstyleColorV[0];
            }

            ImageButton topCloseBtn = findViewById(R.id.closeBtn);
            topCloseBtn.setOnClickListener(new LangSettingsClickListener(this));

            if (!PushUtils.isDarkColor(setColor)) {
                topBarTitle.setTextColor(PushUtils.getColorCompat(appContext, R.color.text_default));
                topCloseBtn.setBackgroundResource(R.drawable.btn_back_dark);
            }

            if (setColor.equals("default")) {
                setColor = "#ffffff";
            }

            // Inserts an alpha byte for the selected-row color. "#3366cc" becomes "#1A3366cc", the
            // same color at 0x1A of 0xFF opacity, about 10%.
            adapter.setSelectedColor(setColor.replace("#", "#1A"));
            if (setColor.equals("#ffffff")) {
                topBar.setBackgroundResource(R.drawable.line_bg_bottom);
            } else {
                topBar.setBackgroundColor(Color.parseColor(setColor));
            }

            // Display names for the supported codes. A code not in this map gets a null "list"
            // label.
            final HashMap<String, String> lang_list = new HashMap<>();
            lang_list.put("ko","한국어");
            lang_list.put("en","English");
            lang_list.put("ja","日本語");
            lang_list.put("zh","简体中文");
            lang_list.put("tw","繁體中文");
            lang_list.put("vi","Tiếng Việt");

            String selLang = PushUtils.getLanguageShort(appContext);

            HashMap<String, String> map = new HashMap<>();
            map.put("type", "section");
            map.put("list", "");
            adapter.addItem(map);

            for (int i = 0; i < appLangs.length; i++) {
                String thisLang = lang_list.get(appLangs[i]);
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("type", "list");
                map2.put("list", thisLang);
                map2.put("code", appLangs[i]);

                // Only rows whose code equals the current short language get on = "1". If none
                // match, no row is marked.
                if (selLang.equals(appLangs[i])) {
                    map2.put("on","1");
                } else {
                    map2.put("on","0");
                }
                adapter.addItem(map2);
            }

            HashMap<String, String> map3 = new HashMap<>();
            map3.put("type", "section");
            map3.put("list", "");
            adapter.addItem(map3);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new LangItemClickListener(this));
            scheduleSelectionReset();
        } else {
            // Without a stored language list there is nothing to choose, so the screen closes
            // right away.
            closeWithTransition();
        }
    }

    @Override
    public void onBackPressed() {
        closeWithTransition();
    }

    /**
     * The transition is set right after finish() so it replaces the default exit animation.
     */
    public void closeWithTransition() {
        finish();
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    final void scheduleSelectionReset() {
        new Handler().postDelayed(new LangSettingsResetRunnable(this), 300L);
    }
}
