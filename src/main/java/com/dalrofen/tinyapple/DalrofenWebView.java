package com.dalrofen.tinyapple;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 웹뷰 제어 커스텀 클래스
 * 다양한 JavaScript 인터페이스를 통한 네이티브 기능 제어
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class DalrofenWebView extends WebView {

	// pages under this prefix get the app's ids and info even without script_api
	static final String TRUSTED_PAGE = "https://service.example/";

	// Host activity, set by initWebView. Every preference read, intent and dialog goes through it,
	// so the other methods must not run before initWebView.
	Activity activity;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private ImageButton homeButton;
	private ImageButton reloadButton;
	private ImageButton pushButton;
	// Floating favorite button, created lazily by addFavoriteButton and set back to null by
	// removeFavoriteButton. Its tag holds the icon colour name, with "_on" appended while the
	// current product is saved. updateFavoriteIcon turns that tag into the drawable name.
	ImageButton favoriteButton;
	private ImageButton settingsButton;
	Button expandCloseButton;

	// Six tab buttons in slot order: prev, next, home, reload, push, settings. List index plus one
	// is the slot number used for badges, click listeners and tabParam1..6. Each button's tag is
	// the tab key that decides what it does, and refreshTabMenu can rewrite those tags.
	private ArrayList<ImageButton> tabButtons = new ArrayList<>();

	// URL-encoded JSON for the product on the current page, with code, title, thum and link keys.
	// While it is empty the favorite button is not built or used. startLoadingProgress clears it
	// when a new page starts while the button is showing.
	String productJson = "";
	// Name of the page function that is told about favorite state changes. applyFavoriteJson first
	// resets it to empty and sets it only after isCallbackName accepts the name, so a bad name
	// turns the notifications off.
	private String callbackName = "";

	public boolean expanderOpen = false;
	public boolean keyboardShown = false;
	public boolean landscapeMode = false;
	// Set once animateExpander has started moving the panel down, so a repeated "down" request
	// does nothing until an "up" request arrives.
	boolean expanderDown = false;
	boolean favoriteReady = true;
	boolean favoriteDragging = false;
	boolean noSelectedItem = false;
	boolean reshowExpander = false;
	// Requested panel direction, "up" or "down". animateExpander compares it with expanderDown and
	// animates only when they differ.
	String actionTabState = "";

	// Panel content height in dp. showExpander resets it to 160 and adds 120 when recent banner
	// items exist. animateExpander slides the panel down by this value plus 60.
	int expanderHeight = 160;

	boolean recomPointEnabled = false;
	private boolean recomAlertShown = false;
	boolean recomGuideShown = false;
	float favorOffsetX, favorOffsetY, touchDownX, touchDownY, startOffset, scrollLimit;

	boolean favoriteEnabled = false;
	float offsetY;
	boolean favorDragged = false;
	boolean favoriteHidden = false;

	// JavaScript snippet built by buildInjectScript from stored settings. It is rebuilt in
	// initWebView and on each refreshTabMenu in the main activity.
	String injectedScript = "";
	// Action letter saved by the actionState command. checkActionState or runPendingAction sends
	// it and then clears it, so each action is requested once.
	String pendingAction = "";
	String pendingComplete = "";

	TextView guideText;
	MainPagerAdapter mainPagerAdapter;
	float windowHeight, screenHeight;
	float bottomY;
	boolean apiLoading = false;
	public boolean refreshPending = false;
	public boolean reloadPending = false;
	// Timer that drives the loading bar. startLoadingProgress cancels the old one before replacing
	// it, and hideProgress cancels it.
	private Timer progressTimer;

	// Per-slot targets for tabs 1 to 6, filled by refreshTabMenu from the stored tab set.
	// runTabAction uses the one for the tapped slot. For some tab keys an empty value falls back
	// to a built-in URL.
	public String tabParam1 = "";
	public String tabParam2 = "";
	public String tabParam3 = "";
	public String tabParam4 = "";
	public String tabParam5 = "";
	public String tabParam6 = "";
	public String actionTabUrl = "";
	// Origin passed back with geoCallback when the location permission result (request code 1002)
	// arrives in handlePermissionResult.
	String geoOrigin = "";

	private int topOffset = 0;
	// Target the loading bar runs toward quickly: updateProgress adds 1 per call below it and 0.2
	// per call above it. startLoadingProgress resets both maxProgress and progress to 0.
	int maxProgress = 0;
	private float progress = 0;

	private TimerTask progressTask;
	// Number of autoLogin commands handled. Once it passes 5 the command is ignored until
	// autoLoginCert or initPopupWebView resets the count to 0.
	int autoLoginCount = 0;
	boolean loginRequested = false;
	boolean homeLoaded = false;
	// Two-step flag for reading the login cookie. An empty navigation URL sets it. The next http
	// or https navigation that finds a login_id cookie clears it.
	private boolean loginCookieChecked = false;
	boolean errorOccurred = false;
	public boolean expanderShown = false;
	public boolean finishPopupShown = false;
	public boolean settingsOpened = false;
	public boolean flagCa = false;
	// Close animation choice for closeWebviewActivity: "up" slides the window out downward, and
	// any other value slides it out to the right.
	public String transitionType = "side";
	// Used by the home tab in runTabAction and as the scheme source in loadUrlWithReferer. When it
	// is empty, loadUrlWithReferer uses the current page URL instead.
	public String homeUrl = "";

	public WebView overlayWebView;
	public WebView popupWebView;
	boolean bottomMenuEnabled = false;
	boolean tabMenuAlways = false;
	boolean trackingDrag = false;
	private boolean bottomMenuHidden = false;
	boolean pullRefreshArmed = false;
	// Product number set by the prdNo command. shopOrder clears it after building one order stat
	// from it.
	private String productCode = "";
	// Last stat payload passed to sendShopStat. An identical payload arriving right after it is
	// dropped.
	private String lastStatUrl = "";
	// Path fragment and query parameter name that mark an order result page in WebClient; the
	// orderSet command can replace both. lastOrderId keeps the id already reported so the same
	// order is not reported twice.
	private String orderPath = "order/order_result.html";
	private String orderIdParam = "order_id";
	private String lastOrderId = "";
	// Requested bottom bar direction, "up" or "down", consumed by animateBottomMenu.
	String bottomMenuState = "";
	// bottomMenuY is the top edge of the bottom bar in window pixels. updateBottomMenuPosition
	// sets it to screenHeight, and animateBottomMenu moves it one bar height lower while the bar
	// is down.
	float bottomMenuY, bottomMenuHeight, bottomMenuBase, pageScale;

	ConfirmDialog alertDialog;
	ConfirmDialog pushDialog;
	ProgressBar loadingBar;
	RelativeLayout expanderLayout;
	// Pending result for a page file input. handleActivityResult answers it for request code 2 and
	// then sets it to null so the next chooser can open.
	ValueCallback<Uri[]> filePathCallback;
	GeolocationPermissions.Callback geoCallback;
	RelativeLayout mainLayout;
	public RelativeLayout expanderBody;
	RelativeLayout expandContainer;
	ConfirmDialog extraDialog;
	private ValueCallback<Uri> fileCallback;
	LinearLayout bottomMenu;
	SwipeRefreshLayout swipeRefresh;
	Dialog progressDialog;
	// Handler bound to the thread that created this view.
	final Handler handler = new Handler();
	// Second reference to this view; calls through webView and through this reach the same object.
	WebView webView = this;

	// File URIs given to the photo and video capture intents by startFileChooser.
	// handleActivityResult reads them when the chooser returns without data, then clears them.
	private Uri cameraImageUri, cameraVideoUri;

	public DalrofenWebView(Context context) {
		super(context);
	}

	public DalrofenWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DalrofenWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Builds a hidden second WebView inside mainLayout, with the main view's user agent, zoom and
	// storage settings plus its own chrome and page clients. It needs mainLayout, so initWebView
	// calls it only after finding the layouts and only in the main activity. It also resets
	// autoLoginCount.
	private void initPopupWebView() {
		popupWebView = new WebView(activity);
		mainLayout.addView(popupWebView);
		popupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		popupWebView.getSettings().setJavaScriptEnabled(true);
		popupWebView.getSettings().setBuiltInZoomControls(true);
		popupWebView.getSettings().setDisplayZoomControls(false);
		popupWebView.getSettings().setSupportZoom(true);
		popupWebView.getSettings().setUseWideViewPort(true);
		popupWebView.getSettings().setLoadWithOverviewMode(true);
		popupWebView.getSettings().setDomStorageEnabled(true);
		popupWebView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString());
		popupWebView.setVisibility(GONE);

		popupWebView.setWebChromeClient(new JsDialogChromeClient(this));
		autoLoginCount = 0;
		popupWebView.setWebViewClient(new DalrofenPageFinishedClient(this));
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setAcceptThirdPartyCookies(popupWebView, true);
	}

	// Sends the current URL as plain text through the system share chooser. The app name is the
	// subject and the page title appears in the chooser caption.
	private void shareCurrentPage() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
		activity.startActivity(Intent.createChooser(sendIntent, webView.getTitle() + " " + activity.getString(R.string.share_page)));
	}

	// Opens the reward list in a new window when a login id is stored. Without one, the login
	// prompt is shown instead.
	private void openPointList() {
		String dalrofenId = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
		if (dalrofenId.equals("")) {
			showLoginDialog();
		} else {
			openUrl("https://service.example/API5.5/reward_list.php", activity.getString(R.string.app_point_title));
		}
	}

	// Pulses the guide bubble with four 300 ms steps played one after another: shrink the width to
	// half, restore it, shrink the height to half, then restore it with a bounce. The whole pulse
	// takes about 1.2 s.
	final void bounceGuideText() {
		ObjectAnimator animatorX1 = ObjectAnimator.ofFloat(guideText, "scaleX", 1f);
		ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(guideText, "scaleY", 1f);
		animatorX1.setDuration(300);
		animatorY1.setDuration(300);
		animatorY1.setInterpolator(new BounceInterpolator());

		ObjectAnimator animatorX2 = ObjectAnimator.ofFloat(guideText, "scaleX", 0.5f);
		ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(guideText, "scaleY", 0.5f);
		animatorX2.setDuration(300);
		animatorY2.setDuration(300);

		AnimatorSet bouncer = new AnimatorSet();
		bouncer.playSequentially(animatorX2, animatorX1, animatorY2, animatorY1);
		bouncer.start();
	}

	// Creates the floating favorite button on first use and only re-shows it afterwards. Nothing
	// happens without a product. On later calls the button becomes visible again unless the page
	// asked for it hidden, and the icon is refreshed from the saved list.
	final void addFavoriteButton() {
		if (productJson.equals("")) return;
		if (favoriteEnabled) {
			if (favoriteButton.getVisibility() == GONE && !favoriteHidden) {
				favoriteButton.setVisibility(VISIBLE);
				refreshFavoriteState();
			}
			return;
		}
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float screenWidth = (float) size.x;
		// windowHeight comes from the laid-out main layout, so the bottom limit below depends on
		// mainLayout having been measured.
		windowHeight = mainLayout.getHeight();

		int margin = PushUtils.dpToPx(activity, 10);
		int size40 = PushUtils.dpToPx(activity, 40);
		// right and bottom are the largest x and y the 40 dp button may take while keeping a 10 dp
		// margin. At density 3 on a 1080 px wide screen, the margin is 30 px and the button 120
		// px, so right is 1080 - 30 - 120 = 930.
		int right = ((int) screenWidth) - margin - size40;
		int bottom = ((int) windowHeight) - margin - size40;
		// The icon colour follows the fixed background colour that the colour filter below also
		// uses. A dark background picks the white icon, and the tag records which icon was chosen.
		Boolean isDark = PushUtils.isDarkColor("#ff0000");
		int resId = isDark ? R.drawable.icon_favorite_white : R.drawable.icon_favorite_black;

		favoriteButton = new ImageButton(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		favoriteButton.setLayoutParams(params);
		favoriteButton.getLayoutParams().width = size40;
		favoriteButton.getLayoutParams().height = size40;
		favoriteButton.setPadding(0, 0, 0, 0);
		favoriteButton.setImageResource(resId);
		favoriteButton.setBackground(new ShapeDrawable(new OvalShape()));
		favoriteButton.setClipToOutline(true);
		favoriteButton.setTag(isDark ? "white" : "black");
		favoriteButton.setElevation(PushUtils.dpToPx(activity, 20));
		mainLayout.addView(favoriteButton);
		favoriteButton.setVisibility(GONE);

		// A stored position wins, and 0 means none was stored. A missing y defaults to 150 dp and
		// is then capped at the bottom limit. A missing x starts at the left margin.
		float posX = PrefsHelper.getInt(activity.getApplicationContext(), "favor_po_x", 0);
		float posY = PrefsHelper.getInt(activity.getApplicationContext(), "favor_po_y", 0);
		if (posY == 0) posY = PushUtils.dpToPx(activity, 150);
		if (bottom < posY) posY = bottom;
		if (posX == 0) posX = margin;
		if (posY == 0) posY = margin;

		// The drag listener receives the right, left-margin and bottom limits computed above.
		favoriteButton.setOnTouchListener(new FavoriteDragListener(this, right, margin, bottom));
		try {
			favoriteButton.getBackground().setColorFilter(Color.parseColor("#ff0000"), PorterDuff.Mode.SRC_IN);
		} catch (Exception ignored) {}
		// Placement at posX, posY is posted so it runs on a later pass of the UI thread, after the
		// new button has been added to the layout.
		favoriteButton.post(new WebViewButtonRunnable(this, posX, posY));
	}

	// Login prompt. The yes button goes to ReloadClickListener and the no button to
	// WebViewDismissClickListener, and the dialog is kept in alertDialog.
	private void showLoginDialog() {
		alertDialog = new ConfirmDialog(activity, activity.getString(R.string.app_name),
				String.format(activity.getString(R.string.login_guide), activity.getString(R.string.app_name)),
				Gravity.CENTER, activity.getString(android.R.string.yes), activity.getString(android.R.string.no),
				new ReloadClickListener(this), new WebViewDismissClickListener(this));
		alertDialog.show();
	}

	// Builds a chooser whose main entry picks images or videos from the gallery. Its extra entries
	// take a photo, record a video or open any file, and pick and get-content allow multiple
	// selection. The result returns to handleActivityResult with request code 2, which hands the
	// URIs to filePathCallback.
	final void startFileChooser() {
		// Capture targets go into a subfolder of the public Pictures directory, created if
		// missing. Each file name carries a millisecond timestamp, so repeated captures do not
		// reuse a name.
		File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");
		if (!imageStorageDir.exists()) {
			imageStorageDir.mkdirs();
		}
		File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		cameraImageUri = Uri.fromFile(file);

		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra("return-data", true);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

		File videoFile = new File(imageStorageDir + File.separator + "MOV_" + String.valueOf(System.currentTimeMillis()) + ".mp4");
		cameraVideoUri = Uri.fromFile(videoFile);

		final Intent recordIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		recordIntent.putExtra("return-data", true);
		recordIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraVideoUri);

		final Intent imagePickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		imagePickIntent.setType("image/* video/*");
		imagePickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

		final Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentIntent.setType("*/*");

		Intent chooser = Intent.createChooser(imagePickIntent, activity.getString(R.string.file_choose));
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Parcelable[] { captureIntent, recordIntent, contentIntent });
		activity.startActivityForResult(chooser, 2);
	}

	// Slides the expander body between its shown and lowered positions according to
	// actionTabState. Only a real change animates: "up" while down, or "down" while up; anything
	// else leaves animType 0 and nothing runs. Example: with expanderHeight 160, going down moves
	// from 0 to the pixel size of 220 dp in 300 ms. Going up runs 500 ms from screenHeight to 0.
	final void animateExpander() {
		float fromY;
		float toY;
		int animType;
		if (actionTabState.equals("up") && expanderDown) {
			fromY = screenHeight;
			expanderBody.setTranslationY(0.0f);
			animType = 1;
			toY = 0;
		} else if (actionTabState.equals("down") && !expanderDown) {
			toY = PushUtils.dpToPx(activity, expanderHeight + 60);
			animType = 1;
			fromY = 0;
		} else {
			animType = 0;
			fromY = 0;
			toY = 0;
		}
		if (animType != 0) {
			// The state is copied so the end listener acts on the direction this animation started
			// with, even if actionTabState changes meanwhile.
			final String currentTransition = actionTabState;
			Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
			anim.setDuration(actionTabState.equals("up") ? 500 : 300);
			// expanderDown flips when the animation starts, not when it ends, so a second request
			// during the slide is judged against the new state.
			if (actionTabState.equals("up")) {
				expanderDown = false;
				expanderBody.setVisibility(VISIBLE);
			} else if (actionTabState.equals("down")) {
				expanderDown = true;
			}
			anim.setAnimationListener(new PanelAnimationListener(this, currentTransition));
			expanderBody.startAnimation(anim);
		}
	}

	// Same scheme as animateExpander, applied to the bottom tab bar: it animates only when
	// bottomMenuState differs from bottomMenuHidden. bottomMenuY is set first, to screenHeight for
	// "up" or one bar height lower for "down". That order matters because adjustRefreshHeight
	// reads bottomMenuY to resize the refresh layout when the bar goes down.
	final void animateBottomMenu() {
		bottomMenuY = bottomMenuState.equals("up") ? screenHeight : screenHeight + bottomMenuHeight;
		float fromY;
		float toY;
		int animType;
		if (bottomMenuState.equals("up") && bottomMenuHidden) {
			fromY = screenHeight;
			bottomMenu.setTranslationY(0.0f);
			animType = 1;
			toY = 0;
		} else if (bottomMenuState.equals("down") && !bottomMenuHidden) {
			toY = bottomMenuHeight;
			animType = 1;
			fromY = 0;
		} else {
			animType = 0;
			fromY = 0;
			toY = 0;
		}
		if (animType != 0) {
			final String direction = bottomMenuState;
			Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
			anim.setDuration(bottomMenuState.equals("up") ? 500 : 300);
			if (bottomMenuState.equals("up")) {
				bottomMenuHidden = false;
				bottomMenu.setVisibility(VISIBLE);
			} else if (bottomMenuState.equals("down")) {
				bottomMenuHidden = true;
				adjustRefreshHeight();
			}
			anim.setAnimationListener(new SlideAnimationListener(this, direction));
			bottomMenu.startAnimation(anim);
		}
	}

	// Blocks the calling thread for 500 ms. An interrupt ends the wait early and is ignored.
	final void pauseBriefly() {
		try {
			Thread.sleep(500);
		} catch (Exception ignored) {}
	}

	// Cancels the alarm whose broadcast targets NotiReceiver with request code 0. The
	// PendingIntent is built with the same class and code so it matches the scheduled one, and is
	// then cancelled itself. The stored retarget data is removed as well.
	private void cancelRetargetAlarm() {
		Intent intent = new Intent(activity, NotiReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
		PrefsHelper.remove(activity.getApplicationContext(), "retarget_set_data");
	}

	// Animates the panel from its current y to targetY, using a relative translation of targetY
	// minus the current y. The end listener receives targetY. Nothing happens when no panel
	// exists.
	void animateExpanderMove(float targetY) {
		if (expanderLayout != null) {
			float distance = targetY - expanderLayout.getY();
			Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, distance);
			anim.setDuration(200);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setAnimationListener(new AlphaAnimationListener(this, targetY));
			expanderLayout.startAnimation(anim);
		}
	}

	// Marks the given banner page as current: its dot gets full opacity and every other dot half.
	// Dots are found through the dotpage_<i> tags that showExpander sets.
	void updateDotIndicator(int index) {
		for (int i = 0; i < DalrofenApplication.recentItems.size(); i++) {
			LinearLayout dot = (LinearLayout) expanderBody.findViewWithTag("dotpage_" + i);
			if (dot != null) {
				dot.setAlpha(index == i ? 1f : 0.5f);
			}
		}
	}

	// Queues the file with the system download manager into the public Downloads folder and shows
	// a toast. If anything throws on Android 6 or later, it requests the storage permissions
	// (request code 110) when they are missing, or else shows a permission toast. On older
	// versions the failure is silent.
	void downloadFile(Uri uri, String filename) {
		try {
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
			DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
			Toast.makeText(activity, activity.getString(R.string.toast_msg_downloaded), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
				if (!hasPermissions(perms)) {
					ActivityCompat.requestPermissions(activity, perms, 110);
				} else {
					Toast.makeText(activity, activity.getString(R.string.toast_msg_download_permission), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// Dims and disables the prev and next tab buttons; buttons with other tags are skipped. A
	// button stays enabled only when disableAllButtons is false and the view can go back (prev) or
	// forward (next). Example: on the first page, prev gets alpha 90 and stops being clickable,
	// while next follows canGoForward.
	void updateNavButtons(Boolean disableAllButtons) {
		if (bottomMenuEnabled) {
			for (ImageButton btn : tabButtons) {
				if (!btn.getTag().equals("prev") && !btn.getTag().equals("next")) {
					continue;
				}
				boolean enabled;
				if (!disableAllButtons && (!btn.getTag().equals("prev") || webView.canGoBack())
						&& (!btn.getTag().equals("next") || webView.canGoForward())) {
					btn.getBackground().setAlpha(255);
					enabled = true;
				} else {
					btn.getBackground().setAlpha(90);
					enabled = false;
				}
				btn.setClickable(enabled);
			}
		}
	}

	// Sets the badge on every visible tab whose tag equals tabKey. position counts all six
	// buttons, hidden ones included, so the number passed is the slot, for example 5 for the push
	// button's slot.
	private void updateTabBadge(String tabKey, int value) {
		int position = 1;
		for (ImageButton btn : tabButtons) {
			if (btn.getTag().equals(tabKey) && btn.getVisibility() == VISIBLE) {
				((MainActivity) MainActivity.appContext).setTabBadge(position, value);
			}
			position++;
		}
	}

	// Posts uid, language, id and member type to the login certificate endpoint through the shared
	// Volley queue. The response listener receives id and pw, and errors go to
	// WebViewErrorListener.
	private void requestLoginCert(String id, String pw, String microMall) {
		String uid = PrefsHelper.getString(activity.getApplicationContext(), "app_uid", "");
		String lang = PushUtils.getLanguageShort(activity.getApplicationContext());
		AutoCertRequest certRequest = new AutoCertRequest(this, Request.Method.POST, "https://service.example/API5.5/login_cert_self.php",
				new LoginResponseListener2(this, id, pw), new WebViewErrorListener(this), uid, lang, id, microMall);

		VolleySingleton.getInstance(activity).getRequestQueue().add(certRequest);
	}

	// A popup is used only when one is requested and no pushDialog is currently showing. In every
	// other case, including a popup request while one is already up, the message becomes a short
	// toast.
	void showMessage(String message, boolean isPopup) {
		if (isPopup && (pushDialog == null || pushDialog != null && !pushDialog.isShowing())) {
			pushDialog = new ConfirmDialog(activity, activity.getString(R.string.app_name), message, "", Gravity.CENTER,
					activity.getString(android.R.string.yes), new DismissClickListener(this));

			pushDialog.show();
		} else {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	// Returns false at the first permission not granted. Below Android 6, or with a null array, it
	// returns true without checking.
	boolean hasPermissions(String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	// Runs the action for a tapped tab, where position 1 to 6 selects tabParamN and other values
	// give an empty param. prev, next and home act on this view, and content tabs fall back to a
	// built-in page when their param is empty. share, settings, reload and close act at once.
	// Example: tab "push" in slot 5 with an empty tabParam5 opens the push feed through openUrl
	// with no title.
	void runTabAction(String tabKey, int position) {
		String param;
		switch (position) {
			case 1:
				param = tabParam1;
				break;
			case 2:
				param = tabParam2;
				break;
			case 3:
				param = tabParam3;
				break;
			case 4:
				param = tabParam4;
				break;
			case 5:
				param = tabParam5;
				break;
			case 6:
				param = tabParam6;
				break;
			default:
				param = "";
				break;
		}
		if (tabKey.equals("prev")) {
			webView.goBack();
		} else if (tabKey.equals("next")) {
			webView.goForward();
		} else if (tabKey.equals("home")) {
			homeLoaded = true;
			webView.loadUrl(homeUrl);
		} else {
			if (tabKey.equals("push")) {
				if (param.equals("")) param = "https://service.example/API5.5/push_feed.php";
			} else if (tabKey.equals("news")) {
				if (param.equals("")) param = "https://service.example/API5.5/news_feed.php";
			} else if (tabKey.equals("viewed")) {
				if (param.equals("")) param = "https://service.example/API5.5/viewed_items.php";
				openUrl(param, activity.getString(R.string.tab_viewed));
				return;
			} else if (tabKey.equals("coupon")) {
				if (param.equals("")) param = "https://service.example/API5.5/app_coupon.php";
			} else if (tabKey.equals("cart")) {
				if (param.equals("")) param = "https://service.example/API5.5/app_retarget_cart.php";
				openUrl(param, activity.getString(R.string.tab_cart));
				return;
			} else if (tabKey.equals("my") || tabKey.equals("delivery") || tabKey.equals("category") || tabKey.equals("facebook")
					|| tabKey.equals("instagram") || tabKey.equals("twitter") || tabKey.equals("kakaostory")) {
				// These keys take their title from a string resource named tab_<key>, and param is
				// passed on as it is.
				int titleId = activity.getResources().getIdentifier("tab_" + tabKey, "string", activity.getPackageName());
				openUrl(param, activity.getString(titleId));
				return;
			} else if (tabKey.equals("share")) {
				shareCurrentPage();
				return;
			} else if (tabKey.equals("settings")) {
				openSettings();
				return;
			} else if (tabKey.equals("reload")) {
				// Reload clears the app cache directory and the WebView cache before reloading, so
				// the page is fetched again.
				clearDirectory(null);
				webView.clearCache(true);
				webView.reload();
				return;
			} else if (tabKey.equals("close")) {
				closeWebviewActivity();
				return;
			} else if (tabKey.equals("more")) {
				if (param.equals("")) param = "dalrofen://js_dalrofen_more_tabmenu()";
			} else if (tabKey.contains("custom") || param.equals("")) {
				return;
			}
			// Reached by push, news, coupon, more, and any key not listed above that has a param
			// and does not contain "custom"; the target opens with no title.
			openUrl(param, "");
		}
	}

	// Shows the progress dialog unless it is already up. Then it posts uid, language, login id,
	// member type (default "1"), action and point to the app point check endpoint.
	private void checkAppPoint(String action, String point) {
		if (!progressDialog.isShowing()) progressDialog.show();
		String uid = PrefsHelper.getString(activity.getApplicationContext(), "app_uid", "");
		String id = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
		String microMall = PrefsHelper.getString(activity.getApplicationContext(), "mem_type", "1");
		String lang = PushUtils.getLanguageShort(activity.getApplicationContext());
		DalrofenRequest dalrofenRequest = new DalrofenRequest(this, Request.Method.POST, "https://service.example/API5.5/check_app_point.php",
				new DalrofenResponseListener(this), new WebViewErrorListener(this), uid, lang, id, microMall, action, point);

		VolleySingleton.getInstance(activity).getRequestQueue().add(dalrofenRequest);
	}

	// Updates the stored badge_<tab> count and redraws the tab badges. A digit string replaces the
	// count, "add" adds one, and "down" subtracts one but not below zero; any other value leaves
	// the count unchanged. Example: a stored 0 with "down" gives -1, which is stored as 0.
	final void updateBadgeCount(String value, String tab) {
		Pattern numberPattern = Pattern.compile("[0-9]+");
		if (!value.equals("") && numberPattern.matcher(value).matches()) {
			PrefsHelper.putInt(activity.getApplicationContext(), "badge_" + tab, Integer.parseInt(value));
		} else if (value.equals("add")) {
			int newValue = PrefsHelper.getInt(activity.getApplicationContext(), "badge_" + tab, 0) + 1;
			PrefsHelper.putInt(activity.getApplicationContext(), "badge_" + tab, newValue);
		} else if (value.equals("down")) {
			int newValue = PrefsHelper.getInt(activity.getApplicationContext(), "badge_" + tab, 0) - 1;
			PrefsHelper.putInt(activity.getApplicationContext(), "badge_" + tab,
					newValue >= 0 ? newValue : 0);
		}
		refreshTabMenu(false);
	}

	final void handleDalrofenUrl(String rawUrl) {
		String cleanUrl = rawUrl.replaceFirst("dalrofen:\\/\\/", "");
		String[] parts = cleanUrl.equals("") ? new String[0] : cleanUrl.split(Pattern.quote("?"));
		if (parts.length == 0) return;

		if (parts[0].equals("showSettings")) {
			openSettings();
			return;
		}
		if (parts[0].equals("shareUrl")) {
			shareCurrentPage();
			return;
		}
		if (parts[0].equals("loginCert")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				loginWithId(parts[1]);
			}
			return;
		}
		if (parts[0].equals("autoLoginCert")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				autoLoginCount = 0;
				loginWithJson(parts[1]);
			}
			return;
		}
		if (parts[0].equals("autoLogin")) {
			// Allows the shop login call while the count is 5 or less, so at most six attempts run
			// until the count is reset.
			if (autoLoginCount <= 5) {
				autoLoginCount++;
				((MainActivity) MainActivity.appContext).loginShop();
			}
			return;
		}
		// The argument is a member type. saveMemType accepts a single digit from 1 to 9 and drops
		// the stored login id when the type changes.
		if (parts[0].equals("cafe24ECNUM")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				saveMemType(parts[1]);
			}
			return;
		}
		if (parts[0].equals("saveName")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				try {
					// The name is URL-decoded before it is stored; a decoding failure skips the
					// save.
					parts[1] = URLDecoder.decode(parts[1], "utf-8");
					PrefsHelper.putString(activity.getApplicationContext(), "userName", parts[1]);
				} catch (UnsupportedEncodingException ignored) {}
			}
			return;
		}
		if (parts[0].equals("pushAgree")) {
			showPushAgreeDialog();
			return;
		}
		if (parts[0].equals("retargetAgree")) {
			showRetargetAgreeDialog();
			return;
		}
		// Toggles the lock screen service. If it is enabled, it is turned off and the service is
		// stopped. If it is off, it turns on only when the lockScreen option is set and a login id
		// exists; with no login the prompt shows. With lockScreen off and the service not enabled,
		// nothing happens.
		if (parts[0].equals("lockAgree")) {
			String dalrofenId = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
			boolean usePush = PrefsHelper.getBoolean(activity.getApplicationContext(), "lockScreen", false);
			boolean active = PrefsHelper.getBoolean(activity.getApplicationContext(), "lockEnable", false);
			if (active) {
				PrefsHelper.putBoolean(activity.getApplicationContext(), "lockEnable", false);
				try {
					activity.stopService(new Intent(activity, LockScreenService.class));
				} catch (Exception ignored) {}
				Toast.makeText(activity, activity.getString(R.string.toast_msg_lock_disable), Toast.LENGTH_SHORT).show();
			} else if (usePush && !active) {
				if (dalrofenId.equals("")) {
					showLoginDialog();
				} else {
					PrefsHelper.putBoolean(activity.getApplicationContext(), "lockEnable", true);
					Intent svcIntent = new Intent(activity, LockScreenService.class);
					// Android 8 and later require starting it as a foreground service.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						activity.startForegroundService(svcIntent);
					} else {
						activity.startService(svcIntent);
					}
					BannerManager.initBanners(activity);
					Toast.makeText(activity, activity.getString(R.string.toast_msg_lock_enable), Toast.LENGTH_SHORT).show();
				}
			}
			return;
		}
		// The argument is the point action. attendOrLogin first requires a login and turns an
		// empty action into "attend".
		if (parts[0].equals("checkAppPoint")) {
			String oper = "";
			if (parts.length > 1 && !parts[1].equals("")) oper = parts[1];
			attendOrLogin(oper);
			return;
		}
		if (parts[0].equals("appPointList")) {
			openPointList();
			return;
		}
		if (parts[0].equals("goMain")) {
			String mainUrl = rawUrl.replaceFirst("dalrofen:\\/\\/goMain\\?", "");
			// From a secondary WebviewActivity, the window closes first, along with an open
			// settings screen, before the main activity handles the URL.
			if (activity.getClass().getSimpleName().equals("WebviewActivity")) {
				if (settingsOpened) ((SettingsActivity) SettingsActivity.appContext).finish();
				closeWebviewActivity();
			}
			if (!mainUrl.equals("")) {
				((MainActivity) MainActivity.appContext).handleJsUrl(mainUrl);
			}
			return;
		}
		if (parts[0].equals("appPopup")) {
			String popUrl = rawUrl.replaceFirst("dalrofen:\\/\\/appPopup\\?", "");
			if (!popUrl.equals("")) openApiWindow(popUrl);
			return;
		}
		// Expects "openurl|imgurl" with exactly two parts. The banner activity starts unless
		// notToday holds today's date, which dismissToday writes.
		if (parts[0].equals("appBanner")) {
			String bannerUrl = rawUrl.replaceFirst("dalrofen:\\/\\/appBanner\\?", "");
			if (!bannerUrl.equals("")) {
				String today = PrefsHelper.getString(activity.getApplicationContext(), "notToday", "");
				String[] bannerParts = bannerUrl.split(Pattern.quote("|"));
				if (bannerParts.length == 2 && !today.equals(PushUtils.getTodayDate())) {
					Intent intent = new Intent(activity, PopBannerActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("openidx", "");
					intent.putExtra("openurl", bannerParts[0]);
					intent.putExtra("imgurl", bannerParts[1]);
					intent.putExtra("apiurl", "");
					activity.startActivity(intent);
				}
			}
			return;
		}
		// Only an all-digit argument is kept as the item to select. Anything else opens the panel
		// with no preselected item.
		if (parts[0].equals("appExpander")) {
			Pattern numberPattern = Pattern.compile("[0-9]+");
			String param = "";
			if (parts.length > 1 && !parts[1].equals("") && numberPattern.matcher(parts[1]).matches()) param = parts[1];
			showExpander(param);
			return;
		}
		if (parts[0].equals("closeExpander")) {
			hideExpander();
			return;
		}
		// Letter-only action codes request a pop banner; other arguments are ignored.
		if (parts[0].equals("actionBanner")) {
			Pattern alphaPattern = Pattern.compile("[a-zA-Z]+");
			String option = "";
			if (parts.length > 1 && !parts[1].equals("") && alphaPattern.matcher(parts[1]).matches()) option = parts[1];
			if (!option.equals("")) requestActionTabBanner(option, "pop");
			return;
		}
		// Stores the action for later; checkActionState or runPendingAction sends it.
		if (parts[0].equals("actionState")) {
			Pattern alphaPattern = Pattern.compile("[a-zA-Z]+");
			if (parts.length > 1 && !parts[1].equals("") && alphaPattern.matcher(parts[1]).matches()) {
				pendingAction = parts[1];
			}
			return;
		}
		if (parts[0].equals("checkActionState")) {
			if (!pendingAction.equals("")) {
				requestActionTabBanner(pendingAction, "pop");
				pendingAction = "";
			}
			return;
		}
		if (parts[0].equals("actionComplete")) {
			if (!pendingComplete.equals("")) {
				requestActionTabBanner(pendingComplete, "act");
				pendingComplete = "";
			}
			return;
		}
		// Favorite commands act only while the expander is open. setFavorite treats "remove" as
		// remove and any other value as add.
		if (parts[0].equals("setFavorite")) {
			if (parts.length > 1 && !parts[1].equals("") && expanderOpen) {
				setFavorite(parts[1]);
			}
			return;
		}
		if (parts[0].equals("customFavorite")) {
			if (parts.length > 1 && !parts[1].equals("") && expanderOpen) {
				applyFavoriteJson(parts[1]);
			}
			return;
		}
		// Stores an all-digit value directly as the local point count.
		if (parts[0].equals("appointReset")) {
			Pattern digitPattern = Pattern.compile("[0-9]+");
			if (parts.length > 1 && !parts[1].equals("") && digitPattern.matcher(parts[1]).matches()) {
				PrefsHelper.putInt(activity.getApplicationContext(), "apppoint", Integer.parseInt(parts[1]));
			}
			return;
		}
		if (parts[0].equals("getAppPoint")) {
			if (parts.length > 1 && isCallbackName(parts[1])) {
				int point = PrefsHelper.getInt(activity.getApplicationContext(), "apppoint", 0);
				// The number goes into the script unquoted. The name was checked to look like a
				// JavaScript identifier path, so the script is a plain call such as cb(120);.
				String js = parts[1] + "(" + point + ");";
				runJs(js);
			}
			return;
		}
		// Digits only. The point is sent to the server as a custom action, or the login prompt
		// shows when no id is stored.
		if (parts[0].equals("setAppPoint")) {
			Pattern digitPattern = Pattern.compile("[0-9]+");
			if (parts.length > 1 && !parts[1].equals("") && digitPattern.matcher(parts[1]).matches()) {
				setAppPoint(parts[1]);
			}
			return;
		}
		// Opens the rest of the URL in a new WebviewActivity with no top bar and with a bottom
		// bar, sliding in from the right.
		if (parts[0].equals("window")) {
			String winUrl = rawUrl.replaceFirst("dalrofen:\\/\\/window\\?", "");
			if (!winUrl.equals("")) {
				Intent intent = new Intent(activity, WebviewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("isApi", false);
				intent.putExtra("isTopbar", false);
				intent.putExtra("isBottom", true);
				intent.putExtra("url", winUrl);
				intent.putExtra("fromSettings", false);
				intent.putExtra("ani", "side");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
			}
			return;
		}
		if (parts[0].equals("safari")) {
			String safariUrl = rawUrl.replaceFirst("dalrofen:\\/\\/safari\\?", "");
			if (!safariUrl.equals("")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(safariUrl));
				activity.startActivity(intent);
			}
			return;
		}
		if (parts[0].equals("shopCoupon")) {
			openUrl("https://service.example/API5.5/app_coupon.php", activity.getString(R.string.settings_menu_coupon));
			return;
		}
		if (parts[0].equals("shopNews")) {
			openUrl("https://service.example/API5.5/news_feed.php", "");
			return;
		}
		if (parts[0].equals("shopPush")) {
			openUrl("https://service.example/API5.5/push_feed.php", "");
			return;
		}
		if (parts[0].equals("shopStat")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				sendShopStat(parts[1]);
			}
			return;
		}
		// prdNo and shopOrder work as a pair: the product number is kept until the next shopOrder
		// reports it.
		if (parts[0].equals("prdNo")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				productCode = parts[1];
			}
			return;
		}
		if (parts[0].equals("orderSet")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				String[] orderParts = parts[1].split(Pattern.quote("|"));
				if (orderParts.length == 2 && !orderParts[0].equals("") && !orderParts[1].equals("")) {
					orderPath = orderParts[0];
					orderIdParam = orderParts[1];
				}
			}
			return;
		}
		// Reports an order for the remembered product. Argument text other than "null" is spliced
		// in as extra JSON members. With productCode "123" and argument "qty":"2", the payload is
		// {"op":"order","prdno":"123","qty":"2"}. Clearing productCode means one report per prdNo.
		if (parts[0].equals("shopOrder")) {
			if (productCode.equals("")) return;
			String json = "{\"op\":\"order\",\"prdno\":\"" + productCode + "\"";
			if (parts.length > 1 && !parts[1].equals("null")) {
				json = json + "," + parts[1];
			}
			json = json + "}";
			productCode = "";
			sendShopStat(json);
			return;
		}
		if (parts[0].equals("viewImage")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				Intent intent = new Intent(activity, TouchImageViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("imgurl", parts[1]);
				activity.startActivity(intent);
			}
			return;
		}
		// Handled only on Android 4.4, where the upload helper opens its own image chooser for the
		// given link.
		if (parts[0].equals("fileChooser")) {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				String link = "";
				if (parts.length > 1 && !parts[1].equals("")) link = parts[1];
				if (!link.equals("")) {
					ImageUploader.getInstance(activity, webView).openImageChooser(link);
				}
			}
			return;
		}
		if (parts[0].equals("getUId")) {
			if (parts.length > 1 && isCallbackName(parts[1])) sendUserInfo(parts[1]);
			return;
		}
		if (parts[0].equals("getDeviceId")) {
			if (parts.length > 1 && isCallbackName(parts[1])) {
				String uid = PrefsHelper.getString(activity.getApplicationContext(), "app_uid", "");
				String allow = PrefsHelper.getString(activity.getApplicationContext(), "script_api", "N");
				// Answers only when script_api is "Y" or the current URL starts with TRUSTED_PAGE;
				// otherwise the callback is not called.
				if (allow.equals("Y") || webView.getUrl().startsWith(TRUSTED_PAGE)) {
					String js = parts[1] + "('" + uid + "');";
					runJs(js);
				}
			}
			return;
		}
		if (parts[0].equals("getDeviceInfo")) {
			if (parts.length > 1 && isCallbackName(parts[1])) {
				String uid = PrefsHelper.getString(activity.getApplicationContext(), "app_uid", "");
				String gaid = PrefsHelper.getString(activity.getApplicationContext(), "app_gaid", "");
				String allow = PrefsHelper.getString(activity.getApplicationContext(), "script_api", "N");
				String prevent = PrefsHelper.getString(activity.getApplicationContext(), "adid_prevent", "N");
				// The advertising id is blanked when adid_prevent is "Y".
				String adid = prevent.equals("Y") ? "" : gaid;
				if (allow.equals("Y") || webView.getUrl().startsWith(TRUSTED_PAGE)) {
					String js = parts[1] + "('" + uid + "','" + adid + "');";
					runJs(js);
				}
			}
			return;
		}
		if (parts[0].equals("getPackageInfo")) {
			if (parts.length > 1 && isCallbackName(parts[1])) {
				String allow = PrefsHelper.getString(activity.getApplicationContext(), "script_api", "N");
				String pkg = activity.getPackageName();
				if (allow.equals("Y") || webView.getUrl().startsWith(TRUSTED_PAGE)) {
					String js = parts[1] + "('" + pkg + "');";
					runJs(js);
				}
			}
			return;
		}
		if (parts[0].equals("isPushEnable")) {
			if (parts.length > 1 && isCallbackName(parts[1])) {
				String allow = PrefsHelper.getString(activity.getApplicationContext(), "script_api", "N");
				if (allow.equals("Y") || webView.getUrl().startsWith(TRUSTED_PAGE)) {
					boolean pushOn = PrefsHelper.getBoolean(activity.getApplicationContext(), "pushEnable", false);
					boolean retargetOn = PrefsHelper.getBoolean(activity.getApplicationContext(), "ps_retarget", false);
					// Each flag is true only when both the stored opt-in and the system
					// notification state for that channel are on.
					boolean pushNoti = pushOn && PushUtils.isNotificationEnabled(activity.getApplicationContext(), "message");
					boolean retargetNoti = retargetOn && PushUtils.isNotificationEnabled(activity.getApplicationContext(), "retarget");
					String js = parts[1] + "(" + pushNoti + "," + retargetNoti + ");";
					runJs(js);
				}
			}
			return;
		}
		if (parts[0].equals("checkNewMessage")) {
			if (parts.length > 1 && isCallbackName(parts[1])) {
				int newsBadge = PrefsHelper.getInt(activity.getApplicationContext(), "badge_news", 0);
				int pushBadge = PrefsHelper.getInt(activity.getApplicationContext(), "badge_push", 0);
				String js = parts[1] + "(" + newsBadge + "," + pushBadge + ");";
				runJs(js);
			}
			return;
		}
		if (parts[0].equals("checkUpdate")) {
			if (parts.length > 1 && isCallbackName(parts[1])) {
				// Sends the current version and the stored latest version ("1.0" when none is
				// stored) so the page can compare them.
				String latest = PrefsHelper.getString(activity.getApplicationContext(), "updatever", "1.0");
				String current = PushUtils.getAppVersionName(activity);
				String js = parts[1] + "('" + current + "','" + latest + "');";
				runJs(js);
			}
			return;
		}
		// When the bottom bar is not enabled, the bar is simply hidden and an open panel is
		// rebuilt so its bottom margin matches. When it is enabled, the slide-down runs unless the
		// state is already "down" and the bar is not visible.
		if (parts[0].equals("hideBottomMenu")) {
			if (!bottomMenuEnabled) {
				bottomMenu.setVisibility(GONE);
				if (expanderOpen && !landscapeMode && !keyboardShown) showExpander("");
			} else if (!bottomMenuState.equals("down") || bottomMenu.getVisibility() == VISIBLE) {
				bottomMenuState = "down";
				animateBottomMenu();
			}
			return;
		}
		if (parts[0].equals("showBottomMenu")) {
			if (!bottomMenuEnabled) {
				bottomMenu.setVisibility(VISIBLE);
				if (expanderOpen && !landscapeMode && !keyboardShown) showExpander("");
			} else if (!bottomMenuState.equals("up") || bottomMenu.getVisibility() != VISIBLE) {
				bottomMenuState = "up";
				animateBottomMenu();
			}
			return;
		}
		if (parts[0].equals("isBottomMenuOn")) {
			if (parts.length > 1 && isCallbackName(parts[1])) {
				String result = bottomMenuEnabled ? "true" : "false";
				String js = parts[1] + "(" + result + ");";
				runJs(js);
			}
			return;
		}
		if (parts[0].equals("tabstyle")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				applyTabStyle(parts[1]);
			}
			return;
		}
		// The rest of the URL is popup JSON for showPopup. popClose removes a banner by its id
		// through the ban<id> tag.
		if (parts[0].equals("popAction")) {
			String popUrl = rawUrl.replaceFirst("dalrofen:\\/\\/popAction\\?", "");
			if (!popUrl.equals("")) showPopup(popUrl);
			return;
		}
		if (parts[0].equals("popClose")) {
			String idx = "";
			if (parts.length > 1 && !parts[1].equals("")) idx = parts[1];
			if (!idx.equals("")) removeBanner(idx);
			return;
		}
		// Badge commands pass their value to updateBadgeCount, which accepts digits, "add" or
		// "down".
		if (parts[0].equals("badgeNews")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				updateBadgeCount(parts[1], "news");
			}
			return;
		}
		if (parts[0].equals("badgePush")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				updateBadgeCount(parts[1], "push");
			}
			return;
		}
		if (parts[0].equals("badgeCart")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				updateBadgeCount(parts[1], "cart");
			}
			return;
		}
		if (parts[0].equals("badgeCoupon")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				updateBadgeCount(parts[1], "coupon");
			}
			return;
		}
		if (parts[0].equals("badgeViewed")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				updateBadgeCount(parts[1], "viewed");
			}
			return;
		}
		// The text after "?" becomes the page to return to after login. With nothing after the
		// command, "reload" is passed.
		if (parts[0].equals("shopLogin")) {
			String after = rawUrl.replaceFirst("dalrofen:\\/\\/shopLogin", "");
			openLoginPage(!after.equals("") ? after.replaceFirst("\\?", "") : "reload");
			return;
		}
		if (parts[0].equals("shopLogout")) {
			clearShopLogin();
			return;
		}
		// Stores the decoded alarm data under retarget_set_data. unsetAlarm cancels the alarm and
		// removes that data.
		if (parts[0].equals("setAlarm")) {
			String after = rawUrl.replaceFirst("dalrofen:\\/\\/setAlarm", "");
			if (!after.equals("")) after = after.replaceFirst("\\?", "");
			if (!after.equals("")) setAlarm(after);
			return;
		}
		if (parts[0].equals("unsetAlarm")) {
			cancelRetargetAlarm();
			return;
		}
		// setProductItem sets the current product. When the lockScreen option is on, it also
		// records the product for the lock screen.
		if (parts[0].equals("setProductItem")) {
			String after = rawUrl.replaceFirst("dalrofen:\\/\\/setProductItem", "");
			if (!after.equals("")) after = after.replaceFirst("\\?", "");
			if (!after.equals("")) setProductJsonData(after);
			return;
		}
		if (parts[0].equals("setLockItem")) {
			String after = rawUrl.replaceFirst("dalrofen:\\/\\/setLockItem", "");
			if (!after.equals("")) after = after.replaceFirst("\\?", "");
			if (!after.equals("")) setLockItem(after);
			return;
		}
		if (parts[0].equals("unsetLockItem")) {
			String itemId = "";
			if (parts.length > 1 && !parts[1].equals("")) itemId = parts[1];
			if (!itemId.equals("")) removeLockItem(itemId);
			return;
		}
		if (parts[0].equals("title")) {
			// Only a secondary WebviewActivity has a top bar whose title can be set.
			if (parts.length > 1 && !parts[1].equals("") && activity.getClass().getSimpleName().equals("WebviewActivity")) {
				((WebviewActivity) WebviewActivity.appContext).setTopBarTitle(parts[1]);
			}
			return;
		}
		if (parts[0].equals("showMsg")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				String msg = parts[1];
				try { msg = URLDecoder.decode(msg, "utf-8"); } catch (UnsupportedEncodingException ignored) {}
				showMessage(msg, false);
			}
			return;
		}
		// openApi needs URL-encoded JSON with a non-empty api URL and op "jsi".
		if (parts[0].equals("openApi")) {
			String after = rawUrl.replaceFirst("dalrofen:\\/\\/openApi", "");
			if (!after.equals("")) after = after.replaceFirst("\\?", "");
			if (!after.equals("")) openApi(after);
			return;
		}
		// Clears the WebView cache and history and the app cache directory.
		if (parts[0].equals("clearCache")) {
			webView.clearCache(true);
			webView.clearHistory();
			clearDirectory(null);
			Toast.makeText(activity, activity.getString(R.string.clear_cache), Toast.LENGTH_SHORT).show();
			return;
		}
		if (parts[0].equals("finish")) {
			closeWebviewActivity();
			return;
		}
		if (parts[0].equals("deBug")) {
			WebView.setWebContentsDebuggingEnabled(true);
			Toast.makeText(activity, "Debugging Enabled", Toast.LENGTH_SHORT).show();
			return;
		}
		// Rewrites the user agent without the wv token, then calls the optional page callback with
		// no arguments.
		if (parts[0].equals("deWebview")) {
			setUserAgent(false);
			if (parts.length > 1 && isCallbackName(parts[1])) {
				String js = parts[1] + "();";
				runJs(js);
			}
			return;
		}
		// Only the six listed language codes are passed on.
		if (parts[0].equals("setLocale")) {
			if (parts.length > 1 && !parts[1].equals("")) {
				if (parts[1].equals("ko") || parts[1].equals("en") || parts[1].equals("zh")
						|| parts[1].equals("tw") || parts[1].equals("ja") || parts[1].equals("vi")) {
					PushUtils.changeLanguage(activity.getApplicationContext(), parts[1]);
				}
			}
		}
	}

	// after a banner tap the panel moves down and is built again at the end of the move (reshowExpander); a pending action is asked for
	static void runPendingAction(DalrofenWebView webView, String action) {
		webView.animateExpanderMove(webView.bottomY);
		if (!action.equals("")) {
			webView.requestActionTabBanner(action, "pop");
			webView.pendingAction = "";
		}
	}

	// Accepts a name that starts with a letter, _ or $ and continues with letters, digits, _, $ or
	// dots. "app.onPoint" passes, while "cb()", "a b" and the empty string fail. A passing value
	// can be placed into a script as a call target.
	private boolean isCallbackName(String name) {
		return name != null && Pattern.compile("^[A-Za-z_$][A-Za-z0-9_$.]*$").matcher(name).matches();
	}

	// Asks the server for an action tab banner, and only from the main activity. ableNoti ends
	// true only when push opt-in, the message channel, retarget opt-in and the retarget channel
	// are all on. Pop requests stop here for L while logged in and for M with notifications on,
	// matching the items showExpander drops. "act" requests go out with condition Y or N.
	final void requestActionTabBanner(final String action, final String type) {
		if (!activity.getClass().getSimpleName().equals("MainActivity")) return;
		String uid = PrefsHelper.getString(activity.getApplicationContext(), "app_uid", "");
		String id = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
		String lang = PushUtils.getLanguageShort(activity.getApplicationContext());
		String microMall = PrefsHelper.getString(activity.getApplicationContext(), "mem_type", "");
		boolean ableNoti = PrefsHelper.getBoolean(activity.getApplicationContext(), "pushEnable", false);
		if (ableNoti) {
			ableNoti = PushUtils.isNotificationEnabled(activity.getApplicationContext(), "message");
		}
		if (ableNoti) {
			ableNoti = PrefsHelper.getBoolean(activity.getApplicationContext(), "ps_retarget", false);
			if (ableNoti) {
				ableNoti = PushUtils.isNotificationEnabled(activity.getApplicationContext(), "retarget");
			}
		}
		if (type.equals("pop")
				&& ((action.equals("L") && !id.equals(""))
				|| (action.equals("M") && ableNoti))) {
			return;
		}
		String condition = ableNoti ? "Y" : "N";
		ArticleRequest articleRequest = new ArticleRequest(this, Request.Method.POST, "https://service.example/API5.5/app_actiontab_banner.php",
				new ActionResponseListener(this, type), new WebViewErrorListener2(this), type, uid, lang, action, id, microMall, condition);

		VolleySingleton.getInstance(activity).getRequestQueue().add(articleRequest);
	}

	// Logs in from URL-encoded JSON holding mid, pw and an optional tid (member type, default
	// "1"), and only when script_api is "Y". A missing id or password, or bad JSON, sends nothing.
	private void loginWithJson(String encodedJson) {
		String allow = PrefsHelper.getString(activity.getApplicationContext(), "script_api", "N");
		if (!allow.equals("Y")) return;
		try {
			String decoded = URLDecoder.decode(encodedJson, "utf-8");
			String id = "", pw = "", microMall = "1";
			try {
				JSONObject obj = new JSONObject(decoded);
				id = obj.has("mid") ? obj.getString("mid") : "";
				pw = obj.has("pw") ? obj.getString("pw") : "";
				microMall = obj.has("tid") ? obj.getString("tid") : "1";
			} catch (JSONException e) { e.printStackTrace(); }
			if (!id.equals("") && !pw.equals("")) {
				requestLoginCert(id, pw, microMall);
			}
		} catch (UnsupportedEncodingException ignored) {}
	}

	final void openUrl(String url, String title) {
		if (url.contains("dalrofen://")) {
			if (url.startsWith("dalrofen://js_")) {
				String script = url.replaceFirst("dalrofen://js_", "");
				runJs(script);
				return;
			}
			url = url.replaceFirst("dalrofen://", "http://");
		} else if (url.startsWith("http:") || url.startsWith("https:")) {
			// Four API pages are flagged isApi for the new window.
			boolean isApi = url.contains("/API5.5/news_feed.php") || url.contains("/API5.5/app_coupon.php")
					|| url.contains("/API5.5/reward_list.php") || url.contains("/API5.5/app_retarget_cart.php");
			Intent intent = new Intent(activity, WebviewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("isApi", isApi);
			intent.putExtra("isTopbar", true);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			intent.putExtra("fromSettings", false);
			intent.putExtra("ani", "side");
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
			return;
		}
		webView.loadUrl(url);
	}

	// Requests a certificate login when script_api is "Y", the id uses only letters, digits, _, @
	// and dots, and it differs from the stored id. An empty or rejected id, or script_api not "Y",
	// clears the stored id and shows a failure toast.
	private void loginWithId(String id) {
		String allow = PrefsHelper.getString(activity.getApplicationContext(), "script_api", "N");
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_@.]*$");
		if (!id.equals("") && pattern.matcher(id).matches() && allow.equals("Y")) {
			String dalrofenId = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
			if (dalrofenId.equals("") || !dalrofenId.equals(id)) {
				requestCertLogin(id);
			}
		} else {
			PrefsHelper.remove(activity.getApplicationContext(), "dalrofenID");
			Toast.makeText(activity, activity.getString(R.string.toast_msg_issue_fail), Toast.LENGTH_LONG).show();
		}
	}

	// Posts params to apiUrl with uid and language, under the same script_api or TRUSTED_PAGE
	// condition as the id queries; otherwise the call is dropped.
	private void requestApiCall(String params, String apiUrl) {
		String uid = PrefsHelper.getString(activity.getApplicationContext(), "app_uid", "");
		String lang = PushUtils.getLanguageShort(activity.getApplicationContext());
		String allow = PrefsHelper.getString(activity.getApplicationContext(), "script_api", "N");
		if (allow.equals("Y") || webView.getUrl().startsWith(TRUSTED_PAGE)) {
			ApiCookieRequest apiRequest = new ApiCookieRequest(this, Request.Method.POST, apiUrl,
					new ResultResponseListener(this), new WebErrorListener(this), uid, lang, params);
			VolleySingleton.getInstance(activity).getRequestQueue().add(apiRequest);
		}
	}

	// Point actions need a login, and an empty action means "attend".
	private void attendOrLogin(String action) {
		String id = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
		if (id.equals("")) {
			showLoginDialog();
		} else {
			if (action.equals("")) action = "attend";
			checkAppPoint(action, "");
		}
	}

	final void openRoulette(String rouId, String rouCode) {
		Intent intent = new Intent(activity, RouletteActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("idx", rouId);
		intent.putExtra("code", rouCode);
		activity.startActivity(intent);
	}

	// Returns the cookies for the cookie domain of the current page; the result may be null.
	private String getCookie() {
		String url = PushUtils.getCookieDomain(webView.getUrl());
		return CookieManager.getInstance().getCookie(url);
	}

	// The pattern has one character class and matches() needs the whole string, so only a single
	// digit from 1 to 9 is accepted. "2" passes, while "12" and "0" fail. A new value replaces
	// mem_type and removes the stored login id.
	private void saveMemType(String microMall) {
		Pattern pattern = Pattern.compile("^[1-9]");
		if (!microMall.equals("") && pattern.matcher(microMall).matches()) {
			String currentMall = PrefsHelper.getString(activity.getApplicationContext(), "mem_type", "");
			if (!microMall.equals(currentMall)) {
				PrefsHelper.putString(activity.getApplicationContext(), "mem_type", microMall);
				PrefsHelper.remove(activity.getApplicationContext(), "dalrofenID");
			}
		}
	}

	// Applies page settings for the favorite button from URL-encoded JSON with callback, x, y and
	// hidden keys. The position is used only when both x and y are above 0: it moves a built
	// button, or is stored for the next build. With a button and a product, it reports the saved
	// state through the callback. It hides the button when hidden is "Y".
	private void applyFavoriteJson(String encodedJson) {
		if (!encodedJson.equals("")) {
			try {
				String decoded = URLDecoder.decode(encodedJson, "utf-8");
				callbackName = "";
				try {
					JSONObject obj = new JSONObject(decoded);
					if (obj.has("callback")) {
						String callback = obj.getString("callback");
						if (isCallbackName(callback)) callbackName = callback;
					}
					int posX = obj.has("x") ? obj.getInt("x") : 0;
					int posY = obj.has("y") ? obj.getInt("y") : 0;
					if (obj.has("hidden")) favoriteHidden = obj.getString("hidden").equals("Y");
					if (posX > 0 && posY > 0) {
						if (favoriteEnabled) {
							favoriteButton.setX(posX);
							favoriteButton.setY(posY);
						} else {
							PrefsHelper.putInt(activity.getApplicationContext(), "favor_po_x", posX);
							PrefsHelper.putInt(activity.getApplicationContext(), "favor_po_y", posY);
						}
					}
					if (favoriteEnabled && !productJson.equals("") && !callbackName.equals("")) {
						boolean liked = isFavorited();
						String js = callbackName + "(" + liked + ");";
						runJs(js);
					}
					if (favoriteEnabled && favoriteButton.getVisibility() == VISIBLE && favoriteHidden) {
						favoriteButton.setVisibility(GONE);
					}
				} catch (JSONException e) { e.printStackTrace(); }
			} catch (UnsupportedEncodingException ignored) {}
		}
	}

	final void showRemoveTabDialog() {
		alertDialog = new ConfirmDialog(activity, activity.getString(R.string.app_name),
				activity.getString(R.string.action_tab_remove), Gravity.CENTER, activity.getString(android.R.string.yes),
				activity.getString(android.R.string.no), new RemoveTabConfirmListener(this), new RemoveTabCancelListener(this));
		alertDialog.show();
	}

	// apiLoading is set as the point request is queued.
	private void requestActionTabPoint(String microMall) {
		String uid = PrefsHelper.getString(activity.getApplicationContext(), "app_uid", "");
		String id = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
		String mem = PrefsHelper.getString(activity.getApplicationContext(), "mem_type", "");
		String lang = PushUtils.getLanguageShort(activity.getApplicationContext());
		MemberRequest memberRequest = new MemberRequest(this, Request.Method.POST, "https://service.example/API5.5/app_actiontab_point.php",
				new WebViewLoadCallback(this), new WebViewEmptyCallback(this), microMall, uid, lang, id, mem);
		apiLoading = true;

		VolleySingleton.getInstance(activity).getRequestQueue().add(memberRequest);
	}

	// Starts the login screen only when the current URL contains the cookie domain of the stored
	// home URL, or of the base URL when none is stored. url is handed over through
	// LoginActivity.pendingUrl, and a secondary window adds fromPopview.
	final void openLoginPage(String url) {
		String homeUrl = PrefsHelper.getString(activity.getApplicationContext(), "homeurl", "");
		if (homeUrl.equals("")) homeUrl = PushUtils.getBaseUrl(activity.getApplicationContext());
		String domain = PushUtils.getCookieDomain(homeUrl);
		String current = webView.getUrl();
		if (current.contains(domain)) {
			LoginActivity.pendingUrl = url;
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			if (activity.getClass().getSimpleName().equals("WebviewActivity")) {
				intent.putExtra("fromPopview", true);
			}
			activity.startActivity(intent);
		}
	}

	// True only when every "|"-separated key from shop_login_cookie appears in the current cookie
	// string. Example: keys "sid|uid" and cookies "sid=1; uid=2" give 2 of 2 found. No cookies or
	// no keys give false.
	final boolean isShopLoggedIn() {
		String keys = PrefsHelper.getString(activity.getApplicationContext(), "shop_login_cookie", "");
		if (keys.equals("")) keys = "";
		String cookies = getCookie();
		if (cookies == null || cookies.equals("") || keys.equals("")) return false;
		String[] keyArr = keys.split(Pattern.quote("|"));
		int found = 0;
		for (int i = 0; i < keyArr.length; i++) {
			if (cookies.contains(keyArr[i])) found++;
		}
		return found == keyArr.length;
	}

	// Asks for whichever consent is missing. Push comes first; with push on, retarget is asked for
	// if its opt-in or channel is off; with both on, nothing is shown.
	final void checkPushAgreement() {
		boolean enablePush = PrefsHelper.getBoolean(activity.getApplicationContext(), "pushEnable", false);
		boolean active = false;
		if (enablePush) active = PushUtils.isNotificationEnabled(activity.getApplicationContext(), "message");
		if (active) {
			boolean enableRetarget = PrefsHelper.getBoolean(activity.getApplicationContext(), "ps_retarget", false);
			boolean retargetActive = enableRetarget && PushUtils.isNotificationEnabled(activity.getApplicationContext(), "retarget");
			if (!retargetActive) showRetargetAgreeDialog();
		} else {
			showPushAgreeDialog();
		}
	}

	// Opens an API page in a window with no top bar that slides up; finishPopupShown is reset
	// first.
	private void openApiWindow(String url) {
		finishPopupShown = false;
		Intent intent = new Intent(activity, WebviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("isApi", true);
		intent.putExtra("isTopbar", false);
		intent.putExtra("url", url);
		intent.putExtra("ani", "up");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_up, R.anim.scale_down);
	}

	// Detaches the overlay WebView and its close button from their container, removes the
	// container, and marks the overlay as hidden.
	final void removeExpanderViews() {
		expandContainer.removeView(overlayWebView);
		expandContainer.removeView(expandCloseButton);
		mainLayout.removeView(expandContainer);
		expanderShown = false;
	}

	// Calls jsFunction with, in order: uid, push flag, retarget flag, lock flag, a fixed app id
	// string, login id, member type (default "1") and ad id. It uses the script_api or
	// TRUSTED_PAGE condition. Each notification flag needs both the opt-in and the channel, and
	// the ad id is empty when adid_prevent is "Y".
	private void sendUserInfo(String jsFunction) {
		String uid = PrefsHelper.getString(activity.getApplicationContext(), "app_uid", "");
		boolean pushOn = PrefsHelper.getBoolean(activity.getApplicationContext(), "pushEnable", false);
		boolean retargetOn = PrefsHelper.getBoolean(activity.getApplicationContext(), "ps_retarget", false);
		boolean lockOn = PrefsHelper.getBoolean(activity.getApplicationContext(), "lockEnable", false);
		String nick = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
		String microMall = PrefsHelper.getString(activity.getApplicationContext(), "mem_type", "1");
		String gaid = PrefsHelper.getString(activity.getApplicationContext(), "app_gaid", "");
		String allow = PrefsHelper.getString(activity.getApplicationContext(), "script_api", "N");
		String prevent = PrefsHelper.getString(activity.getApplicationContext(), "adid_prevent", "N");
		if (pushOn) pushOn = PushUtils.isNotificationEnabled(activity.getApplicationContext(), "message");
		if (retargetOn) retargetOn = PushUtils.isNotificationEnabled(activity.getApplicationContext(), "retarget");
		String adid = prevent.equals("Y") ? "" : gaid;
		if (allow.equals("Y") || webView.getUrl().startsWith(TRUSTED_PAGE)) {
			String js = jsFunction + "('" + uid + "'," + pushOn + "," + retargetOn + "," + lockOn + ",'YOUR_APP_ID','" + nick + "','" + microMall + "','" + adid + "');";
			runJs(js);
		}
	}

	// Closes only a secondary WebviewActivity; on other activities nothing happens.
	final void closeWebviewActivity() {
		if (activity.getClass().getSimpleName().equals("WebviewActivity")) {
			activity.finish();
			if (transitionType.equals("up")) {
				activity.overridePendingTransition(R.anim.scale_up, R.anim.slide_out_down);
			} else {
				activity.overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
			}
		}
	}

	private void removeBanner(String idx) {
		RelativeLayout banner = (RelativeLayout) mainLayout.findViewWithTag("ban" + idx);
		if (banner != null) mainLayout.removeView(banner);
	}

	// Removes the stored login id and every stored shop session key used for auto login.
	private void clearShopLogin() {
		PrefsHelper.remove(activity.getApplicationContext(), "dalrofenID");
		PrefsHelper.remove(activity.getApplicationContext(), "shop_key");
		PrefsHelper.remove(activity.getApplicationContext(), "shop_token");
		PrefsHelper.remove(activity.getApplicationContext(), "shop_phpsessid");
		PrefsHelper.remove(activity.getApplicationContext(), "shop_phpsessverify");
		PrefsHelper.remove(activity.getApplicationContext(), "shop_host");
		PrefsHelper.remove(activity.getApplicationContext(), "shop_client_id");
		PrefsHelper.remove(activity.getApplicationContext(), "shop_login_exe");
		PrefsHelper.remove(activity.getApplicationContext(), "shop_login_param");
		PrefsHelper.remove(activity.getApplicationContext(), "shop_login_key");
	}

	// Reads a JSON reply with optional msg, msg_pop, point, roulette, roulette_code and
	// login_issue. point is stored as the local point count, and msg shows as a popup when msg_pop
	// is "1". A roulette id opens the roulette screen, and login_issue "1" shows the login prompt.
	// Bad JSON is logged and ignored.
	final void handleApiResponse(String payload) {
		if (!payload.equals("")) {
			try {
				JSONObject obj = new JSONObject(payload);
				String msg = obj.has("msg") ? obj.getString("msg") : "";
				String rouId = obj.has("roulette") ? obj.getString("roulette") : "";
				String points = obj.has("point") ? obj.getString("point") : "";
				String login = obj.has("login_issue") ? obj.getString("login_issue") : "";
				if (!points.equals("")) {
					PrefsHelper.putInt(activity.getApplicationContext(), "apppoint", Integer.parseInt(points));
				}
				if (!msg.equals("")) {
					boolean isPopup = obj.has("msg_pop") && obj.getString("msg_pop").equals("1");
					showMessage(msg, isPopup);
				}
				if (!rouId.equals("")) {
					openRoulette(rouId, obj.getString("roulette_code"));
				}
				if (login.equals("1")) {
					showLoginDialog();
				}
			} catch (JSONException e) { e.printStackTrace(); }
		}
	}

	// Fades the guide bubble out; OverlayRemoveListener receives the end of the animation.
	final void fadeOutGuide() {
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		anim.setAnimationListener(new OverlayRemoveListener(this));
		guideText.startAnimation(anim);
	}

	// Same endpoint as requestLoginCert but sending only the id. Used for ids supplied by the page
	// and for the login_id cookie.
	private void requestCertLogin(String id) {
		String uid = PrefsHelper.getString(activity.getApplicationContext(), "app_uid", "");
		String microMall = PrefsHelper.getString(activity.getApplicationContext(), "mem_type", "1");
		String lang = PushUtils.getLanguageShort(activity.getApplicationContext());
		WebViewStringRequest stringRequest = new WebViewStringRequest(this, Request.Method.POST,
				"https://service.example/API5.5/login_cert_self.php", new LoginResponseListener(this, id),
				new WebViewDismissErrorListener(this), uid, lang, id, microMall);

		VolleySingleton.getInstance(activity).getRequestQueue().add(stringRequest);
	}

	// The whole decoded JSON is sent as params, not just the api field.
	private void openApi(String encodedJson) {
		try {
			String decoded = URLDecoder.decode(encodedJson, "utf-8");
			try {
				JSONObject obj = new JSONObject(decoded);
				if (obj.has("api") && !obj.getString("api").equals("") && obj.has("op") && obj.getString("op").equals("jsi")) {
					requestApiCall(decoded, obj.getString("api"));
				}
			} catch (JSONException e) { e.printStackTrace(); }
		} catch (UnsupportedEncodingException ignored) {}
	}

	// True when the current product has code, title, thum and link and a saved favorite has the
	// same code. Empty saved data, a missing field or bad JSON give false.
	private boolean isFavorited() {
		String prefsData = PrefsHelper.getString(activity.getApplicationContext(), "favor_items", "");
		if (prefsData.equals("")) return false;
		try {
			String decoded = URLDecoder.decode(productJson, "utf-8");
			String code = "", name = "", thumb = "", link = "";
			try {
				JSONObject prodObj = new JSONObject(decoded);
				code = prodObj.has("code") ? prodObj.getString("code") : "";
				name = prodObj.has("title") ? prodObj.getString("title") : "";
				thumb = prodObj.has("thum") ? prodObj.getString("thum") : "";
				link = prodObj.has("link") ? prodObj.getString("link") : "";
			} catch (JSONException e) { e.printStackTrace(); }
			if (code.equals("") || name.equals("") || thumb.equals("") || link.equals("")) {
				return false;
			}
			try {
				JSONArray saved = new JSONObject(prefsData).getJSONArray("items");
				for (int i = 0; i < saved.length(); i++) {
					JSONObject existing = saved.getJSONObject(i);
					if (existing.getString("code").equals(code)) {
						return true;
					}
				}
			} catch (JSONException e) { e.printStackTrace(); }
		} catch (UnsupportedEncodingException ignored) {}
		return false;
	}

	// Stores today's date under notToday; appBanner skips its banner while the two match.
	final void dismissToday() {
		PrefsHelper.putString(activity.getApplicationContext(), "notToday", PushUtils.getTodayDate());
	}

	// Reports a stat payload once. An empty or repeated payload is dropped, as is one containing
	// lastOrderId right after another that contained it. Example: with lastOrderId "A1", an
	// order_loss payload for A1 followed by another payload containing A1 sends only the first.
	final void sendShopStat(final String statUrl) {
		if (statUrl.equals("") || statUrl.equals(lastStatUrl)) return;
		if (!lastOrderId.equals("") && statUrl.contains(lastOrderId) && lastStatUrl.contains(lastOrderId)) return;
		lastStatUrl = statUrl;
		String uid = PrefsHelper.getString(activity.getApplicationContext(), "app_uid", "");
		String dalrofenId = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
		String microMall = PrefsHelper.getString(activity.getApplicationContext(), "mem_type", "1");
		String pageTitle = ((DalrofenApplication) activity.getApplication()).pageTitle;
		String lang = PushUtils.getLanguageShort(activity.getApplicationContext());

		DalrofenPostRequest dalrofenPostRequest = new DalrofenPostRequest(this, Request.Method.POST, "https://service.example/API5.5/app_common_stat.php",
				new DalrofenApiResponseListener(this), new WebViewErrorListener2(this), uid, lang, dalrofenId, microMall, pageTitle, statUrl);

		VolleySingleton.getInstance(activity).getRequestQueue().add(dalrofenPostRequest);
	}

	// Same as dismissToday, but under the notToday_rp key.
	final void dismissRpToday() {
		PrefsHelper.putString(activity.getApplicationContext(), "notToday_rp", PushUtils.getTodayDate());
	}

	// Builds a short-lived overlay from the JSON keys typ, ico, id, bgc, txt, img and url;
	// unparsable JSON keeps the defaults, a pop with the alert icon. "pop" is a 100 dp circle with
	// a 48 dp pop_<ico> icon. "banner" is a 216 x 105 dp box 65 dp above the bottom, holding an
	// image or HTML text, a click URL and a close button.
	private void showPopup(String json) {
		String type = "pop", icon = "alert", id = "", bgColor = "", text = "", imageUrl = "", clickUrl = "";
		try {
			JSONObject obj = new JSONObject(json);
			type = obj.has("typ") ? obj.getString("typ") : "pop";
			if (obj.has("ico")) icon = obj.getString("ico");
			id = obj.has("id") ? obj.getString("id") : "";
			bgColor = obj.has("bgc") ? obj.getString("bgc") : "";
			text = obj.has("txt") ? obj.getString("txt") : "";
			imageUrl = obj.has("img") ? obj.getString("img") : "";
			clickUrl = obj.has("url") ? obj.getString("url") : "";
		} catch (JSONException e) { e.printStackTrace(); }

		final RelativeLayout popupLayout = new RelativeLayout(activity);
		// A banner with an id replaces any banner already shown with that id, found by its ban<id>
		// tag.
		if (!id.equals("") && type.equals("banner")) {
			removeBanner(id);
			popupLayout.setTag("ban" + id);
		}
		final boolean isPopType = type.equals("pop");
		final boolean isCartIcon = icon.equals("cart");
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		if (type.equals("pop")) {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			popupLayout.setGravity(Gravity.CENTER);
			popupLayout.setLayoutParams(layoutParams);
			popupLayout.getLayoutParams().width = popupLayout.getLayoutParams().height = PushUtils.dpToPx(activity, 100);
			popupLayout.setBackgroundResource(R.drawable.pop_circle);

			// bgc tints the background shape. An invalid colour or a non-gradient drawable keeps
			// the default look.
			if (!bgColor.equals("")) {
				try {
					GradientDrawable shape = (GradientDrawable) popupLayout.getBackground();
					shape.setColor(Color.parseColor(bgColor));
				} catch (Exception ignored) {}
			}

			int iconResId = activity.getResources().getIdentifier("pop_" + icon, "drawable", activity.getPackageName());
			ImageView iconView = new ImageView(activity);
			iconView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			iconView.getLayoutParams().width = iconView.getLayoutParams().height = PushUtils.dpToPx(activity, 48);
			iconView.setBackgroundResource(iconResId);
			popupLayout.addView(iconView);
		} else if (type.equals("banner")) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutParams.setMargins(0, 0, 0, PushUtils.dpToPx(activity, 65));
			popupLayout.setLayoutParams(layoutParams);
			popupLayout.getLayoutParams().width = PushUtils.dpToPx(activity, 216);
			popupLayout.getLayoutParams().height = PushUtils.dpToPx(activity, 105);
			popupLayout.setBackgroundResource(R.drawable.pop_banner);
			popupLayout.setClickable(true);

			if (!bgColor.equals("")) {
				try {
					GradientDrawable shape = (GradientDrawable) popupLayout.getBackground();
					shape.setColor(Color.parseColor(bgColor));
				} catch (Exception ignored) {}
			}

			if (!imageUrl.equals("")) {
				NetworkImageView banner = new NetworkImageView(activity);
				RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				banner.setLayoutParams(bannerParams);
				banner.getLayoutParams().width = PushUtils.dpToPx(activity, 216);
				banner.getLayoutParams().height = PushUtils.dpToPx(activity, 105);
				popupLayout.addView(banner);
				ImageLoader imageLoader = VolleySingleton.getInstance(activity).getImageLoader();
				imageLoader.get(imageUrl, ImageLoader.getImageListener(banner, R.drawable.pop_coupon, R.drawable.pop_alert));
				banner.setImageUrl(imageUrl, imageLoader);
				if (!clickUrl.equals("")) {
					banner.setOnClickListener(new DismissOverlayListener(this, clickUrl, popupLayout));
				}
			} else if (!text.equals("")) {
				try { text = URLDecoder.decode(text, "utf-8"); } catch (UnsupportedEncodingException ignored) {}
				TextView textView = new TextView(activity);
				textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				textView.setGravity(Gravity.CENTER);
				textView.getLayoutParams().width = PushUtils.dpToPx(activity, 216);
				textView.getLayoutParams().height = PushUtils.dpToPx(activity, 105);
				textView.setLineSpacing(-20.0f, 1.0f);
				popupLayout.addView(textView);
				textView.setTextColor(PushUtils.getColorCompat(activity, R.color.text_white));
				textView.setText(Html.fromHtml(text));
				if (!clickUrl.equals("")) {
					textView.setOnClickListener(new DismissOverlayListener(this, clickUrl, popupLayout));
				}
			}
			ImageButton closeBtn = new ImageButton(activity);
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			closeBtn.setLayoutParams(closeParams);
			closeBtn.getLayoutParams().width = closeBtn.getLayoutParams().height = PushUtils.dpToPx(activity, 18);
			closeBtn.setBackgroundResource(R.drawable.pop_close);
			popupLayout.addView(closeBtn);
			closeBtn.setOnClickListener(new RemoveViewListener(this, popupLayout));
		}

		mainLayout.addView(popupLayout);
		// Plays a 500 ms bouncing scale, starting at 400 for banners and 0.1 for pops, then a fade
		// from 1 to 0.8. The listeners receive the type flag and the layout;
		// OverlayAnimEndListener also gets whether the icon is cart.
		AnimatorSet scaleDown = new AnimatorSet();
		ValueAnimator fade = ValueAnimator.ofFloat(1.0f, 0.8f);
		ValueAnimator scale = ValueAnimator.ofFloat(type.equals("banner") ? 400.0f : 0.1f, 1.0f);

		scale.setDuration(500);
		scale.setInterpolator(new BounceInterpolator());
		scale.addUpdateListener(new SlideAnimationListener2(this, isPopType, popupLayout));
		scaleDown.addListener(new OverlayAnimEndListener(this, isPopType, popupLayout, isCartIcon));
		scaleDown.play(scale);
		scaleDown.play(fade).after(scale);
		scaleDown.start();
	}

	// Turns a banner reply with event_type, event_idx and event_code into a recent item, then
	// rebuilds the panel with that item selected. "text" fills content, link, tc and bc, and
	// "image" fills content and link. "none", an empty type or an empty idx do nothing. An item
	// with the same idx is replaced, and the new one goes to the end of the list.
	final void setActionBanner(String json) {
		if (!json.equals("")) {
			try {
				JSONObject obj = new JSONObject(json);
				String type = obj.has("event_type") ? obj.getString("event_type") : "";
				String idx = obj.has("event_idx") ? obj.getString("event_idx") : "";
				String code = obj.has("event_code") ? obj.getString("event_code") : "";
				if (!type.equals("") && !type.equals("none") && !idx.equals("")) {
					HashMap<String, String> newItem = new HashMap<>();
					newItem.put("idx", "" + idx);
					newItem.put("type", "" + type);
					newItem.put("code", "" + code);
					for (String key : new String[] {"content", "link", "tc", "bc"}) newItem.put(key, "");
					if (type.equals("text")) {
						if (obj.has("event_content")) {
							newItem.put("content", obj.getString("event_content"));
						}
						if (obj.has("event_tc")) {
							newItem.put("tc", obj.getString("event_tc"));
						}
						if (obj.has("event_bc")) {
							newItem.put("bc", obj.getString("event_bc"));
						}
						if (obj.has("event_link")) {
							newItem.put("link", obj.getString("event_link"));
						}
					} else if (type.equals("image")) {
						if (obj.has("event_image")) {
							newItem.put("content", obj.getString("event_image"));
						}
						if (obj.has("event_link")) {
							newItem.put("link", obj.getString("event_link"));
						}
					}
					for (int i = 0; i < DalrofenApplication.recentItems.size(); i++) {
						if (DalrofenApplication.recentItems.get(i).get("idx").equals(idx)) {
							DalrofenApplication.recentItems.remove(i);
							break;
						}
					}
					DalrofenApplication.recentItems.add(newItem);
					showExpander(idx);
				}
			} catch (JSONException e) { e.printStackTrace(); }
		}
	}

	// A decoding failure stores nothing.
	private void setAlarm(String encodedData) {
		try {
			String decoded = URLDecoder.decode(encodedData, "utf-8");
			PrefsHelper.putString(activity.getApplicationContext(), "retarget_set_data", decoded);
		} catch (UnsupportedEncodingException ignored) {}
	}

	private void setAppPoint(String point) {
		String id = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
		if (id.equals("")) {
			showLoginDialog();
		} else {
			checkAppPoint("custom", point);
		}
	}

	// Adds or removes the current product in the saved favorites and updates the icon. An explicit
	// "remove" removes, any other explicit value adds, and no value toggles based on the icon's
	// _on tag. Example with saved A, B, C and product B: "add" gives A, C, B, and "remove" gives
	// A, C. Removing the last item stores an empty string.
	final void setFavorite(String requestedAction) {
		if (productJson.equals("")) return;
		String prefsData = PrefsHelper.getString(activity.getApplicationContext(), "favor_items", "");
		String iconTag = favoriteButton.getTag().toString();
		String action;
		if (!requestedAction.equals("")) {
			action = requestedAction.equals("remove") ? "remove" : "add";
		} else {
			action = iconTag.contains("_on") ? "remove" : "add";
		}
		// iconTag is reduced to its base colour name here; "_on" is added back only when the
		// result is an add.
		if (iconTag.contains("_on")) iconTag = iconTag.replace("_on", "");
		try {
			String decoded = URLDecoder.decode(productJson, "utf-8");
			String code = "", name = "", thumb = "", link = "";
			try {
				JSONObject prodObj = new JSONObject(decoded);
				code = prodObj.has("code") ? prodObj.getString("code") : "";
				name = prodObj.has("title") ? prodObj.getString("title") : "";
				thumb = prodObj.has("thum") ? prodObj.getString("thum") : "";
				link = prodObj.has("link") ? prodObj.getString("link") : "";
			} catch (JSONException e) { e.printStackTrace(); }
			// A product missing any field is not saved, and the icon is reset to the off state.
			if (code.equals("") || name.equals("") || thumb.equals("") || link.equals("")) {
				updateFavoriteIcon(iconTag);
				return;
			}
			JSONArray items = new JSONArray();
			boolean exists = false;
			try {
				JSONArray saved = new JSONObject(prefsData).getJSONArray("items");
				for (int i = 0; i < saved.length(); i++) {
					JSONObject existing = saved.getJSONObject(i);
					if (existing.getString("code").equals(code)) {
						// an explicit "add" of an item that is not last drops it so it is appended again at the end
						if (requestedAction.equals("add") && saved.length() - 1 != i) {
							exists = false;
						} else {
							if (requestedAction.equals("add")) items.put(existing);
							exists = true;
						}
					} else {
						items.put(existing);
					}
				}
			} catch (JSONException e) { e.printStackTrace(); }
			if (action.equals("add")) {
				if (!exists) {
					try {
						JSONObject newItem = new JSONObject();
						newItem.put("code", code);
						newItem.put("title", name);
						newItem.put("thum", thumb);
						newItem.put("link", link);
						items.put(newItem);
						// A newly added item shows the like pop.
						showPopup("{\"typ\":\"pop\",\"ico\":\"like\",\"bgc\":\"#ff0000\"}");
					} catch (JSONException e) { e.printStackTrace(); }
				}
				iconTag += "_on";
			}
			try {
				String saveData = "";
				if (items.length() > 0) {
					JSONObject wrapper = new JSONObject();
					wrapper.put("items", items);
					saveData = wrapper.toString();
				}
				PrefsHelper.putString(activity.getApplicationContext(), "favor_items", saveData);
				String mode;
				// The favorites page is redrawn in remove mode when the panel shows a control
				// tagged removeCancel.
				try {
					mode = (ImageButton) expanderBody.findViewWithTag("removeCancel") != null ? "remove" : "";
				} catch (Exception e) {
					mode = "";
				}
				((FavoriteFragment) mainPagerAdapter.getFragment(1)).renderFavorites(mode);
				// After an add while favoriteReady is false, the panel pager jumps to the
				// favorites page (index 1).
				if (!favoriteReady && action.equals("add")) {
					try {
						ViewPager viewPager = (ViewPager) expanderBody.findViewWithTag("tabpager");
						if (viewPager != null) viewPager.setCurrentItem(1);
					} catch (Exception ignored) {}
				}
			} catch (JSONException e) { e.printStackTrace(); }
		} catch (UnsupportedEncodingException ignored) {}
		updateFavoriteIcon(iconTag);
	}

	// Saves the product for the lock screen, keeping at most lock_limit items (default 3). When
	// the saved list already holds limit or more items, the first one is left out to make room.
	// Example: limit 3, saved A, B, C and new D give B, C, D. If the code is already saved nothing
	// is written. A limit of 0 or less replaces the list with the new item alone.
	private void setLockItem(String encodedJson) {
		try {
			String decoded = URLDecoder.decode(encodedJson, "utf-8");
			String code = "", name = "", thumb = "", link = "";
			try {
				JSONObject prodObj = new JSONObject(decoded);
				code = prodObj.has("code") ? prodObj.getString("code") : "";
				name = prodObj.has("title") ? prodObj.getString("title") : "";
				thumb = prodObj.has("thum") ? prodObj.getString("thum") : "";
				link = prodObj.has("link") ? prodObj.getString("link") : "";
			} catch (JSONException e) { e.printStackTrace(); }
			if (code.equals("") || name.equals("") || thumb.equals("") || link.equals("")) return;
			String existingData = PrefsHelper.getString(activity.getApplicationContext(), "lockjson_item", "");
			int limit = PrefsHelper.getInt(activity.getApplicationContext(), "lock_limit", 3);
			JSONArray items = new JSONArray();
			boolean exists = false;
			if (!existingData.equals("") && limit > 0) {
				try {
					JSONArray saved = new JSONObject(existingData).getJSONArray("items");
					for (int i = 0; i < saved.length(); i++) {
						JSONObject existing = saved.getJSONObject(i);
						if (existing.getString("code").equals(code)) {
							exists = true;
						} else if (saved.length() < limit || (saved.length() >= limit && i > 0)) {
							items.put(existing);
						}
					}
				} catch (JSONException e) { e.printStackTrace(); }
			}
			if (!exists) {
				try {
					JSONObject newItem = new JSONObject();
					newItem.put("code", code);
					newItem.put("title", name);
					newItem.put("thum", thumb);
					newItem.put("link", link);
					items.put(newItem);
					JSONObject wrapper = new JSONObject();
					wrapper.put("items", items);
					PrefsHelper.putString(activity.getApplicationContext(), "lockjson_item", wrapper.toString());
				} catch (JSONException e) { e.printStackTrace(); }
			}
		} catch (UnsupportedEncodingException ignored) {}
	}

	// Empty input is ignored. With the panel open, the favorite button is added or re-shown at
	// once.
	private void setProductJsonData(String encodedData) {
		if (!encodedData.equals("")) {
			productJson = encodedData;
			if (expanderOpen) addFavoriteButton();
			if (PrefsHelper.getBoolean(activity.getApplicationContext(), "lockScreen", false)) {
				setLockItem(encodedData);
			}
		}
	}

	// Pull to refresh needs the feature flag, a downward swipe, and the page scrolled to its top.
	// The first such swipe only arms it; the next one enables the refresh layout and shows a hint.
	// Any other swipe disarms and disables it.
	final void setSwipeRefresh(SwipeTouchListener.SwipeDirection direction) {
		if (!AppConstants.PULL_TO_REFRESH || direction != SwipeTouchListener.SwipeDirection.down || webView.getScrollY() > 0) {
			pullRefreshArmed = false;
			swipeRefresh.setEnabled(false);
		} else if (!pullRefreshArmed) {
			pullRefreshArmed = true;
		} else {
			swipeRefresh.setEnabled(true);
			Toast.makeText(activity, activity.getString(R.string.pull_down), Toast.LENGTH_SHORT).show();
		}
	}

	// With defaultMode false, the "; wv" token and any bare "wv" are stripped. The app suffix is
	// appended only when "Dalrofen" is missing, so a user agent already set by initWebView keeps
	// its suffix.
	private void setUserAgent(boolean defaultMode) {
		String originalAgent = webView.getSettings().getUserAgentString();
		if (!defaultMode) {
			originalAgent = originalAgent.replace("; wv", "").replace("wv", "");
		}
		if (!originalAgent.contains("Dalrofen")) {
			String lang = PushUtils.getLanguageCode(activity.getApplicationContext());
			String version = PushUtils.getAppVersionName(activity.getApplicationContext());
			originalAgent = originalAgent + " AppLang/" + lang + " Dalrofen/5.8 AppVer/" + version;
		}
		webView.getSettings().setUserAgentString(originalAgent);
	}

	// Advances the bar by 1 per call while below maxProgress and by 0.2 otherwise, and hides it at
	// 100. Example: with maxProgress 0, the bar needs 500 calls to reach 100. With maxProgress 80,
	// it takes 80 calls to reach 80 and 100 more to reach 100.
	final void updateProgress() {
		progress = (float) (maxProgress > progress ? progress + 1.0d : progress + 0.2d);
		loadingBar.setProgress((int) progress);
		if (progress >= 100.0f) {
			hideProgress();
		}
	}

	// Applies a "colour|iconset" style to the bar and tab buttons. A non-hex colour becomes white,
	// which uses the line background drawable. Without an icon set, the stored style's set is
	// used, or default_2 when nothing is stored. Icons are named tab_<set>_<tag>, plus _w on dark
	// colours: "#000000|default_2" gives tab_default_2_home_w for the home tab.
	private void applyTabStyle(String rawStyle) {
		String[] parts = rawStyle.split(Pattern.quote("|"));
		if (!PushUtils.isHexColor(parts[0])) parts[0] = "#ffffff";
		String iconName;
		if (parts.length < 2) {
			String savedStyle = PrefsHelper.getString(activity.getApplicationContext(), "tabstyle", "");
			String[] savedParts = (savedStyle.equals("") ? "#000000|default_2" : savedStyle).split(Pattern.quote("|"));
			iconName = savedParts.length > 1 ? savedParts[1] : "default_4";
		} else {
			iconName = parts[1];
		}
		Boolean isDark = PushUtils.isDarkColor(parts[0]);
		if (parts[0].equals("#ffffff")) {
			bottomMenu.setBackgroundResource(R.drawable.line_bg);
		} else {
			bottomMenu.setBackgroundColor(Color.parseColor(parts[0]));
		}
		bottomMenu.post(new ToolbarLayoutRunnable(this));
		String suffix = isDark ? "_w" : "";
		String invertedSuffix = suffix.equals("_w") ? "" : "_w";
		int index = 1;
		for (ImageButton btn : tabButtons) {
			String btnTag = btn.getTag().toString();
			int resId = activity.getResources().getIdentifier("tab_" + iconName + "_" + btnTag + suffix, "drawable", activity.getPackageName());
			btn.setBackgroundResource(resId);
			btn.setOnTouchListener(new TabTouchListener(this, iconName, invertedSuffix, suffix));
			btn.setOnClickListener(new WebViewClickListener(this, index));
			// In the main activity, badges on tabs that do not carry one are cleared, so a slot
			// whose key changed does not keep an old count.
			if (!btnTag.equals("news") && !btnTag.equals("cart") && !btnTag.equals("push")
					&& !btnTag.equals("coupon") && !btnTag.equals("viewed") && !btnTag.equals("settings") && activity instanceof MainActivity) {
				((MainActivity) MainActivity.appContext).setTabBadge(index, 0);
			}
			index++;
		}
	}

	// Stops the progress task and timer and hides the bar; either may be null before the first
	// load.
	final void hideProgress() {
		if (progressTask != null) progressTask.cancel();
		if (progressTimer != null) progressTimer.cancel();
		loadingBar.setVisibility(GONE);
	}

	// The tag is the icon suffix, so "white_on" selects icon_favorite_white_on. A set callback is
	// told true when the tag contains _on.
	private void updateFavoriteIcon(String baseTag) {
		int resourceId = activity.getResources().getIdentifier("icon_favorite_" + baseTag, "drawable", activity.getPackageName());
		favoriteButton.setImageResource(resourceId);
		favoriteButton.setTag(baseTag);
		if (!callbackName.equals("")) {
			String js = callbackName + "(" + baseTag.contains("_on") + ");";
			runJs(js);
		}
	}

	// Starts the loading bar for a new page. The bar is shown only when app_loading_bar is "Y",
	// and progress resets to 0. The previous task and timer are cancelled before
	// PeriodicRefreshTask is scheduled every 10 ms, starting at once. A visible favorite button is
	// hidden and the product cleared.
	final void startLoadingProgress() {
		if (PrefsHelper.getString(activity.getApplicationContext(), "app_loading_bar", "N").equals("Y")) {
			loadingBar.setVisibility(VISIBLE);
		}
		maxProgress = 0;
		progress = 0.0f;
		if (favoriteEnabled && favoriteButton.getVisibility() == VISIBLE) {
			productJson = "";
			favoriteButton.setVisibility(GONE);
		}
		if (progressTask != null) progressTask.cancel();
		if (progressTimer != null) progressTimer.cancel();
		progressTask = new PeriodicRefreshTask(this);
		progressTimer = new Timer();
		progressTimer.schedule(progressTask, 0L, 10L);
	}

	// Removes every lock item with the given code; an emptied list removes the key.
	private void removeLockItem(String code) {
		String lockItem = PrefsHelper.getString(activity.getApplicationContext(), "lockjson_item", "");
		JSONArray resultItems = new JSONArray();
		if (!lockItem.equals("")) {
			try {
				JSONArray items = new JSONObject(lockItem).getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject entry = items.getJSONObject(i);
					if (!entry.getString("code").equals(code)) {
						resultItems.put(entry);
					}
				}
				if (resultItems.length() > 0) {
					JSONObject updated = new JSONObject();
					updated.put("items", resultItems);
					PrefsHelper.putString(activity.getApplicationContext(), "lockjson_item", updated.toString());
				} else {
					PrefsHelper.remove(activity.getApplicationContext(), "lockjson_item");
				}
			} catch (JSONException e) { e.printStackTrace(); }
		}
	}

	// Finishes this activity and all activities below it that share its task affinity.
	final void finishApp() {
		ActivityCompat.finishAffinity(activity);
	}

	// Resets the button state so the next addFavoriteButton builds a new one.
	final void removeFavoriteButton() {
		if (favoriteButton != null) {
			mainLayout.removeView(favoriteButton);
			favoriteButton = null;
			favoriteEnabled = false;
		}
	}

	// The height is the bar's top edge minus the top offset: bottomMenuY 1800 and topOffset 150
	// give 1650 px.
	final void adjustRefreshHeight() {
		swipeRefresh.getLayoutParams().height = (int) bottomMenuY - topOffset;
		swipeRefresh.requestLayout();
	}

	// Assembles injectedScript. The list starts with the API script URL, adds the MAI script when
	// mai_set is anything but "N" or empty, then adds each "|"-separated custom URL. The snippet
	// inserts each URL as an async script tag and queues key/value pairs through barsQ. rtsc is
	// "Y" only for retarget_set "Y"; alsc is "Y" only with auto login, a login id and a shop key.
	private void buildInjectScript() {
		String uid = PrefsHelper.getString(activity.getApplicationContext(), "app_uid", "");
		String rtsc = PrefsHelper.getString(activity.getApplicationContext(), "retarget_set", "");
		String maiJs = PrefsHelper.getString(activity.getApplicationContext(), "mai_set", "N");
		String customJs = PrefsHelper.getString(activity.getApplicationContext(), "inject_js", "");
		String rtscVal = "N";
		if (rtsc.equals("Y")) rtscVal = "Y";
		String alsc = "N";
		if (PushUtils.isAutoLogin(activity.getApplicationContext())) {
			String dalrofenId = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
			String key = PrefsHelper.getString(activity.getApplicationContext(), "shop_key", "");
			if (!dalrofenId.equals("") && !key.equals("")) alsc = "Y";
		}
		List<String> scripts = new ArrayList<>();
		scripts.add(AppConstants.API_SCRIPT_URL);
		if (!maiJs.equals("N") && !maiJs.equals("")) scripts.add(AppConstants.MAI_SCRIPT_URL);
		if (!customJs.equals("")) {
			String[] customs = customJs.split(Pattern.quote("|"));
			for (int i = 0; i < customs.length; i++) {
				scripts.add(customs[i]);
			}
		}
		// Joining with "','" places the URLs inside the single-quoted array literal, so a and b
		// become 'a','b'.
		String joined = TextUtils.join("','", scripts);
		injectedScript = "(function(b,a,r,s){b[s]=b[s]||function(c,d){b[s][c]=d};var ij=['"
				+ joined + "'];for(var i=0;i<ij.length;i++){var aa=a.createElement(r);aa.type='text/javascript';aa.async=true;aa.defer=true;aa.charset='utf-8';aa.src=ij[i];if(a.body!=null) a.body.appendChild(aa); else{var bb=a.getElementsByTagName(r)[0];bb.parentNode.insertBefore(aa,bb);}}})(window,document,'script','barsQ');"
				+ "barsQ('caid','YOUR_APP_ID');barsQ('cdid','app');barsQ('cuid','');barsQ('uuid','"
				+ uid + "');barsQ('rtsc','" + rtscVal + "');barsQ('alsc','" + alsc + "');barsQ('os','android');";
	}

	// Shown only when no pushDialog is up. The agree listener receives the current notification
	// state and today's date.
	public void showPushAgreeDialog() {
		final String today = PushUtils.getTodayDate();
		final boolean notificationsEnabled = PushUtils.isNotificationEnabled(activity, "message");
		if (pushDialog == null || pushDialog != null && !pushDialog.isShowing()) {
			pushDialog = new ConfirmDialog(activity, activity.getString(R.string.app_name),
					String.format(activity.getString(R.string.push_agree), activity.getString(R.string.app_name)),
					Gravity.CENTER, activity.getString(R.string.agree), activity.getString(android.R.string.cancel),
					new PushAgreeClickListener(this, notificationsEnabled, today), new PushAgreeClickListener2(this, today));

			pushDialog.show();
		}
	}

	// Routes activity results by request code: 1 goes to the single-file callback, 10002 to the
	// image uploader, 2 to the chooser from startFileChooser, and 1001 re-shows the push consent
	// dialog. Callbacks are set to null after answering so the next file input can get a chooser.
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1) {
			if (fileCallback == null) return;
			// A cancelled or empty result answers null.
			Uri data = (intent != null && resultCode == Activity.RESULT_OK) ? intent.getData() : null;
			fileCallback.onReceiveValue(data);
			fileCallback = null;
		} else if (requestCode == 10002) {
			Uri data = (intent != null && resultCode == Activity.RESULT_OK) ? intent.getData() : null;
			ImageUploader.getInstance(activity, webView).uploadImage(data);
		} else if (requestCode == 2) {
			if (filePathCallback == null) return;
			Uri[] results = null;
			if (resultCode == Activity.RESULT_OK) {
				// No intent means a camera capture. Decoding the photo file shows whether a photo
				// was taken; if decoding throws, the video URI is used instead.
				if (intent == null) {
					String imageUriStr;
					try {
						MediaStore.Images.Media.getBitmap(activity.getContentResolver(), cameraImageUri);
						imageUriStr = cameraImageUri.toString();
					} catch (IOException e) {
						imageUriStr = cameraVideoUri.toString();
					}
					if (imageUriStr != null) {
						results = new Uri[] { Uri.parse(imageUriStr) };
					}
				} else {
					String dataString = null;
					ClipData clipData = null;
					if (intent != null) {
						dataString = intent.getDataString();
						clipData = intent.getClipData();
					}
					// Multiple picks arrive in ClipData; a single data string, if present,
					// replaces that list.
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int j = 0; j < clipData.getItemCount(); j++) {
							results[j] = clipData.getItemAt(j).getUri();
						}
					}
					if (dataString != null) {
						results = new Uri[] { Uri.parse(dataString) };
					}
				}
			}
			// Answering null when nothing was chosen still ends the page's pending input.
			filePathCallback.onReceiveValue(results);
			filePathCallback = null;
			cameraImageUri = null;
			cameraVideoUri = null;
		} else if (requestCode == 1001) {
			showPushAgreeDialog();
		}
	}

	// Code 111 starts the file chooser once storage access is granted, or shows a toast. Code 1002
	// answers the pending location request for geoOrigin, allowing or refusing it, with the choice
	// retained. Other codes are ignored.
	public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 111) {
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(activity, activity.getString(R.string.toast_filechoose_disable), Toast.LENGTH_SHORT).show();
			} else {
				startFileChooser();
			}
			return;
		} else if (requestCode != 1002) {
			return;
		}
		if (geoCallback != null) {
			if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				geoCallback.invoke(geoOrigin, false, true);
			} else {
				geoCallback.invoke(geoOrigin, true, true);
			}
		}
	}

	// Wires this view to its host and must run before any other method. It stores the host and
	// flags, styles the loading bar, and sets up the refresh layout, which stays disabled until
	// pull to refresh arms it. It then builds the injected script and progress dialog and
	// configures settings, user agent, JS bridges and cookies. Layouts are looked up before the
	// clients, listeners and applyTabStyle that use them.
	public void initWebView(Activity hostActivity, String charset, ProgressBar progressBar, int top, LinearLayout menu,
			String tabCss, Boolean isMain, Boolean bottomMenuOn, Boolean tabMenuAlwaysOn,
			ImageButton prev, ImageButton next, ImageButton home, ImageButton reload,
			ImageButton push, ImageButton settings, Button closeTodayButton, Button closePopButton) {
		activity = hostActivity;
		topOffset = top;
		bottomMenuEnabled = bottomMenuOn;
		tabMenuAlways = tabMenuAlwaysOn;
		loadingBar = progressBar;

		if (loadingBar != null) {
			loadingBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.progress_bar));
			String loadingColor = PrefsHelper.getString(activity.getApplicationContext(), "app_loading_bar_bg", "#ff0000");
			loadingBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(loadingColor)));
		}

		swipeRefresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout);
		swipeRefresh.setColorSchemeResources(R.color.refresh_col1, R.color.refresh_col2, R.color.refresh_col3);
		swipeRefresh.setOnRefreshListener(new RefreshListener(this));
		swipeRefresh.setEnabled(false);

		buildInjectScript();

		progressDialog = new Dialog(hostActivity, R.style.NewDialog);
		// The dialog window lets touches outside it reach the page underneath.
		progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		View circleView = LayoutInflater.from(hostActivity).inflate(R.layout.progress_circle, null);
		progressDialog.setContentView(circleView);

		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setTextZoom(100);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webView.getSettings().setDefaultTextEncodingName(charset);
		String langCode = PushUtils.getLanguageCode(activity.getApplicationContext());
		String version = PushUtils.getAppVersionName(activity.getApplicationContext());
		// The suffix carries the app's language and version; secondary windows add
		// DalrofenWebView, and setUserAgent checks for the Dalrofen token.
		String suffix = " AppLang/" + langCode + " Dalrofen/5.8 AppVer/" + version;
		if (activity.getClass().getSimpleName().equals("WebviewActivity")) suffix += " DalrofenWebView";
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + suffix);

		// Pages reach callAPI as window.dalrofenJSI.callAPI(url, params).
		webView.addJavascriptInterface(new JsInterface(), "dalrofenJSI");
		webView.addJavascriptInterface(new AnalyticsInterface(activity.getApplicationContext()), "AnalyticsWebInterface");

		CookieManager mgr = CookieManager.getInstance();
		mgr.setAcceptCookie(true);
		mgr.setAcceptThirdPartyCookies(webView, true);

		mainLayout = (RelativeLayout) activity.findViewById(R.id.mainBody);
		expanderBody = (RelativeLayout) activity.findViewById(R.id.expander_body);
		webView.setWebChromeClient(new DalrofenChromeClient(this));
		webView.setWebViewClient(new MainWebViewClient(this, isMain));
		webView.setDownloadListener(new WebViewDownloadListener(this));
		// On Android 6 and later, scroll changes are tracked and a swipe listener is used; older
		// versions use a separate touch handler.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			webView.setOnScrollChangeListener(new ScrollChangeListener(this));
			webView.setOnTouchListener(new WebSwipeTouchListener(this, activity));
		} else {
			webView.setOnTouchListener(new WebViewTouchHandler(this, activity));
		}
		bottomMenu = menu;
		// The bar height is 60 dp in pixels, used by the slide distance and the screen height
		// math.
		bottomMenuHeight = PushUtils.dpToPx(activity, 60);

		if (bottomMenuEnabled) {
			bottomMenu.post(new WebViewRefreshRunnable(this));
		} else {
			bottomMenu.setVisibility(GONE);
		}

		prevButton = (ImageButton) findViewById(R.id.prevBtn);
		// The list order fixes slot numbers 1 to 6 for the rest of the class.
		tabButtons = new ArrayList<>();
		prevButton = prev;
		tabButtons.add(prevButton);
		nextButton = next;
		tabButtons.add(nextButton);
		homeButton = home;
		tabButtons.add(homeButton);
		reloadButton = reload;
		tabButtons.add(reloadButton);
		pushButton = push;
		tabButtons.add(pushButton);
		settingsButton = settings;
		tabButtons.add(settingsButton);
		// Prev and next start disabled until a page can go back or forward.
		updateNavButtons(true);

		if (closeTodayButton != null) {
			closeTodayButton.setAlpha(0.7f);
			closeTodayButton.setOnClickListener(new FinishPopupClickListener(this));
		}
		if (closePopButton != null) {
			closePopButton.setAlpha(0.7f);
			closePopButton.setOnClickListener(new FinishPopupClickListener2(this));
		}

		applyTabStyle(tabCss);
		if (activity.getClass().getSimpleName().equals("MainActivity")) {
			initPopupWebView();
		}
		activity.registerForContextMenu(webView);
		activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
	}

	// Deletes every file under dir, recursing into folders but leaving the folders themselves. A
	// null dir means the app cache directory. An unreadable directory, where listFiles returns
	// null, ends the walk silently.
	public void clearDirectory(File dir) {
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		int i = 0;
		try {
			for (; i < files.length; i++) {
				if (files[i].isDirectory()) {
					clearDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		} catch (Exception ignored) {}
	}

	public void loadUrlWithReferer(String url, String referer) {
		if (referer.equals("")) {
			referer = "https://service.example";
		}
		// Drops the scheme, leaving "//host/path" to be prefixed with the chosen one.
		String refererPath = referer.startsWith("https:") ? referer.replaceFirst("https:", "") : referer.replaceFirst("http:", "");
		// the Referer takes the scheme of the home page, or of the current page when no home is set
		String baseUrl = !homeUrl.equals("") ? homeUrl : webView.getUrl();
		String fullReferer = (!baseUrl.startsWith("https:") ? "http:" : "https:") + refererPath;
		Map<String, String> headers = new HashMap<>();
		headers.put("Referer", fullReferer);
		webView.loadUrl(url, headers);
	}

	// Redraws the tab bar. In the main activity it rebuilds the injected script, and with
	// reloadTabs it reloads the six slot keys and params. It then updates the badges and the
	// launcher count, and with the bar enabled it restyles and updates prev and next. The settings
	// badge is news + push + coupon: 2, 3 and 0 give 5.
	public void refreshTabMenu(boolean reloadTabs) {
		boolean isMain = activity.getClass().getSimpleName().equals("MainActivity");
		if (isMain) {
			buildInjectScript();
			if (reloadTabs && bottomMenuEnabled) {
				String tabSets = PrefsHelper.getString(activity.getApplicationContext(), "tab_menu_sets", "");
				String tab1 = "prev";
				String tab2 = "next";
				String tab3 = "home";
				String tab4 = "reload";
				String tab5 = "push";
				String tab6 = "settings";
				String param1 = "";
				String param2 = "";
				String param3 = "";
				String param4 = "";
				String param5 = "";
				String param6 = "";
				// tab_menu_sets holds up to six slots separated by "{|}", each written
				// "key{}param". "home{}{|}push{}/feed" sets slot 1 to home with no param and slot
				// 2 to push with "/feed". Empty slots keep the defaults, and slots after the sixth
				// are ignored.
				if (!tabSets.equals("")) {
					String[] sets = tabSets.split(Pattern.quote("{|}"));
					for (int i = 0; i < sets.length; i++) {
						if (!sets[i].equals("")) {
							String[] tabParts = sets[i].split(Pattern.quote("{}"));
							if (i == 0) {
								tab1 = tabParts[0];
								param1 = tabParts.length > 1 ? tabParts[1] : "";
							} else if (i == 1) {
								tab2 = tabParts[0];
								param2 = tabParts.length > 1 ? tabParts[1] : "";
							} else if (i == 2) {
								tab3 = tabParts[0];
								param3 = tabParts.length > 1 ? tabParts[1] : "";
							} else if (i == 3) {
								tab4 = tabParts[0];
								param4 = tabParts.length > 1 ? tabParts[1] : "";
							} else if (i == 4) {
								tab5 = tabParts[0];
								param5 = tabParts.length > 1 ? tabParts[1] : "";
							} else if (i == 5) {
								tab6 = tabParts[0];
								param6 = tabParts.length > 1 ? tabParts[1] : "";
							}
						}
					}
				}
				prevButton.setTag(tab1);
				RelativeLayout tabMenu1 = (RelativeLayout) activity.findViewById(R.id.tabmenu1);
				// The key "none" hides the whole slot container.
				tabMenu1.setVisibility(tab1.equals("none") ? GONE : VISIBLE);
				nextButton.setTag(tab2);
				RelativeLayout tabMenu2 = (RelativeLayout) activity.findViewById(R.id.tabmenu2);
				tabMenu2.setVisibility(tab2.equals("none") ? GONE : VISIBLE);
				homeButton.setTag(tab3);
				RelativeLayout tabMenu3 = (RelativeLayout) activity.findViewById(R.id.tabmenu3);
				tabMenu3.setVisibility(tab3.equals("none") ? GONE : VISIBLE);
				reloadButton.setTag(tab4);
				RelativeLayout tabMenu4 = (RelativeLayout) activity.findViewById(R.id.tabmenu4);
				tabMenu4.setVisibility(tab4.equals("none") ? GONE : VISIBLE);
				pushButton.setTag(tab5);
				RelativeLayout tabMenu5 = (RelativeLayout) activity.findViewById(R.id.tabmenu5);
				tabMenu5.setVisibility(tab5.equals("none") ? GONE : VISIBLE);
				settingsButton.setTag(tab6);
				((RelativeLayout) activity.findViewById(R.id.tabmenu6)).setVisibility(!tab6.equals("none") ? VISIBLE : GONE);
				// The list is rebuilt in the same slot order so positions still match tabParamN.
				tabButtons = new ArrayList<>();
				tabButtons.add(prevButton);
				tabButtons.add(nextButton);
				tabButtons.add(homeButton);
				tabButtons.add(reloadButton);
				tabButtons.add(pushButton);
				tabButtons.add(settingsButton);
				tabParam1 = param1;
				tabParam2 = param2;
				tabParam3 = param3;
				tabParam4 = param4;
				tabParam5 = param5;
				tabParam6 = param6;
			}
			int newsBadge = PrefsHelper.getInt(activity.getApplicationContext(), "badge_news", 0);
			int pushBadge = PrefsHelper.getInt(activity.getApplicationContext(), "badge_push", 0);
			int couponBadge = PrefsHelper.getInt(activity.getApplicationContext(), "badge_coupon", 0);
			int cartBadge = PrefsHelper.getInt(activity.getApplicationContext(), "badge_cart", 0);
			int viewedBadge = PrefsHelper.getInt(activity.getApplicationContext(), "badge_viewed", 0);
			int totalBadge = newsBadge + pushBadge + couponBadge;
			updateTabBadge("cart", cartBadge);
			updateTabBadge("news", newsBadge);
			updateTabBadge("push", pushBadge);
			updateTabBadge("coupon", couponBadge);
			updateTabBadge("viewed", viewedBadge);
			updateTabBadge("settings", totalBadge);
			PushUtils.updateBadgeCount(activity.getApplicationContext(), totalBadge);
		}
		if (bottomMenuEnabled) {
			String tabStyle = PrefsHelper.getString(activity.getApplicationContext(), "tabstyle", "");
			applyTabStyle(tabStyle.equals("") ? "#000000|default_2" : tabStyle);
			updateNavButtons(false);
		}
	}

	// Asks the package manager for packageName; a NameNotFoundException means the package is not
	// installed.
	public boolean isPackageInstalled(String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	// Same guard as showPushAgreeDialog; the agree listener gets whether the retarget channel is
	// enabled.
	public void showRetargetAgreeDialog() {
		boolean canAccess = PushUtils.isNotificationEnabled(activity, "retarget");
		if (pushDialog == null || pushDialog != null && !pushDialog.isShowing()) {
			pushDialog = new ConfirmDialog(activity, activity.getString(R.string.app_name),
					String.format(activity.getString(R.string.push_agree), activity.getString(R.string.app_name)),
					Gravity.CENTER, activity.getString(R.string.agree), activity.getString(android.R.string.cancel),
					new AppSettingsClickListener(this, canAccess), new RetargetDismissListener(this));

			pushDialog.show();
		}
	}

	// Hands the script to the UI thread, where WebView calls must run, so callers on network or
	// bridge threads can use it directly.
	public void runJs(String js) {
		activity.runOnUiThread(new JsEvalRunnable(this, js));
	}

	// With the recommendation point on, a logged-out user gets the login prompt once per
	// setRecomPoint call, and a logged-in user triggers the point request.
	public void checkRecomPoint() {
		String dalrofenId = PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "");
		if (recomPointEnabled && dalrofenId.equals("")) {
			if (!recomAlertShown) {
				recomAlertShown = true;
				showLoginDialog();
			}
		} else if (recomPointEnabled) {
			requestActionTabPoint("recom");
		}
	}

	// Rebuilds the bottom panel from scratch: colour strip, tab buttons, favorites pager, and,
	// when recent items exist, a banner pager with page dots. Outside the main activity, with the
	// keyboard up, or in landscape, it only hides the body. selectedIdx names the banner to show
	// first; empty means none.
	public void showExpander(String selectedIdx) {
		if (!activity.getClass().getSimpleName().equals("MainActivity") || keyboardShown || landscapeMode) {
			if (expanderBody.getVisibility() == VISIBLE) {
				expanderBody.setVisibility(GONE);
			}
			return;
		}

		hideExpander();
		expanderHeight = 160;
		if (DalrofenApplication.recentItems.size() > 0) {
			expanderHeight += 120;
		}

		expanderBody.setVisibility(VISIBLE);
		// Example: with recent items (280 dp) and the bar visible (60 dp), the layout is 360 dp
		// tall, the extra strip is 80 dp, and the bottom margin is -280 dp. KeyboardLayoutRunnable
		// receives both sizes when it runs.
		int bottomMargin = bottomMenu.getVisibility() == VISIBLE ? 60 : 0;
		int expanderHeightPx = PushUtils.dpToPx(activity, expanderHeight + 20 + bottomMargin);
		int extraHeightPx = PushUtils.dpToPx(activity, 20 + bottomMargin);
		int hiddenHeightPx = expanderHeightPx - extraHeightPx;

		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		bodyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bodyParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bodyParams.setMargins(0, 0, 0, hiddenHeightPx * -1);
		expanderBody.setLayoutParams(bodyParams);

		expanderOpen = true;
		// The colour comes from actiontab_color, else from the tab style's colour, else black; a
		// non-hex value becomes white. isDarkColor picks the white or dark variants of the
		// drawables and text below.
		String tabColor = PrefsHelper.getString(activity.getApplicationContext(), "actiontab_color", "");
		if (tabColor == null || tabColor.equals("")) {
			String tabStyle = PrefsHelper.getString(activity.getApplicationContext(), "tabstyle", "");
			if (tabStyle.equals("")) tabStyle = "#000000|default_2";
			tabColor = tabStyle.split(Pattern.quote("|"))[0];
		}
		if (!PushUtils.isHexColor(tabColor)) tabColor = "#ffffff";
		Boolean isDarkColor = PushUtils.isDarkColor(tabColor);

		expanderLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams exBgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		exBgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		exBgParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		exBgParams.setMargins(0, 0, 0, 0);
		expanderLayout.setLayoutParams(exBgParams);
		expanderLayout.getLayoutParams().height = expanderHeightPx;
		float elevation = PushUtils.dpToPx(activity, 20);
		expanderLayout.setBackgroundResource(R.drawable.expander_bg);
		expanderLayout.setElevation(elevation);
		expanderLayout.setClickable(true);
		int exBgId = View.generateViewId();
		expanderLayout.setId(exBgId);
		expanderBody.addView(expanderLayout);
		bottomMenu.setElevation(elevation);

		try {
			expanderLayout.getBackground().setColorFilter(Color.parseColor(tabColor), PorterDuff.Mode.SRC_IN);
		} catch (Exception ignored) {}

		if (recomPointEnabled) {
			// The guide bubble is rebuilt when the recommendation point is on and either the guide
			// has not been shown or DalrofenApplication.deviceId differs from today's date.
			if (!recomGuideShown || (recomGuideShown && !DalrofenApplication.deviceId.equals(PushUtils.getTodayDate()))) {
				if (guideText != null) {
					expanderBody.removeView(guideText);
					guideText = null;
				}
				guideText = new TextView(activity);
				RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				guideParams.setMargins(0, 0, 0, PushUtils.dpToPx(activity, 10));
				guideParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				guideParams.addRule(RelativeLayout.ABOVE, exBgId);
				guideText.setLayoutParams(guideParams);
				guideText.setText(activity.getString(R.string.action_tab_guide));
				guideText.setTextSize(12);
				guideText.setLines(1);
				guideText.setTypeface(guideText.getTypeface(), Typeface.BOLD);
				guideText.setTextColor(PushUtils.getColorCompat(activity, R.color.text_white));
				guideText.setBackgroundResource(R.drawable.msg_bubble);
				expanderBody.addView(guideText);
				expanderLayout.post(new WebViewRefreshTask(this));
			}
		} else {
			guideText = null;
		}

		LinearLayout indicatorLayout = new LinearLayout(activity);
		indicatorLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		indicatorLayout.getLayoutParams().height = PushUtils.dpToPx(activity, 20);
		indicatorLayout.setGravity(Gravity.CENTER);
		indicatorLayout.setClickable(true);
		expanderLayout.addView(indicatorLayout);

		RelativeLayout barBase = new RelativeLayout(activity);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		barParams.setMargins(0, 0, 0, 0);
		barBase.setLayoutParams(barParams);
		barBase.getLayoutParams().width = PushUtils.dpToPx(activity, 30);
		barBase.getLayoutParams().height = PushUtils.dpToPx(activity, 5);
		barBase.setBackgroundResource(isDarkColor ? R.drawable.indicator_white : R.drawable.indicator);
		barBase.setAlpha(0.5f);
		indicatorLayout.addView(barBase);

		int margin17 = PushUtils.dpToPx(activity, 17);
		RelativeLayout spacerLayout = new RelativeLayout(activity);
		spacerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		((ViewGroup.MarginLayoutParams) spacerLayout.getLayoutParams()).setMargins(margin17, PushUtils.dpToPx(activity, 20), margin17, 0);
		spacerLayout.getLayoutParams().height = PushUtils.dpToPx(activity, 30);
		spacerLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		expanderLayout.addView(spacerLayout);

		Button recomButton = new Button(activity);
		RelativeLayout.LayoutParams recomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		recomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		recomButton.setLayoutParams(recomParams);
		recomButton.setPadding(margin17, 0, margin17, 0);
		recomButton.setGravity(Gravity.CENTER);
		int recomBtnId = View.generateViewId();
		recomButton.setId(recomBtnId);
		recomButton.setText(activity.getString(R.string.action_tab_recom));
		recomButton.setTextSize(12);
		recomButton.setStateListAnimator(null);
		recomButton.setTag("expandRecomTitle");
		if (isDarkColor) {
			recomButton.setBackgroundResource(R.drawable.round_tab_button_w);
			recomButton.setTextColor(PushUtils.getColorCompat(activity, R.color.text_white));
		} else {
			recomButton.setBackgroundResource(R.drawable.round_tab_button);
			recomButton.setTextColor(PushUtils.getColorCompat(activity, R.color.text_default));
		}
		spacerLayout.addView(recomButton);

		Button favorButton = new Button(activity);
		RelativeLayout.LayoutParams favParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		favParams.addRule(RelativeLayout.RIGHT_OF, recomBtnId);
		favParams.setMargins(margin17, 0, 0, 0);
		favorButton.setLayoutParams(favParams);
		favorButton.setPadding(margin17, 0, margin17, 0);
		favorButton.setGravity(Gravity.CENTER);
		favorButton.setText(activity.getString(R.string.action_tab_favor));
		favorButton.setTextSize(12);
		favorButton.setStateListAnimator(null);
		if (isDarkColor) {
			favorButton.setBackgroundResource(R.drawable.round_tab_button_line_w);
			favorButton.setTextColor(PushUtils.getColorCompat(activity, R.color.text_white));
		} else {
			favorButton.setBackgroundResource(R.drawable.round_tab_button_line);
			favorButton.setTextColor(PushUtils.getColorCompat(activity, R.color.text_default));
		}
		spacerLayout.addView(favorButton);

		ImageButton removeButton = new ImageButton(activity);
		RelativeLayout.LayoutParams removeBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		removeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		removeBtnParams.setMargins(margin17, 0, 0, 0);
		removeButton.setLayoutParams(removeBtnParams);
		removeButton.getLayoutParams().width = PushUtils.dpToPx(activity, 30);
		removeButton.getLayoutParams().height = PushUtils.dpToPx(activity, 30);
		removeButton.setTag("reload");
		if (isDarkColor) {
			removeButton.setImageResource(R.drawable.icon_actiontab_refresh_w);
			removeButton.setBackgroundResource(R.drawable.round_tab_button_line_w);
		} else {
			removeButton.setImageResource(R.drawable.icon_actiontab_refresh);
			removeButton.setBackgroundResource(R.drawable.round_tab_button_line);
		}
		spacerLayout.addView(removeButton);

		ViewPager viewPager = new ViewPager(activity);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		listParams.setMargins(margin17, PushUtils.dpToPx(activity, 50), margin17, 0);
		viewPager.setLayoutParams(listParams);
		viewPager.getLayoutParams().height = PushUtils.dpToPx(activity, 80);
		int listId = View.generateViewId();
		viewPager.setId(listId);
		viewPager.setTag("tabpager");
		expanderLayout.addView(viewPager);

		mainPagerAdapter = ((MainActivity) MainActivity.appContext).createPagerAdapter();
		viewPager.setAdapter(mainPagerAdapter);
		viewPager.addOnPageChangeListener(new TabPageChangeListener(this, removeButton, isDarkColor, recomButton, favorButton));

		recomButton.setOnClickListener(new FirstTabClickListener(this, viewPager));
		favorButton.setOnClickListener(new SecondTabClickListener(this, viewPager));
		removeButton.setOnClickListener(new RemoveToggleListener(this, removeButton, isDarkColor));

		// L banners are dropped when a login id exists, and M banners when push and retarget are
		// both on, matching what requestActionTabBanner skips. Only the last L and the last M
		// found are removed.
		if (DalrofenApplication.recentItems.size() > 0) {
			int loginIdx = -1, pushIdx = -1;
			for (int i = 0; i < DalrofenApplication.recentItems.size(); i++) {
				HashMap<String, String> itemMap = DalrofenApplication.recentItems.get(i);
				if (itemMap.get("code").equals("L")) {
					if (!PrefsHelper.getString(activity.getApplicationContext(), "dalrofenID", "").equals("")) {
						loginIdx = i;
					}
				} else if (itemMap.get("code").equals("M")) {
					boolean tPush = PrefsHelper.getBoolean(activity.getApplicationContext(), "pushEnable", false);
					boolean tRet = PrefsHelper.getBoolean(activity.getApplicationContext(), "ps_retarget", false);
					if (tPush) tPush = PushUtils.isNotificationEnabled(activity.getApplicationContext(), "message");
					if (tRet) tRet = PushUtils.isNotificationEnabled(activity.getApplicationContext(), "retarget");
					if (tPush && tRet) pushIdx = i;
				}
			}
			// remove the higher index first so the lower one still points at its item
			if (pushIdx > loginIdx) {
				DalrofenApplication.recentItems.remove(pushIdx);
				if (loginIdx != -1) DalrofenApplication.recentItems.remove(loginIdx);
			} else {
				if (loginIdx != -1) DalrofenApplication.recentItems.remove(loginIdx);
				if (pushIdx != -1) DalrofenApplication.recentItems.remove(pushIdx);
			}
		}

		if (DalrofenApplication.recentItems.size() > 0) {
			ClickableViewPager newsList = new ClickableViewPager(activity);
			RelativeLayout.LayoutParams newsListParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			newsListParams.setMargins(margin17, PushUtils.dpToPx(activity, 8), margin17, 0);
			newsListParams.addRule(RelativeLayout.BELOW, listId);
			newsList.setLayoutParams(newsListParams);
			newsList.getLayoutParams().height = PushUtils.dpToPx(activity, 100);
			int newsListId = View.generateViewId();
			newsList.setId(newsListId);
			expanderLayout.addView(newsList);

			BannerPagerAdapter adapter = new BannerPagerAdapter(activity);
			int selectedPage = 0;
			for (int i = 0; i < DalrofenApplication.recentItems.size(); i++) {
				HashMap<String, String> itemMap = DalrofenApplication.recentItems.get(i);
				// selectedPage becomes the index of the item whose idx equals selectedIdx, or
				// stays 0.
				adapter.addItem(itemMap);
				if (!selectedIdx.equals("") && itemMap.get("idx").equals(selectedIdx)) {
					selectedPage = i;
				}
			}
			newsList.setAdapter(adapter);
			newsList.addOnPageChangeListener(new WebViewPageListener(this));
			newsList.setOnItemClickListener(new BannerClickListener(this, adapter));

			LinearLayout dotLayout = new LinearLayout(activity);
			RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			dotParams.setMargins(margin17, 0, margin17, 0);
			dotParams.addRule(RelativeLayout.BELOW, newsListId);
			dotLayout.setLayoutParams(dotParams);
			dotLayout.setOrientation(LinearLayout.HORIZONTAL);
			dotLayout.getLayoutParams().height = PushUtils.dpToPx(activity, 20);
			dotLayout.setGravity(Gravity.CENTER);
			dotLayout.setClickable(true);
			expanderLayout.addView(dotLayout);

			int dotSize = PushUtils.dpToPx(activity, 5);
			int dotMargin = PushUtils.dpToPx(activity, 3);

			for (int i = 0; i < DalrofenApplication.recentItems.size(); i++) {
				LinearLayout dotView = new LinearLayout(activity);
				RelativeLayout.LayoutParams dVParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				dVParams.setMargins(dotMargin, 0, dotMargin, 0);
				dotView.setLayoutParams(dVParams);
				dotView.getLayoutParams().width = dotSize;
				dotView.getLayoutParams().height = dotSize;
				dotView.setBackgroundResource(isDarkColor ? R.drawable.dot_page_w : R.drawable.dot_page);
				// The dotpage_<i> tags let updateDotIndicator find each dot.
				dotView.setTag("dotpage_" + i);
				if (i != selectedPage) dotView.setAlpha(0.5f);
				dotLayout.addView(dotView);
			}
			if (selectedPage > 0) {
				newsList.setCurrentItem(selectedPage, true);
			}
		}

		// noSelectedItem records whether the panel was opened without a chosen banner. The drag
		// handle listener and the posted runnable receive the bar, sizes and selection.
		noSelectedItem = selectedIdx.equals("");
		indicatorLayout.setOnTouchListener(new WebViewDragListener(this, barBase));
		expanderLayout.post(new KeyboardLayoutRunnable(this, hiddenHeightPx, extraHeightPx, selectedIdx));
	}

	// Re-derives the icon from the saved list: it strips _on, adds it back when the product is
	// saved, and notifies the callback through updateFavoriteIcon. If the panel is not ready and
	// the button's y is at least scrollLimit minus 50, the button is hidden.
	public void refreshFavoriteState() {
		if (favoriteButton == null) return;
		String favorName = favoriteButton.getTag().toString();
		if (favorName.contains("_on")) favorName = favorName.replace("_on", "");
		String iconSrc = favorName;
		if (isFavorited()) iconSrc = iconSrc + "_on";
		updateFavoriteIcon(iconSrc);
		if (favoriteEnabled && !favoriteReady && scrollLimit <= favoriteButton.getY() + 50.0f) {
			favoriteButton.setVisibility(GONE);
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog.isShowing()) progressDialog.dismiss();
	}

	// Empties and hides the panel body, resets its position and animation, and marks it closed;
	// favoriteReady goes back to true.
	public void hideExpander() {
		if (expanderBody != null) {
			if (expanderLayout != null) {
				expanderLayout.removeAllViews();
				expanderBody.removeView(expanderLayout);
				expanderLayout = null;
			}
			expanderBody.removeAllViews();
			expanderBody.setVisibility(GONE);
			expanderBody.setY(0.0f);
			expanderBody.clearAnimation();
			expanderBody.requestLayout();
			expanderOpen = false;
			favoriteReady = true;
		}
	}

	// Computes where the bar sits; WH and WW store the visible height and width seen without the
	// keyboard. Example: stored 2200 x 1080 and current 1400 x 1080 keep 2200. With rect.top 75
	// and a 180 px bar, screenHeight and bottomMenuY become 2200 - 255 = 1945.
	// ViewPositionRunnable is posted 100 ms later.
	public void updateBottomMenuPosition() {
		if (bottomMenuEnabled) {
			int prevHeight = PrefsHelper.getInt(activity.getApplicationContext(), "WH", 0);
			int prevWidth = PrefsHelper.getInt(activity.getApplicationContext(), "WW", 0);
			Rect rect = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int currentHeight = rect.bottom;
			if (currentHeight > 0) {
				int currentWidth = rect.width();
				if (!landscapeMode) {
					// a much taller stored height of the same width means the keyboard is open, so keep the stored one
					if (prevHeight > currentHeight + 200 && prevWidth == currentWidth) {
						currentHeight = prevHeight;
					} else {
						prevHeight = 0;
					}
					if (prevHeight == 0) {
						PrefsHelper.putInt(activity.getApplicationContext(), "WH", currentHeight);
						PrefsHelper.putInt(activity.getApplicationContext(), "WW", currentWidth);
					}
				}
				screenHeight = bottomMenuY = currentHeight - (bottomMenuHeight + rect.top);
				new Handler().postDelayed(new ViewPositionRunnable(this), 100);
			}
		}
	}

	public void updateRecomTitle() {
		Button tabTitle = (Button) expanderBody.findViewWithTag("expandRecomTitle");
		if (tabTitle != null && !DalrofenApplication.recomTabTitle.equals("")) {
			tabTitle.setText(DalrofenApplication.recomTabTitle);
		}
	}

	// With auto login on, the settings screen is told whether the shop login cookies are present
	// before it opens.
	public void openSettings() {
		finishPopupShown = false;
		if (PushUtils.isAutoLogin(activity)) {
			SettingsActivity.loggedIn = isShopLoggedIn();
		}
		Intent intent = new Intent(activity, SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
	}

	// Adds a save-image item (id 765) when the long-pressed target is an image or a linked image;
	// ContextLinkMenuItemListener gets the hit result.
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
		WebView.HitTestResult result = getHitTestResult();
		ContextLinkMenuItemListener imageSaver = new ContextLinkMenuItemListener(this, result);

		if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			menu.setHeaderTitle(R.string.app_name);
			menu.add(0, 765, 0, activity.getString(R.string.contextmenu_save_image)).setOnMenuItemClickListener(imageSaver);
		}
	}

	// Resetting recomAlertShown lets checkRecomPoint show the login prompt once more.
	public void setRecomPoint(boolean enabled) {
		recomPointEnabled = enabled;
		recomAlertShown = false;
	}

	// Page client that shows network errors, asks about SSL errors, and routes non-web links to
	// apps. errorOccurred is set for every legacy error code except 404. Newer main-frame errors
	// set it only on 404 or a host lookup failure.
	public class WebClient extends WebViewClient {
		final DalrofenWebView owner = DalrofenWebView.this;
		final DalrofenWebView webView = DalrofenWebView.this;

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (errorCode != 404) {
				errorOccurred = true;
			}
			showMessage(activity.getString(R.string.network_error) + "\n[error code:" + errorCode + "]", false);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.M)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Subresource failures are ignored; only main-frame failures show the message.
			if (request.isForMainFrame()) {
				if (error.getErrorCode() == 404 || error.getErrorCode() == ERROR_HOST_LOOKUP) {
					errorOccurred = true;
				}
				showMessage(activity.getString(R.string.network_error) + "\n[error code:" + error.getErrorCode() + "]", false);
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			if (request.isForMainFrame()) {
				if (errorResponse.getStatusCode() == 404 || errorResponse.getStatusCode() == -2) {
					errorOccurred = true;
				}
				showMessage(activity.getString(R.string.network_error) + "\n[error code:" + errorResponse.getStatusCode() + "]", false);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Only one SSL dialog is shown at a time, and the yes and no listeners receive the
			// handler that decides the load.
			if (handler == null || alertDialog != null && alertDialog.isShowing()) return;
			alertDialog = new ConfirmDialog(activity, activity.getString(R.string.app_name),
					String.format(activity.getString(R.string.ssl_error), PushUtils.getBaseUrl(activity.getApplicationContext())),
					Gravity.CENTER, activity.getString(android.R.string.yes), activity.getString(android.R.string.no),
					new SslProceedClickListener(this, handler), new SslCancelClickListener(this, handler));

			alertDialog.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains(".mp4")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/mp4");
				activity.startActivity(intent);
				return super.shouldOverrideUrlLoading(view, url);
			} else if (url.startsWith("about:")) {
				return true;
			} else if (!url.startsWith("http://") && !url.startsWith("https://")) {
				// intent: links are parsed and limited to browsable targets, with component and
				// selector cleared. If nothing resolves, the market page for the package opens, or
				// else browser_fallback_url loads. A resolved intent starts directly. When
				// starting fails, the data URI is tried, then the fallback URL.
				if (url.startsWith("intent:")) {
					Intent detectedIntent = null;
					try {
						detectedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						detectedIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						detectedIntent.setComponent(null);
						detectedIntent.setSelector(null);
					} catch (URISyntaxException ignored) { return true; }
					if (activity.getPackageManager().resolveActivity(detectedIntent, 0) == null) {
						String fallbackPackage = detectedIntent.getPackage();
						if (fallbackPackage != null) {
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fallbackPackage));
							activity.startActivity(marketIntent);
							return true;
						}
						String fallbackUrl = detectedIntent.getStringExtra("browser_fallback_url");
						if (fallbackUrl != null && !fallbackUrl.equals("")) {
							view.loadUrl(fallbackUrl);
							return false;
						}
					} else if (detectedIntent != null) {
						try {
							activity.startActivity(detectedIntent);
							return true;
						} catch (Exception ignored) {}
					}
					try {
						String uriStr = detectedIntent.getDataString();
						if (uriStr != null && !uriStr.equals("")) {
							Intent dataIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
							activity.startActivity(dataIntent);
						}
						return true;
					} catch (ActivityNotFoundException e) {
						String fallbackUrl = detectedIntent.getStringExtra("browser_fallback_url");
						if (fallbackUrl != null && !fallbackUrl.equals("")) {
							view.loadUrl(fallbackUrl);
						}
						return false;
					} catch (Exception e2) {
						String fallbackUrl = detectedIntent.getStringExtra("browser_fallback_url");
						if (fallbackUrl != null && !fallbackUrl.equals("")) {
							view.loadUrl(fallbackUrl);
						}
						return false;
					}
				} else if (url.startsWith("ispmobile://")) {
					// Payment and sharing app schemes open only when their app is installed;
					// otherwise a fixed message or the app's market page is shown.
					if (isPackageInstalled("kvp.jjy.MispAndroid320")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.putExtra("com.android.browser.application_id", activity.getPackageName());
						try {
							activity.startActivity(intent);
							return true;
						} catch (ActivityNotFoundException e) {
							return false;
						}
					}
					showMessage("ISP \uc124\uce58\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.", true);
					return true;
				} else if (url.startsWith("paypin://")) {
					if (isPackageInstalled("com.skp.android.paypin")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.putExtra("com.android.browser.application_id", activity.getPackageName());
						try {
							activity.startActivity(intent);
							return true;
						} catch (ActivityNotFoundException e2) {
							return false;
						}
					}
					showMessage("PAYPIN \uc124\uce58\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.", true);
					return true;
				} else if (url.startsWith("dalrofen://")) {
					handleDalrofenUrl(url);
					return true;
				} else if (url.startsWith("kakaolink://")) {
					if (isPackageInstalled("com.kakao.talk")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.putExtra("com.android.browser.application_id", activity.getPackageName());
						try {
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
							return true;
						} catch (ActivityNotFoundException e3) {
							return false;
						}
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
					activity.startActivity(intent);
					return true;
				} else if (url.startsWith("storylink://")) {
					if (isPackageInstalled("com.kakao.story")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.putExtra("com.android.browser.application_id", activity.getPackageName());
						try {
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
							return true;
						} catch (ActivityNotFoundException e4) {
							return false;
						}
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.story"));
					activity.startActivity(intent);
					return true;
				} else if (url.startsWith("sms:")) {
					Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					activity.startActivity(smsIntent);
					return true;
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					activity.startActivity(intent);
					return true;
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					activity.startActivity(intent);
					return true;
				} else if (url.startsWith("geo:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
					return true;
				} else {
					// Other schemes go to any app that handles the URI; when none does, a fixed
					// message is shown.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(intent);
						return true;
					} catch (ActivityNotFoundException ignored) {
						showMessage("\ud574\ub2f9 \uc571\uc774 \uc124\uce58\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.", false);
						return true;
					}
				}
			} else {
				// With the flag set, the login_id cookie value is read up to the next "; ".
				// Example: "a=1; login_id=kim; b=2" gives "kim", which requests a certificate
				// login if it passes the id pattern. A login_id that is the last cookie yields
				// only one part and is skipped.
				if (loginCookieChecked) {
					String cookieData = getCookie();
					if (cookieData != null && !cookieData.equals("") && cookieData.contains("login_id=")) {
						String[] splitA = cookieData.split("login_id=");
						if (splitA.length == 2) {
							String[] splitB = splitA[1].split("; ");
							Pattern pattern = Pattern.compile("^[a-zA-Z0-9_@.]*$");
							if (splitB.length > 1 && !splitB[0].equals("") && pattern.matcher(splitB[0]).matches()) {
								requestCertLogin(splitB[0]);
							}
							loginCookieChecked = false;
						}
					}
				} else if (url.equals("") && !loginCookieChecked) {
					loginCookieChecked = true;
				} else if (url.contains("dalrofen_retarget_service")) {
					// A retarget link stores its dalrofen_no value as a bars_rcode cookie for
					// 604800 s (7 days), unless a bars_rcode cookie is already present.
					String cookieData2 = getCookie();
					if (cookieData2 != null && !cookieData2.equals("") && !cookieData2.contains("bars_rcode=")) {
						String domain = PushUtils.getCookieDomain(url);
						String value = PushUtils.getQueryParam(url, "dalrofen_no");
						String expire = PushUtils.getExpiresDate(604800);
						CookieManager.getInstance().setCookie(domain, "bars_rcode=" + value + "; expires=" + expire);
						CookieManager.getInstance().flush();
					}
				} else if (PushUtils.isAutoLogin(activity)) {
					// With auto login on, visiting the stored logout URL clears the saved shop
					// session.
					String logoutUrl = PrefsHelper.getString(activity.getApplicationContext(), "shop_logout_url", "");
					if (!logoutUrl.equals("") && url.contains(logoutUrl)) {
						clearShopLogin();
					}
				}
				// An order result URL with a new order id reports order_loss 2.5 s later through
				// UrlLoadTask; lastOrderId stops repeats.
				if (!orderPath.equals("") && url.contains(orderPath)) {
					String orderId = PushUtils.getQueryParam(url, orderIdParam);
					if (!orderId.equals("") && !lastOrderId.equals(orderId)) {
						String json = "{\"op\":\"order_loss\",\"order_id\":\"" + orderId + "\"}";
						lastOrderId = orderId;
						new Handler().postDelayed(new UrlLoadTask(this, json), 2500);
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}

	// Bridge object exposed to pages as dalrofenJSI. Bridge methods run off the UI thread, so
	// callAPI posts url and params to this view's thread for UrlDispatchTask.
	final class JsInterface {
		final DalrofenWebView webView = DalrofenWebView.this;
		@JavascriptInterface
		public void callAPI(String url, String params) {
			webView.post(new UrlDispatchTask(this, url, params));
		}
	}
}
