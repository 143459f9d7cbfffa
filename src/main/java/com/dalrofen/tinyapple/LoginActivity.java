/*
 * Shows the login screen as a dimmed overlay window above the main screen and runs a chain of
 * network calls for signing in. attemptLogin checks both fields, hides the keyboard, shows the
 * spinner and posts a login-certification request; every request built here passes this activity
 * to its listener objects. sendAuthSsl, postForm and saveAndLogin are not called inside this
 * class. saveAndLogin stores the credentials and shop settings, builds the POST body, hands it to
 * the main activity and then asks for self certification. The static appContext and pendingUrl are
 * shared state, and pendingUrl may also carry parameters for up to two extra buttons.
 */
package com.dalrofen.tinyapple;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class LoginActivity extends AppCompatActivity {
    /**
     * Read from the launching intent's extras in onCreate, false when absent.
     */
    boolean fromSettings = false, fromPopview = false;
    /**
     * Points at the latest created login screen; onCreate sets it before any preference read that
     * uses it.
     */
    public static Context appContext;
    /**
     * Target to open after login: empty or "roulette" makes saveAndLogin ask for a reload instead,
     * onCreate cuts button parameters off it, and closeLogin clears it.
     */
    public static String pendingUrl = "";
    EditText idInput, pwdInput;
    /**
     * Latest popup made by showMessage; while it is showing, further messages fall back to toasts.
     */
    ConfirmDialog messageDialog;
    /**
     * Created in onCreate, so every method that shows it needs onCreate to have run; onPause and
     * closeLogin dismiss it.
     */
    Dialog progressDialog;

    // 키보드 토글 버튼 클릭 시, 가상 키보드 on/off
    void toggleKeyboard(View v) {
        int resId;
        ImageView keyboard = findViewById(R.id.keyboard);
        // The keyboard image and the button icon move in opposite directions: showing the keyboard
        // sets the "off" image, hiding it sets the "on" image.
        if (keyboard.getVisibility() == View.GONE) {
            resId = R.drawable.btn_keyboard_off;
            keyboard.setVisibility(View.VISIBLE);
        } else {
            resId = R.drawable.btn_keyboard_on;
            keyboard.setVisibility(View.GONE);
        }
        v.setBackgroundResource(resId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A request may still be pending when the screen goes to the background, so the spinner is
        // closed here and not only when a reply arrives.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void requestSelfCert(String user_id) {
        String app_uid = PrefsHelper.getString(appContext, "app_uid", "");
        String memberNo = PrefsHelper.getString(appContext, "mem_type", "1");
        String device_lang = PushUtils.getLanguageShort(appContext);
        // Posts the user id with the stored app uid, short device language and mem_type (default
        // "1"); LoginResponseListener4 and LoginErrorListener3 receive the outcome.
        LoginRequest req = new LoginRequest(this, Request.Method.POST, "https://api.dalrofen.co.kr/API5.5/login_cert_self.php",
                new LoginResponseListener4(LoginActivity.this),
                new LoginErrorListener3(LoginActivity.this),
                app_uid, device_lang, user_id, memberNo);
        VolleySingleton.getInstance(appContext).getRequestQueue().add(req);
    }

    final void sendAuthSsl(String login_host, String client_id, String login_exe, String logout_url, String login_param, String login_cookie) {
        String username = idInput.getText().toString();
        String userpwd = pwdInput.getText().toString();
        String user_agent = System.getProperty("http.agent");
        // The JSON body is built by hand; JSONObject.quote escapes the id and password, so an id
        // a"b becomes "a\"b" and cannot break the structure.
        String cafe24_login = "{\"adminLoginForm::member_id\":" + JSONObject.quote(username) + ",\"adminLoginForm::member_passwd\":" + JSONObject.quote(userpwd) + ",\"adminLoginForm::check_save_id\":\"\"}";
        // The six shop settings are not used here and are only forwarded to LoginResponseListener3
        // for the next step.
        AuthRequest authReq = new AuthRequest(LoginActivity.this, Request.Method.POST, "https://login2.cafe24ssl.com/crypt/AuthSSLManagerV2.php",
                new LoginResponseListener3(LoginActivity.this, client_id, user_agent, login_host, login_exe, logout_url, login_param, login_cookie),
                new LoginErrorListener4(LoginActivity.this), cafe24_login, user_agent);
        VolleySingleton.getInstance(appContext).getRequestQueue().add(authReq);
    }

    final void postForm(String login_host, String client_id, String login_exe, String logout_url, String login_param, String login_cookie, Map<String, String> map) {
        login_exe.equals("");
        // Posts the form map to login_exe and forwards the same six settings to
        // LoginResultListener; network failures go to LoginErrorListener2.
        PostFormRequest req = new PostFormRequest(LoginActivity.this, Request.Method.POST, login_exe,
                new LoginResultListener(LoginActivity.this, login_host, client_id, login_exe, logout_url, login_param, login_cookie),
                new LoginErrorListener2(LoginActivity.this), map);
        VolleySingleton.getInstance(appContext).getRequestQueue().add(req);
    }

    void showMessage(String message, boolean popup) {
        // A toast is used when popup is false or an earlier popup is still showing, so popups
        // never stack; otherwise a new centred dialog replaces messageDialog, its single button
        // handled by LoginDismissClickListener.
        if (!popup || (messageDialog != null && !(!messageDialog.isShowing())))
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        else {
            messageDialog = new ConfirmDialog(appContext, getString(R.string.app_name), message,
                    "", Gravity.CENTER, getString(android.R.string.yes), new LoginDismissClickListener(this));
            messageDialog.show();
        }
    }

    final void saveAndLogin(String host, String client_id, String login_exe, String logout_url, String login_param, String login_cookie) {
        // Any spinner already up is closed and shown again, so exactly one is visible during the
        // final step.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog.show();
        // Spaces are removed anywhere in the id, so " ab c" is saved and posted as "abc".
        String user_id = idInput.getText().toString().replaceAll(" ", "");
        String user_pwd = pwdInput.getText().toString();
        String shop_login_key = PrefsHelper.getString(appContext, "shop_login_key", "");
        try {
            // The saved password is encrypted with shop_login_key; if encryption throws, an empty
            // value is saved, which the auto-login in onCreate treats as no password.
            user_pwd = PushUtils.encrypt(user_pwd, shop_login_key);
        } catch (Exception e) {
            e.printStackTrace();
            user_pwd = "";
        }
        // dalrofenID, shop_key and shop_login_key are what the auto-login in onCreate reads back.
        PrefsHelper.putString(appContext, "dalrofenID", user_id);
        PrefsHelper.putString(appContext, "shop_key", user_pwd);
        PrefsHelper.putString(appContext, "shop_host", host);
        PrefsHelper.putString(appContext, "shop_client_id", client_id);
        PrefsHelper.putString(appContext, "shop_login_exe", login_exe);
        PrefsHelper.putString(appContext, "shop_logout_url", logout_url);
        PrefsHelper.putString(appContext, "shop_login_param", login_param);
        PrefsHelper.putString(appContext, "shop_login_cookie", login_cookie);
        login_exe.equals("");
        String post_str;
        // This host gets a token-based body (mem_type as shop_no, the URL-encoded shop_token,
        // client id, user agent) instead of the typed id and password.
        if (host.equals("cafe24")) {
            String shop_no = PrefsHelper.getString(appContext, "mem_type", "1");
            String encrypted_str = PrefsHelper.getString(appContext, "shop_token", "");
            String user_agent = System.getProperty("http.agent");
            post_str = "shop_no=" + shop_no + "&encrypted_str=" + PushUtils.urlEncode(encrypted_str) +
                        "&client_id=" + client_id + "&app_user_agent=" + user_agent +
                        "from" + "@" + "APP_DALROFEN_ANDROID";
        } else {
            //process for parameters
            String[] inputParam = login_param.split(Pattern.quote("|"));
            // login_param is pipe-separated: entry 0 names the id field, entry 1 the password
            // field, and any further entries are appended verbatim. For "uid|pw|mode=1", id bob
            // and password x the body is uid=bob&pw=x&mode=1. The password here is the typed text,
            // not the encrypted value saved above, and at least two entries are needed.
            post_str = inputParam[0] + "=" + PushUtils.urlEncode(user_id) + "&" + inputParam[1] + "=" + PushUtils.urlEncode(pwdInput.getText().toString());
            if (inputParam.length > 2) {
                for (int i=2; i<inputParam.length; i++) {
                    post_str += ("&" + inputParam[i]);
                }
            }
        }
        //target of next task
        String nextUrl = (pendingUrl.equals("") || pendingUrl.equals("roulette")) ? "reload" : pendingUrl;
        // MainActivity.appContext is cast to the main activity, so that screen must exist;
        // delayedLoad gets login_exe, the body, the next target and a delay of 1000.
        MainActivity mainActivity = (MainActivity) MainActivity.appContext;
        mainActivity.delayedLoad(login_exe, post_str, nextUrl, 1000);
        // Sent right after the load is handed off, without waiting for it.
        requestSelfCert(user_id); //request self certification
    }

    private boolean validateInput() {
        // The id is checked first, so with both fields empty only the id toast appears; a
        // space-only id passes here, though saveAndLogin strips it to empty.
        if (idInput.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.appContext, getString(R.string.toast_msg_id), Toast.LENGTH_LONG).show();
            return false;
        } else if (pwdInput.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.appContext, getString(R.string.toast_msg_pw), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    final void closeLogin() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // Clearing the target keeps the next login screen from reusing it or its button
        // parameters.
        pendingUrl = "";
        finish();
        overridePendingTransition(R.anim.noani, R.anim.fade_out);
    }

    //request login certification
    private void requestLoginCert() {
        String app_uid = PrefsHelper.getString(appContext, "app_uid", "");
        String device_lang = PushUtils.getLanguageShort(appContext);
        // First network step of a login, sending only the app uid and language;
        // LoginResponseListener5 gets the reply.
        LoginRequest2 req = new LoginRequest2(this, Request.Method.POST, "https://api.dalrofen.co.kr/API5.5/login_cert.php",
                new LoginResponseListener5(LoginActivity.this),
                new LoginErrorListener4(LoginActivity.this), app_uid, device_lang);
        VolleySingleton.getInstance(appContext).getRequestQueue().add(req);
    }

    final void attemptLogin() {
        if (validateInput()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden through each field's window token before the spinner is
            // shown.
            imm.hideSoftInputFromWindow(idInput.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(pwdInput.getWindowToken(), 0);
            progressDialog.show();
            requestLoginCert();
        }
    }

    // 뒤로 가기 버튼 클릭 시, 팝업 화면을 닫음
    @Override
    public void onBackPressed() {
        closeLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AppConstants.ALLOW_ROTATION)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //화면 세로방향 고정

        //로컬 설정에 따라 텍스트 변환
        String set_lang = PrefsHelper.getString(this, "set_lang", "");
        // set_lang must look like language_country: "ko_KR" gives Locale("ko", "KR"), while a
        // value without an underscore throws at lang[1]. This runs before setContentView so that
        // inflated texts use the chosen locale.
        if (!set_lang.equals("")) {
            String[] lang = set_lang.split("_");
            Locale locale = new Locale(lang[0], lang[1]);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        //화면안의 다른 뷰에 오버레이되도록 처리 -------------------START
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The visible display frame's bottom edge is used as the height, so the area above the
        // frame's top is included.
        int screenHeight = displayRectangle.bottom;
        int screenWidth = displayRectangle.width();
        window.setLayout(screenWidth, screenHeight);

        // The flags given here are replaced two lines below, so only dim-behind stays set,
        // darkening the screen behind the login to half.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                1024, WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);

        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);
        //화면안의 다른 뷰에 오버레이되도록 처리 -------------------END

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The keyboard stays hidden on entry, and when it opens the layout resizes instead of
        // being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.loginpage);  //로그인 화면:loginpage.xml

        appContext = this;
        // The spinner uses the progress_circle layout in the NewDialog style.
        progressDialog = new Dialog(this, R.style.NewDialog);
        View progressView = LayoutInflater.from(this).inflate(R.layout.progress_circle, null);
        progressDialog.setContentView(progressView);

        Intent intent = getIntent();
        fromSettings = intent.getBooleanExtra("fromSettings", false);
        fromPopview = intent.getBooleanExtra("fromPopview", false);

        String tabStyle = PrefsHelper.getString(appContext, "navi_set", "");
        // navi_set wins; otherwise the colour before the pipe in tabstyle is used, so the default
        // "#000000|default_2" gives "#000000".
        if (tabStyle.equals("")) {
            String tabstyle = PrefsHelper.getString(appContext, "tabstyle", "#000000|default_2");
            String[] tabStyles = tabstyle.split(Pattern.quote("|"));
            tabStyle = tabStyles[0];
        }

        idInput = (EditText) findViewById(R.id.user_id);
        pwdInput = (EditText) findViewById(R.id.user_pwd);
        String btnTitle1 = "", btnUrl1 = "", btnTitle2 = "", btnUrl2 = "";
        // Button parameters in the target take precedence: dalrofenBtn and dalrofenLink give the
        // first button, dalrofenBtn2 and dalrofenLink2 a second.
        if (pendingUrl.contains("dalrofenBtn")) {
            btnTitle1 = PushUtils.getQueryParam(pendingUrl,"dalrofenBtn");
            btnUrl1 = PushUtils.getQueryParam(pendingUrl, "dalrofenLink");
            if (pendingUrl.contains("dalrofenBtn2")) {  //second button
                btnTitle2 = PushUtils.getQueryParam(pendingUrl, "dalrofenBtn2");
                btnUrl2 = PushUtils.getQueryParam(pendingUrl, "dalrofenLink2");
            }
            // The target is cut at the first "?dalrofenBtn" or "&dalrofenBtn", so the button
            // parameters must come last and follow ? or &. For
            // "page?dalrofenBtn=Join&dalrofenLink=self" the target becomes "page", and the link
            // "self" is replaced by it.
            int position = pendingUrl.contains("?dalrofenBtn")? pendingUrl.indexOf("?dalrofenBtn"): pendingUrl.indexOf("&dalrofenBtn");
            pendingUrl = pendingUrl.substring(0, position);  //trim login_urls parameters
            if (btnUrl1.equals("self")) btnUrl1 = pendingUrl;
        }
        // Stored lc_ buttons are used only when the target gave neither a title nor a link for the
        // first button.
        if (btnTitle1.equals("") && btnUrl1.equals("")) {
            btnTitle1 = PrefsHelper.getString(appContext, "lc_title1", "");
            btnUrl1 = PrefsHelper.getString(appContext, "lc_url1", "");
            if (btnTitle2.equals("") && btnUrl2.equals("")) {
                btnTitle2 = PrefsHelper.getString(appContext, "lc_title2", "");
                btnUrl2 = PrefsHelper.getString(appContext, "lc_url2", "");
            }
        }

        ImageButton closeButton = findViewById(R.id.closeBtn);
        //닫기 버튼
        closeButton.setOnClickListener(new LoginClickListener(this));

        ImageButton keyboardBtn = findViewById(R.id.keyboardBtn);
        //가상키보드 온오프 버튼
        keyboardBtn.setOnClickListener(new LoginClickListener2(this));

        Button sendButton = findViewById(R.id.sendBtn);
        //로그인 버튼
        sendButton.setOnClickListener(new LoginButtonListener(this));

        // The second button appears only with a titled first button, together with a divider; the
        // first opens its link through LoginTargetClickListener, the second through
        // MenuItemClickListener.
        if (!btnTitle1.equals("")) {
            Button btn1 = (Button) findViewById(R.id.customBtn);
            btn1.setVisibility(View.VISIBLE);
            btn1.setText(btnTitle1);
            btn1.setOnClickListener(new LoginTargetClickListener(LoginActivity.this, btnUrl1));
            if (!btnTitle2.equals("")) {  //second button
                findViewById(R.id.bt_split).setVisibility(View.VISIBLE); //divider line of two buttons
                Button btn2 = (Button) findViewById(R.id.customBtn2);
                btn2.setVisibility(View.VISIBLE);
                btn2.setText(btnTitle2);
                btn2.setOnClickListener(new MenuItemClickListener(LoginActivity.this, btnUrl2));
            }
        }

        //logo icon background ---------------------------------------------------------
        ImageView iconView = findViewById(R.id.icon);
        float[] outerR = new float[] {5, 5, 5, 5, 5, 5, 5, 5};
        RectF inset = new RectF(30, 30, 30, 30);
        float[] innerR = new float[] {5, 5, 5, 5, 5, 5, 5, 5};
        // Radius-5 corners with a 30-unit inset on every side give a ring, so only a white frame
        // around the logo is filled.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerR, inset, innerR));
        shapeDrawable.getPaint().setColor(getResources().getColor(R.color.bg_white));
        shapeDrawable.getPaint().setAntiAlias(true);
        iconView.setBackground(shapeDrawable);

        // "default" counts as white; white gets the white-style text and a dark fill, while any
        // other colour tints the button itself.
        if (tabStyle.equals("default")) tabStyle = "#ffffff";
        Boolean isDark = PushUtils.isDarkColor(tabStyle);
        // Light colours get the default button text colour.
        if (!isDark.booleanValue()) sendButton.setTextColor(PushUtils.getColorCompat(LoginActivity.appContext, R.color.button_text_color_default));
        try {
            if (!tabStyle.equals("#ffffff")) sendButton.getBackground().setColorFilter(Color.parseColor(tabStyle), PorterDuff.Mode.SRC_IN);
            else {
                sendButton.setTextColor(PushUtils.getColorCompat(LoginActivity.appContext, R.color.button_text_color_white));
                sendButton.getBackground().setColorFilter(PushUtils.getColorCompat(LoginActivity.appContext, R.color.bg_dark), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            //색상 값이 잘못된 경우 기본 버튼 색상 유지
        }

        pwdInput.setOnKeyListener(new EnterKeyListener(this));  //enter key event

        //로그인 화면이 열렸음을 메인 화면에 알림
        MainActivity mainActivity = (MainActivity) MainActivity.appContext;
        // Like saveAndLogin, this needs the main activity to have been created.
        mainActivity.requestCafe24ShopNum();

        //자동 로그인
        if (PushUtils.isAutoLogin(appContext)) {
            String dalrofen_id = PrefsHelper.getString(appContext, "dalrofenID", "");
            String dalrofen_pwd = PrefsHelper.getString(appContext, "shop_key", "");
            String shop_login_key = PrefsHelper.getString(appContext, "shop_login_key", "");
            if (!dalrofen_pwd.equals("")) {
                try {
                    // Decrypts with the same shop_login_key saveAndLogin used; if decryption
                    // throws, the stored text is kept as it is.
                    dalrofen_pwd = PushUtils.decrypt(dalrofen_pwd, shop_login_key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only a saved id with a non-empty password fills the fields and calls attemptLogin at
            // once, without a button press.
            if (!dalrofen_id.equals("") && !dalrofen_pwd.equals("")) {
                idInput.setText(dalrofen_id);
                pwdInput.setText(dalrofen_pwd);
                attemptLogin();
            }
        }
    }
}
