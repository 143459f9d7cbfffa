/*
 * Builds the settings screen as one list. onCreate reads stored preferences and styles the status
 * bar, top bar and point bar from saved colour strings. It then fills a SettingsAdapter with row
 * maps (type, list, and optional new, on, call, link, icon, subtxt) in fixed groups separated by
 * section rows. Listener classes handle row taps, the back button and the point bar, and call back
 * into the package-private action methods here. onResume re-reads badge counts, push state and
 * points into the existing rows. URLs meant for the main screen go to MainActivity before this
 * screen finishes.
 */
package com.dalrofen.tinyapple;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class SettingsActivity extends AppCompatActivity {
	
	/**
	 * Set to this activity in onCreate, and most later preference reads, toasts, dialogs and
	 * intents here go through it, so it must not be read before onCreate runs.
	 */
	public static Context appContext;
	
	/**
	 * Static login flag read when the login/logout row is built, when points are labelled and in
	 * canShowRewards; each of those reads pairs it with auto-login mode.
	 */
	public static boolean loggedIn = false;
	/**
	 * Counts taps on the version row that found no newer version; when it reaches 7, the next tap
	 * tries tester registration (see checkForUpdate).
	 */
	private int updateCheckCount = 0;
	/**
	 * Badge counts loaded from preferences; a row gets new=1 when its count is above zero.
	 */
	private int newsBadgeCount = 0;
	private int couponBadgeCount = 0;
	private int pushBadgeCount = 0;
	
	SettingsAdapter adapter;
	private ListView listView;
	private LinearLayout pointLayout;
	/**
	 * True while the lock-screen guide overlay is shown, so the first back press hides it instead
	 * of closing the screen.
	 */
	private boolean guideVisible = false;
	private String latestVersion, appVersion;
	private boolean pushEnabled;
	/**
	 * A non-empty value makes onResume hand it to the main screen and close this one.
	 */
	public String pendingUrl = "";

	ConfirmDialog updateDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// The stored language must have the form language_country, because both halves feed the
		// Locale below; it is applied before setContentView so the layout inflates with the chosen
		// strings.
		String mylang = PrefsHelper.getString(this, "set_lang", "");
		if (!mylang.equals("")) {
			String[] lang = mylang.split("_");
			Locale locale = new Locale(lang[0], lang[1]);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.setLocale(locale);
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}

	    String statusColor = PrefsHelper.getString(this, "status_set", "");
	    if(statusColor.equals("")) statusColor = "#000000";
	    // Pattern.quote makes '|' a literal separator instead of regex alternation; only the first
	    // field, a colour string, is used.
	    String[] statusArr = statusColor.split(Pattern.quote("|"));
	    
	    //화면회전 완전금지
	    if(!AppConstants.ALLOW_ROTATION){
	    	this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    
        // The custom title feature must be requested before setContentView, and setFeatureInt
        // below must come after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor(statusArr[0]));
        // The light-status-bar flag (dark icons) exists only from API 23 and is set only when the
        // status colour is light.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	        if(!PushUtils.isDarkColor(statusArr[0])){
	        	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	        }
        }
		
		setContentView(R.layout.activity_settings);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		appContext = this;
		
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
		TextView title = (TextView)findViewById(R.id.topBartitle);
		title.setText(getString(R.string.settings_title));
		
		listView = (ListView)findViewById(R.id.listview);
	    adapter = new SettingsAdapter(appContext);
	    
	    //데이터 가져오기
	    String cscall = PrefsHelper.getString(appContext, "cscall", "");
	    latestVersion = PrefsHelper.getString(appContext, "updatever", "1.0");
	    String settings_menu = PrefsHelper.getString(appContext, "settings_menu", "");
	    String settings_links = PrefsHelper.getString(appContext, "settings_links", "");
	    pushEnabled = PrefsHelper.getBoolean(appContext, "pushEnable", false);
	    boolean lockScreen = PrefsHelper.getBoolean(appContext, "lockScreen", false);
	    boolean lockEnable = PrefsHelper.getBoolean(appContext, "lockEnable", false);
	    boolean isLogined = PrefsHelper.getBoolean(appContext, "loginPoint", false);
	    int appPoint = PrefsHelper.getInt(appContext, "apppoint", 0);
	    newsBadgeCount = PrefsHelper.getInt(appContext, "badge_news", 0);
	    couponBadgeCount = PrefsHelper.getInt(appContext, "badge_coupon", 0);
	    pushBadgeCount = PrefsHelper.getInt(appContext, "badge_push", 0);
	    String naviSet = PrefsHelper.getString(appContext, "navi_set", "");
	    String tabstyle = PrefsHelper.getString(appContext, "tabstyle", "");
	    if(tabstyle.equals("")) tabstyle = "#000000|default_2";
	    
	    //락스크린 가이드
	    if(lockScreen && !lockEnable){
	    	String lock_guide_date = PrefsHelper.getString(appContext, "lock_guide_date", "");
	    	String todayStr = PushUtils.getTodayDate();
	    	if(!lock_guide_date.equals(todayStr)){
	    		//보여준다
	    		RelativeLayout guide = (RelativeLayout) findViewById(R.id.guide);
	    		guide.setVisibility(View.VISIBLE);
	    		guideVisible = true;
	    		//이미지
	    		ImageView guide_img = (ImageView) findViewById(R.id.guide_text_img);
	    		String lang = PushUtils.getLanguageShort(appContext);
	            // Korean keeps the layout's own image; any other language without its own drawable
	            // gets the English one.
	            if(lang.equals("ja")){ //ja TW CN EN
	            	guide_img.setImageResource(R.drawable.guide_lock_ja);
		        }else if(lang.equals("zh")){
		        	guide_img.setImageResource(R.drawable.guide_lock_zh);
		        }else if(lang.equals("tw")){
		        	guide_img.setImageResource(R.drawable.guide_lock_tw);
			    }else if(!lang.equals("ko")){
		        	guide_img.setImageResource(R.drawable.guide_lock_en);
			    }
	            
	            //오늘 날짜 저장 & 가이드 숨김
		        ImageButton btnCloseGuide = (ImageButton) findViewById(R.id.btn_close_guide);
		        btnCloseGuide.setOnClickListener(new LockGuideDismissListener(this, guide, todayStr));
	    	}
	    }
	    
	    ImageButton btnBack = (ImageButton) findViewById(R.id.closeBtn);
        btnBack.setOnClickListener(new SettingsClickListener(this));
        
        //푸시동의 체크 - 푸시가 켜져있지만 OS상 off일 경우
        boolean notificationOn = PushUtils.isNotificationEnabled(appContext, "message");
        // If the OS has these notifications off while the saved flag is on, the saved flag is
        // turned off so the push row matches the system.
        if(!notificationOn && pushEnabled){
        	pushEnabled = notificationOn;
        	PrefsHelper.putBoolean(appContext, "pushEnable", notificationOn);
        }
        
        //탭 없을 경우 상단 구분색 체크
        if(naviSet.equals("")){
        	String[] tabsetArr = tabstyle.split(Pattern.quote("|"));
        	naviSet = tabsetArr[0];
        }
        // A light bar gets dark title text and a dark back icon; a dark bar keeps the layout
        // defaults.
        Boolean topDarkBg = PushUtils.isDarkColor(naviSet);
        if(!topDarkBg){ //어두운 글자
        	title.setTextColor(PushUtils.getColorCompat(appContext, R.color.text_default));
        	btnBack.setBackgroundResource(R.drawable.btn_back_dark);
        }
        
        //리스트 포커스 색상
        if(naviSet.equals("default")) naviSet = "#ffffff";
        // Prefixing alpha 1A turns #RRGGBB into #AARRGGBB at 26/255 opacity. For example, #ff0000
        // becomes #1Aff0000. This needs a six-digit # colour, which is why 'default' is mapped to
        // white just above.
        adapter.setHighlightColor(naviSet.replace("#", "#1A")); //10% opacity
        
        //상단바 색상
		if(naviSet.equals("#ffffff")){
			topBar.setBackgroundResource(R.drawable.line_bg_bottom);
		}else{
			topBar.setBackgroundColor(Color.parseColor(naviSet));
		}
		appVersion = PushUtils.getAppVersionName(appContext);
		
		pointLayout = (LinearLayout)findViewById(R.id.myPoint);
		// The point bar is hidden only when the lock feature is off, the points login flag is
		// false and the stored balance is zero or less.
		if(!lockScreen && !isLogined && appPoint <= 0){
			pointLayout.setVisibility(View.GONE);
		}else{
			//포인트바
	        String[] tabSet = tabstyle.split(Pattern.quote("|"));
        	String thirdTxt;
    		// A first field that is not a colour falls back to white, which then selects the
    		// bordered drawable below.
    		if(!PushUtils.isHexColor(tabSet[0])) tabSet[0] = "#ffffff";
    		if(tabSet.length < 2){
    			String savedTabstyle = PrefsHelper.getString(appContext, "tabstyle", "");
    		    if(savedTabstyle.equals("")) savedTabstyle = "#000000|default_2";
    			String[] savedTabSet = savedTabstyle.split(Pattern.quote("|"));
    			if(savedTabSet.length > 1){
    				thirdTxt = savedTabSet[1];
    			}
    		}else{
				thirdTxt = tabSet[1];
    		}
    		
    		//뷰적용
    		Boolean darkBg = PushUtils.isDarkColor(tabSet[0]);
    		if(tabSet[0].equals("#ffffff")){
    			pointLayout.setBackgroundResource(R.drawable.line_bg);
    		}else{
    			pointLayout.setBackgroundColor(Color.parseColor(tabSet[0]));
    		}
    		
    		if(!darkBg){
    			//배경이 밝을 때
    			TextView point_title = (TextView)findViewById(R.id.point_title);
    			TextView point = (TextView)findViewById(R.id.point);
    			TextView point_unit = (TextView)findViewById(R.id.point_unit);
    			ImageView icon_point = (ImageView)findViewById(R.id.icon_point);
    			
    			point_title.setTextColor(PushUtils.getColorCompat(appContext, R.color.text_default));
    			point.setTextColor(PushUtils.getColorCompat(appContext, R.color.text_default));
    			point_unit.setTextColor(PushUtils.getColorCompat(appContext, R.color.text_default));
    			icon_point.setImageResource(R.drawable.icon_point_dark);
    		}
    		// Fills the bar text once here; onResume refreshes it again.
    		refreshPoints();
    		pointLayout.setOnClickListener(new SettingsButtonListener(this));
    		
		}
		
		//_대분류-----------------------------------------------------------------------------------------------------------------------
		//데이터 표시
		String newsTitle = getString(R.string.settings_menu_news);
		String pushTitle = getString(R.string.settings_menu_message);
		String couponTitle = getString(R.string.settings_menu_coupon);
		HashMap<String, String> item;
		// A server menu string takes over the whole first group. Entries are split on '{|}' and
		// fields on '{}' as type, title and an optional third field, and each non-empty entry
		// needs at least two fields. For example, 'news{}Notice{|}cscenter{}021234' yields a news
		// row titled Notice and a support row showing the default label with the number in bold.
		if(!settings_menu.equals("")){
			boolean hasNews = false;
			boolean hasCoupon = false;
			boolean hasPms = false;
			// The literal text 'null' adds no rows but still runs the badge reset and blanks the
			// fallback titles below.
			if(!settings_menu.equals("null")){
				item = new HashMap<String, String>();
				item.put("type", "section");
				item.put("list", "");
				adapter.addItem(item);

				String[] menus = settings_menu.split(Pattern.quote("{|}"));
				for(int i=0; i<menus.length; i++){
					if(!menus[i].equals("")){
						String[] subMenu = menus[i].split(Pattern.quote("{}"));
						if(subMenu[0].equals("cscenter")){ //대표번호일 경우
							item = new HashMap<String, String>();
							item.put("type", "cscenter");
							String listTxt = getString(R.string.settings_menu_cscenter);
							// A non-empty third field replaces the default support label.
							if(subMenu.length > 2 && !subMenu[2].equals("")){
								listTxt = subMenu[2];
							}
							// A web link is kept only as the call target; any other value is
							// treated as a phone number and shown in bold after the label, spaced
							// with HTML entities.
							if(subMenu[1].startsWith("http") || subMenu[1].startsWith("dalrofen")){
								//not mobile
							}else{
								listTxt += " &nbsp; &nbsp; &nbsp; <b>"+subMenu[1]+"</b>";
							}
							item.put("list", listTxt);
							item.put("call", subMenu[1]);
							adapter.addItem(item);
						}else if(!subMenu[0].equals("")){
							//변수
							int newCnt = 0;
							if(subMenu[0].equals("news")){
								newCnt = newsBadgeCount;
								hasNews = true;
							}else if(subMenu[0].equals("pms")){
								newCnt = pushBadgeCount;
								hasPms = true;
							}else if(subMenu[0].equals("coupon")){
								newCnt = couponBadgeCount;
								hasCoupon = true;
							}
							
							//바로처리
							item = new HashMap<String, String>();
							item.put("type", subMenu[0]);
							item.put("list", subMenu[1]);
							item.put("new", newCnt > 0 ? "1" : "0");
							adapter.addItem(item);
						}
					}
				}
			}
			//안쓰는 정보 날림
			if(!hasNews) PrefsHelper.putInt(appContext, "badge_news", 0);
			if(!hasPms) PrefsHelper.putInt(appContext, "badge_push", 0);
			if(!hasCoupon) PrefsHelper.putInt(appContext, "badge_coupon", 0);
			// Blanking these keeps the default news, message, coupon and support rows below from
			// duplicating the menu.
			newsTitle = "";
			pushTitle = "";
			couponTitle = "";
			cscall = "";
			
		}else if(!settings_links.equals("")){ //타이틀이 있을경우
			String[] titles = settings_links.split(Pattern.quote("{|}"));
			for(int i=0; i<titles.length; i++){
				if(!titles[i].equals("")){
					// After the first two entries, the loop stops at the first entry that has both
					// a title and a link; such entries are the social links read further down.
					String[] one = titles[i].split(Pattern.quote("{}"));
					if(i == 0){
						if(!one[0].equals("default")) newsTitle = one[0];
					}else if(i == 1){
						if(one[0].equals("N")) couponTitle = "";
						else if(one[0].equals("Y")){ //no setting
						}else couponTitle = one[0];
					}else if(!one[0].equals("") && one.length > 1 && !one[1].equals("")) break; //if exist first link...
				}
			}
		}else{
			// With neither string, the coupon row is dropped while the news, message and support
			// rows keep their defaults.
			couponTitle = "";
		}
		
		// A divider is added only if a news, coupon or support row will follow; a message row
		// alone does not add one.
		if(!newsTitle.equals("") || !couponTitle.equals("") || !cscall.equals("")){
			item = new HashMap<String, String>();
			item.put("type", "section");
			item.put("list", "");
			adapter.addItem(item);
		}
		if(!newsTitle.equals("")){ //소식
			item = new HashMap<String, String>();
			item.put("type", "news");
			item.put("list", newsTitle);
			item.put("new", newsBadgeCount > 0 ? "1" : "0");
			adapter.addItem(item);
		}
		if(!pushTitle.equals("")){ //메시지
			item = new HashMap<String, String>();
			item.put("type", "pms");
			item.put("list", pushTitle);
			item.put("new", pushBadgeCount > 0 ? "1" : "0");
			adapter.addItem(item);
		}
		if(!couponTitle.equals("")){ //쿠폰
			item = new HashMap<String, String>();
			item.put("type", "coupon");
			item.put("list", couponTitle);
			item.put("new", couponBadgeCount > 0 ? "1" : "0");
			adapter.addItem(item);
		}
		if(!cscall.equals("")){ //대표번호
			item = new HashMap<String, String>();
			item.put("type", "cscenter");
			// The fallback support row always shows the stored number in bold after the default
			// label.
			item.put("list", getString(R.string.settings_menu_cscenter)+" &nbsp; &nbsp; &nbsp; <b>"+cscall+"</b>");
			item.put("call", cscall);
			adapter.addItem(item);
		}

		//-----------------------------------------------------------------------------------------------------------------------
		//고정메뉴
		item = new HashMap<String, String>();
		item.put("type", "section");
		item.put("list", "");
		adapter.addItem(item);
		
		// The login/logout row appears only in auto-login mode; its type follows the static
		// loggedIn flag so updateMenuBadges can flip it later.
		if(PushUtils.isAutoLogin(appContext)){ //if autoload
			item = new HashMap<String, String>();
			item.put("type", loggedIn ? "logout" : "login");
			item.put("list", getString(loggedIn ? R.string.settings_logout : R.string.settings_login));
			adapter.addItem(item);
		}
		
		item = new HashMap<String, String>();
		item.put("type", "push");
		item.put("list", getString(R.string.settings_menu_push));
		// Toggle rows carry their switch state as '1' or '0' under on.
		item.put("on", pushEnabled ? "1" : "0");
		adapter.addItem(item);
		
		if(lockScreen){
			item = new HashMap<String, String>();
			item.put("type", "lock");
			item.put("list", getString(R.string.settings_menu_lock));
			item.put("on", lockEnable ? "1" : "0");
			adapter.addItem(item);
		}
		
		//-----------------------------------------------------------------------------------------------------------------------
		//소셜링크
		if(!settings_links.equals("")){
			// Entries from index 2 on are social links as title and URL, because indices 0 and 1
			// were read as titles above; fewer than three entries adds no link section.
			String[] socials = settings_links.split(Pattern.quote("{|}"));
			if(socials.length > 2){
				item = new HashMap<String, String>();
				item.put("type", "section");
				item.put("list", "");
				adapter.addItem(item);
				
				int linkNum = 1;
				for(int i=2; i<socials.length; i++){
					if(!socials[i].equals("")){
						String[] one = socials[i].split(Pattern.quote("{}"));
						// Entries lacking a title or URL are skipped without using up a numbered
						// icon.
						if(one[0].equals("") || one.length < 2 || one[1].equals("")) continue;
						//이미지 설정
						String icoImage = "link"+linkNum;
						if(one[1].contains("facebook.com")) icoImage = "facebook";
						else if(one[1].contains("twitter.com")) icoImage = "twitter";
						else if(one[1].contains("kakao.com")) icoImage = "kakaostory";
						else if(one[1].contains("instagram.com")) icoImage = "instagram";
						else if(one[1].contains("blog") || one[1].contains("tistory.com")) icoImage = "blog";
						else if(one[1].contains("myshop/order/list") || one[1].contains("m/order_list") || one[1].contains("myp/orderlist")) icoImage = "delivery";
						else linkNum++;
						
						// Numbered icons cycle link1 to link4. After the fourth generic link,
						// linkNum reaches 5 and resets to 1, so a fifth generic link shows link1
						// again.
						if(linkNum > 4) linkNum = 1;
					
						item = new HashMap<String, String>();
						item.put("type", "link");
						item.put("icon", icoImage);
						item.put("list", one[0]);
						item.put("link", one[1]);
						adapter.addItem(item);
					}
				}
			}
		}

		//-----------------------------------------------------------------------------------------------------------------------
		//앱설치정보
		item = new HashMap<String, String>();
		item.put("type", "section");
		item.put("list", "");
		adapter.addItem(item);
		
		//언어 설정
		if(!PrefsHelper.getString(appContext, "app_lang", "").equals("")){
			//다국어 리스트
			HashMap<String, String> langs = new HashMap<>();
			langs.put("ko", "\uD55C\uAD6D\uC5B4");
	        langs.put("en", "English");
	        langs.put("ja", "\u65E5\u672C\u8A9E");
	        langs.put("zh", "\u7B80\u4F53\u4E2D\u6587");
	        langs.put("tw", "\u7E41\u9AD4\u4E2D\u6587");
	        langs.put("vi", "Ti\u1EBFng Vi\u1EC7t");
			
			// The map turns the short code into a display label for the row's sub-text.
			String myLang = PushUtils.getLanguageShort(appContext);
			//추가된 언어설정 앱에서 설정 열기
			item = new HashMap<String, String>();
			item.put("type", "lang");
			item.put("list", getString(R.string.current_lang));
			// A language code missing from this map shows the code itself as the sub-text.
			item.put("subtxt", langs.containsKey(myLang) ? langs.get(myLang) : myLang);
			adapter.addItem(item);
			
			//섹션
			item = new HashMap<String, String>();
			item.put("type", "section");
			item.put("list", "");
			adapter.addItem(item);
		}
		
		//현재 버전
		String nv = getString(R.string.toast_msg_latest_version);
		// checkForUpdate applies the same isGreaterThan(appVersion, latestVersion) test, and both
		// fields are only set in onCreate, so the row text and the dialog agree; latestVersion
		// defaults to '1.0' when none is stored.
		if(PushUtils.isGreaterThan(appVersion, latestVersion)){
			nv = getString(R.string.toast_msg_new_version);
		}
		item = new HashMap<String, String>();
		item.put("type", "version");
		item.put("list", getString(R.string.current_version)+" <b>"+appVersion+"</b>");
		item.put("subtxt", nv);
		adapter.addItem(item);
		
		//섹션
		item = new HashMap<String, String>();
		item.put("type", "section");
		item.put("list", "");
		adapter.addItem(item);
		
		// The adapter is attached only after every row has been added.
		listView.setAdapter(adapter);
	    listView.setOnItemClickListener(new SettingsItemClickListener(this));
        
    }
	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Clears the highlighted row and re-reads badges, push state and points, which may have
    	// changed while this screen was hidden.
    	if(adapter != null){
    		adapter.setSelectedPosition(-1);
    		refreshBadges();
    	}
    	
    	// A pending URL is forwarded to the main screen, which also finishes this activity.
    	if(!pendingUrl.equals("")){
    		returnToMain(pendingUrl);
    	}
    	
    }
    
    
    //_action-------------------------------------------------------------------------------------------
    
    //포인트바 클릭
    final void openRewardList(){
		// Without a usable login, tapping the point bar opens the login screen instead of the
		// reward list.
		if(canShowRewards()){
			String url = "https://api.dalrofen.co.kr/API5.5/reward_list.php";
			openWebView(getString(R.string.app_point_title), url, true, true);
		}else{
			openLogin();
		}
    }

	/**
	 * Allows rewards when a member ID is stored and, in auto-login mode, the static loggedIn flag
	 * is also set; refreshPoints applies the same rule to its label.
	 */
	private boolean canShowRewards() {
		boolean canShow;
		String dalrofenID = PrefsHelper.getString(appContext, "dalrofenID", "");	    
	    if(dalrofenID.equals("")) canShow = false;
	    else canShow = true;
	    if(PushUtils.isAutoLogin(appContext) && !loggedIn) canShow = false;
		return canShow;
	}
    
    //리스트 업데이트 확인
    final void checkForUpdate(){
    	// A newer version opens a yes/no dialog; otherwise taps are counted. Taps 1 to 7 toast
    	// 'latest' and raise the count to 7. The 8th tap, with push on, raises it to 8 and
    	// registers a tester, so later taps only toast again. With push off, the count stays at 7
    	// and each further tap repeats the push reminder.
    	if(PushUtils.isGreaterThan(appVersion, latestVersion)){
    		String updateMsg = String.format(getString(R.string.update_version), latestVersion);
    		updateDialog = new ConfirmDialog(appContext, getString(R.string.app_name), updateMsg, Gravity.CENTER, getString(android.R.string.yes), getString(android.R.string.no), new RateAppClickListener(this), new DismissClickListener2(this));
    		updateDialog.show();
    	}else{
    		if(updateCheckCount == 7){
    			//테스터 등록
        		if(PrefsHelper.getBoolean(appContext, "pushEnable", false)){
        			updateCheckCount++;
        			registerTester();
        		}else{
        			Toast.makeText(appContext, getString(R.string.toast_msg_push_check), Toast.LENGTH_SHORT).show();
        		}
        	}else{
        		updateCheckCount++;
        		Toast.makeText(appContext, getString(R.string.toast_msg_latest_version), Toast.LENGTH_SHORT).show();
        	}
    	}
    	
    	// Runs after every branch, scheduling the delayed task in 300 ms.
    	refreshDelayed();
    }
    
    //설정창 닫기
    final void closeScreen(){
    	finish();
    	// The transition must be overridden right after finish() to replace the default closing
    	// animation.
    	overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
    }
    
    //다국어 설정 열기
    final void openLanguageSettings(){
    	Intent intent = new Intent(appContext, LangSettingsActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }
    
    //_check-------------------------------------------------------------------------------------------
    
    //앱회원 로그아웃 버튼을 눌렀을 때
    final void logout(){
    	String logoutUrl = PrefsHelper.getString(appContext, "shop_logout_url", "");
    	if(logoutUrl.equals("")){
			logoutUrl = "";
		}
    	
    	// Nothing happens without a stored logout URL. Otherwise the saved login and session
    	// values are removed first, then the URL is loaded in the main screen.
    	if(!logoutUrl.equals("")){
    		//일단 자동로그인 정보 삭제
    		PrefsHelper.remove(appContext, "dalrofenID");
    		PrefsHelper.remove(appContext, "shop_key");
    		PrefsHelper.remove(appContext, "shop_token");
    		PrefsHelper.remove(appContext, "shop_phpsessid");
    		PrefsHelper.remove(appContext, "shop_phpsessverify");
    		PrefsHelper.remove(appContext, "shop_host");
    		PrefsHelper.remove(appContext, "shop_client_id");
    		PrefsHelper.remove(appContext, "shop_login_exe");
    		PrefsHelper.remove(appContext, "shop_login_param");
    		PrefsHelper.remove(appContext, "shop_login_key");
    		
    		//로그아웃 해주기 위해 메인으로 웹페이지 열어줌
    		try{
    			//베이스 url 얻기
    	    	String baseUrl = PushUtils.getBaseUrl(appContext);
    	    	URL urlString = new URL(baseUrl);
    			String baseDomain = urlString.getHost();
				//호스트가 다르면 path만 남기고 교체
				if(!logoutUrl.contains(baseDomain)){
					URL urlString2 = new URL(logoutUrl);
					String logoutDomain = urlString2.getHost();
					logoutUrl = logoutUrl.replace(logoutDomain, baseDomain);
				}
			}catch(Exception e){
			}
			// This also closes the settings screen.
			returnToMain(logoutUrl);
    	}
    }
    
	//테스터 등록
	private void registerTester(){
		// Posts the app UID, device ID, member ID and short language code as a form; the result
		// goes to the tester listeners.
		String app_uid = PrefsHelper.getString(appContext, "app_uid", "");
		String device_id = PrefsHelper.getString(appContext, "device_id", "");
		String dalrofenID = PrefsHelper.getString(appContext, "dalrofenID", "");
		String lang = PushUtils.getLanguageShort(appContext);
         
		String url = "https://api.dalrofen.co.kr/API5.5/register_tester.php";
			
		FormPostRequest jsObjRequest = new FormPostRequest(
			this, Request.Method.POST, url,
			new TesterRegisterListener(this), new TesterRegisterErrorListener(this),
			app_uid, lang, device_id, dalrofenID );
            
		// Adding to the shared queue starts the request asynchronously, so this method returns at
		// once.
		VolleySingleton.getInstance(appContext).getRequestQueue().add(jsObjRequest);
	}
	
	private void refreshBadges(){
		// Re-reads the values onCreate loaded, then pushes them into the rows already shown.
		pushEnabled = PrefsHelper.getBoolean(appContext, "pushEnable", false);
	    newsBadgeCount = PrefsHelper.getInt(appContext, "badge_news", 0);
	    couponBadgeCount = PrefsHelper.getInt(appContext, "badge_coupon", 0);
	    pushBadgeCount = PrefsHelper.getInt(appContext, "badge_push", 0);
	    refreshPoints();
	    updateMenuBadges();
	}
	
	private void updateMenuBadges(){
		HashMap<String, String> item;
		// Rows are edited in place by type, which every row built in onCreate sets; rows of other
		// types hit continue and are not written back.
		for(int i=0; i<adapter.getCount(); i++){
			item = adapter.getItem(i);
			if(item.get("type").equals("news")){
				item.put("new", newsBadgeCount > 0 ? "1" : "0");
			}else if(item.get("type").equals("pms")){
				item.put("new", pushBadgeCount > 0 ? "1" : "0");
			}else if(item.get("type").equals("coupon")){
				item.put("new", couponBadgeCount > 0 ? "1" : "0");
			}else if(item.get("type").equals("login") || item.get("type").equals("logout")){
				item.put("type", loggedIn ? "logout" : "login");
				item.put("list", getString(loggedIn ? R.string.settings_logout : R.string.settings_login));
			}else if(item.get("type").equals("push")){
				item.put("on", pushEnabled ? "1" : "0");
			}else continue;
			//세팅
			adapter.setItem(item, i);
		}
	}
	
	//데이터표시 - 잔여 포인트
	private void refreshPoints() {
		String dalrofenID = PrefsHelper.getString(appContext, "dalrofenID", "");
	    int appPoint = PrefsHelper.getInt(appContext, "apppoint", 0);
	    
	    TextView point_title = (TextView)findViewById(R.id.point_title);
		TextView point = (TextView)findViewById(R.id.point);
		// Applies the same login rule as canShowRewards; in that case only the title changes, and
		// the point text is left as it was.
		if(dalrofenID.equals("") || (PushUtils.isAutoLogin(appContext) && !loggedIn)){
			point_title.setText(getString(R.string.login_need)+"   - ");
		}else{
			point_title.setText(getString(R.string.app_point_title)+"   - ");
			// Grouped with the default locale's separator; for example, 12345 gives '12,345 PT' in
			// English.
			point.setText(new DecimalFormat("#,###").format(appPoint) + " PT");
		}
	}
    
    //종료
    @Override
	public void onBackPressed(){
    	if(guideVisible){
    		guideVisible = false;
    		RelativeLayout guide = (RelativeLayout)findViewById(R.id.guide);
    		guide.setVisibility(View.GONE);
    	}else{
        	//back_anim형태 closing
    		closeScreen();
    	}
	}
    
    //_page-------------------------------------------------------------------------------------------
    
    //알림센터
    public void openNotificationSettings(){
		Intent intent = new Intent(appContext, NotiSettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }
    
  //웹앱 - 외부 글로벌 페이지
  	void openWebView(String title, String url, boolean isApi, boolean isTopbar){
  		Intent intent = new Intent(appContext, WebviewActivity.class);
  		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
  		intent.putExtra("isApi", isApi);
  		intent.putExtra("isTopbar", isTopbar);
  		intent.putExtra("title", title);
  		intent.putExtra("url", url);
  		// Marks the settings screen as the origin and asks for the side animation.
  		intent.putExtra("fromSettings", true);
  		intent.putExtra("ani", "side");
	    startActivity(intent);
	    overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
  	}
  	
  	/*
  	 * 300ms 후 지연 작업 실행
  	 */
  	private void refreshDelayed(){
  		// new Handler() binds to the calling thread's looper, so the task runs on that thread 300
  		// ms later.
  		Handler handler = new Handler();
    	handler.postDelayed(new SettingsDelayedTask(this), 300);
  	}
  	
  	void handleUrl(String url){
  		if(url.startsWith("dalrofen://")){ //메인화면에서 스킴강제처리
			returnToMain(url);
		}else if(url.startsWith("safari://")){
			url = url.replaceFirst("safari://", "http://");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}else{
			//웹@
			Intent intent = new Intent(appContext, WebviewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("url", url);
			intent.putExtra("isApi", false);
			intent.putExtra("isTopbar", false);
			intent.putExtra("isBottom", true);
			intent.putExtra("url", url);
			intent.putExtra("fromSettings", true);
			intent.putExtra("ani", "side");
		    startActivity(intent);
		    overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
		}
  	}
  	
  	private void returnToMain(String jsUrl) {
  		((MainActivity) MainActivity.appContext).handleJsUrl(jsUrl);
		closeScreen();
	}
  	
  	/*
  	 * 인증 - 로그인 열기
  	 */
  	public void openLogin(){
		// Unlike the other screen changes here, no custom transition is set.
		Intent intent = new Intent(appContext, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("fromSettings", true);
		startActivity(intent);
  	}

}
