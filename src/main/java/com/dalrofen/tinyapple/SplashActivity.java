/*
 * Shows the launch splash screen and then finishes itself. Saved preferences choose the image: a
 * downloaded file (still image or GIF) or, with no download, a bundled GIF resource. They also set
 * an optional entry animation and background color. If an animation runs, the display timer starts
 * only when it ends; otherwise the timer starts at once. When the timer fires, readyToFinish is
 * set, the main activity is asked to show its push agreement, and the splash fades out. Back
 * presses do nothing until the timer has fired.
 */
package com.dalrofen.tinyapple;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Pattern;

public class SplashActivity extends AppCompatActivity {

	private Context context;
	/**
	 * Seconds the splash stays after any animation. It is read from preferences, raised to at
	 * least 1, and cut by one when an animation plays and the value is above 1.
	 */
	private int splashSeconds;
	/**
	 * Becomes true only when the timer fires; until then onBackPressed does nothing.
	 */
	private boolean readyToFinish = false;
	private GifImageView splashGif;

	@Override
	public void onBackPressed() {
		if (readyToFinish && !isFinishing()) {
			finishSplash();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lays the content out behind a transparent status bar, so the splash fills the whole
		// screen.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);

		setContentView(R.layout.activity_splash);
		context = this;
		setupSplash();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (AppConstants.ALLOW_ROTATION) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		DalrofenApplication app = (DalrofenApplication) getApplication();
		if (app.hasSingleStartedActivity()) {
			// background 진입
			DalrofenApplication.appInForeground = false;
		}
	}

	private void setupSplash() {
		// Each setting is read once. The defaults are 2 seconds and empty strings, and an empty
		// string means no downloaded image and no animation.
		splashSeconds = PrefsHelper.getInt(context, "splash_showtime", 2);
		String newsplash = PrefsHelper.getString(context, "newsplash", "");
		String savedsplash = PrefsHelper.getString(context, "savedsplash", "");
		String splash_ani = PrefsHelper.getString(context, "splash_ani", "");
		boolean startAfterAni = false;

		// A zero or negative showtime becomes 1, so the timer always waits at least one second.
		if (splashSeconds <= 0) {
			splashSeconds = 1;
		}

		RelativeLayout root = (RelativeLayout) findViewById(R.id.splash_bg);
		ImageView splash = (ImageView) findViewById(R.id.splash);
		splashGif = (GifImageView) findViewById(R.id.splash_gif);

		if (!splash_ani.equals("")) {
			try {
				// splash_ani has the form name|color, e.g. "left|#FFFFFF". The name picks the
				// animation and the color paints the root background. If the color part is missing
				// or cannot be parsed, the exception is ignored and startAfterAni stays false, but
				// splash_ani already holds the first part.
				String[] aniData = splash_ani.split(Pattern.quote("|"));
				splash_ani = aniData[0];
				root.setBackgroundColor(Color.parseColor(aniData[1]));
				startAfterAni = true;
			} catch (Exception e) {
			}
		}

		if (!newsplash.equals("")) {
			// A saved name containing "_ani." sizes the image to 900/1280 of the screen height,
			// with a minimum of 450dp. For example, on a 1920px-tall screen the width is
			// 1920*900/1280 = 1350px.
			if (savedsplash.contains("_ani.")) {
				DisplayMetrics displaymetrics = getApplicationContext().getResources().getDisplayMetrics();
				int imgfixwidth = PushUtils.dpToPx(context, 450.0F);
				int imgwidth = displaymetrics.heightPixels * 900 / 1280;
				if (imgfixwidth > imgwidth)
					imgwidth = imgfixwidth;

				splash.getLayoutParams().width = imgwidth;
			}

			// A GIF path first shows the decoded bitmap as a still image. The background task then
			// reads the file's bytes into the GIF view and starts it playing.
			if (newsplash.contains(".gif")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				Bitmap splashBitmap = BitmapFactory.decodeFile(newsplash, options);
				splash.setImageBitmap(splashBitmap);
				splashGif.setVisibility(View.VISIBLE);
				new SplashImageDownloadTask().execute("file:///" + newsplash);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				Bitmap bitmap = BitmapFactory.decodeFile(newsplash, options);
				splash.setImageBitmap(bitmap);
				splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A still image whose saved name contains "_ani." also turns on the entry
				// animation, even when splash_ani is empty.
				if (savedsplash.contains("_ani.")) {
					startAfterAni = true;
				}
			}
		} else if (AppConstants.BUNDLED_GIF_SPLASH) {
			int id = getResources().getIdentifier("splash_android_gif", "drawable", getPackageName());
			Bitmap splashBitmap = BitmapFactory.decodeResource(getResources(), id);
			splash.setImageBitmap(splashBitmap);
			splashGif.setVisibility(View.VISIBLE);
			try {
				Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).authority(getResources().getResourcePackageName(id)).appendPath(getResources().getResourceTypeName(id)).appendPath(getResources().getResourceEntryName(id)).build();
				InputStream is = getContentResolver().openInputStream(uri);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] byteBuffer = new byte[1024];
				try {
					int len;
					while ((len = is.read(byteBuffer)) != -1) {
						out.write(byteBuffer, 0, len);
					}
					byte[] myGIFArray = out.toByteArray();
					splashGif.setBytes(myGIFArray);
					splashGif.startGifAnimation();
				} finally {
					out.close();
					is.close();
				}
			} catch (IOException e) {
			}
		}

		// When animating, the timer waits one second less unless the value is already 1; for
		// example, 3 becomes 2 and 1 stays 1. The animation adds a 100ms start offset and 900ms of
		// motion before the timer starts.
		if (startAfterAni) {
			if (splashSeconds > 1) {
				splashSeconds -= 1;
			}

			Animation anim;
			int slideOffset = PushUtils.dpToPx(context, 90.0F);
			// Default, kept only when splash_ani is empty: moves 90dp to the left of its place and
			// stays there.
			anim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -slideOffset, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
			// Any name containing "scale" grows or shrinks around the center to full size. It
			// starts from 0 for "scaleup" and from 2 (double size) for every other such name.
			if (splash_ani.contains("scale")) {
				float fromScale;
				if (splash_ani.equals("scaleup")) {
					fromScale = 0;
				} else {
					fromScale = 2;
				}
				anim = new ScaleAnimation(fromScale, 1, fromScale, 1, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
			} else if (!splash_ani.equals("")) {
				// Other names slide the image in from one view width or height away. "left" starts
				// to the right, "right" starts to the left, "up" starts below and "down" starts
				// above. An unknown name leaves every offset at 0, so the image does not move.
				float xfrom = 0, xto = 0, yfrom = 0, yto = 0;
				if (splash_ani.equals("left")) {
					xfrom = 1;
				} else if (splash_ani.equals("up")) {
					yfrom = 1;
				}

				if (splash_ani.equals("right")) {
					xfrom = -1;
				} else if (splash_ani.equals("down")) {
					yfrom = -1;
				}
				anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, xfrom, TranslateAnimation.RELATIVE_TO_SELF, xto, TranslateAnimation.RELATIVE_TO_SELF, yfrom, TranslateAnimation.RELATIVE_TO_SELF, yto);
			}
			anim.setFillAfter(true); // 애니메이션이 끝난 후 상태 그대로 유지
			anim.setDuration(900); // 애니메이션 동작 시간 설정
			anim.setStartOffset(100); // 애니메이션 시작 시간 설정
			// The overshoot interpolator carries the image past its end point before it settles
			// back.
			Interpolator interpolator = AnimationUtils.loadInterpolator(this, android.R.anim.overshoot_interpolator);
			anim.setInterpolator(interpolator);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) { // 애니메이션이 시작될 때 호출
				}

				@Override
				public void onAnimationRepeat(Animation animation) { // 에니메이션이 반복될 때 호출
				}

				@Override
				public void onAnimationEnd(Animation animation) { // 애니메이션이 끝났을 때 호출
					startSplashTimer();
				}
			});

			splash.startAnimation(anim);
		} else {
			startSplashTimer();
		}
	}

	/**
	 * Reads all bytes from the given URL in 1KB chunks, gives them to the GIF view and starts its
	 * animation. Any IOException is dropped, which leaves the still bitmap in place.
	 */
	private class SplashImageDownloadTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... urls) {
			URL url;
			try {
				url = new URL(urls[0]);

				InputStream is = url.openStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] byteBuffer = new byte[1024];
				try {
					int len;
					while ((len = is.read(byteBuffer)) != -1) {
						out.write(byteBuffer, 0, len);
					}
					byte[] myGIFArray = out.toByteArray();
					splashGif.setBytes(myGIFArray);
					splashGif.startGifAnimation();
				} finally {
					out.close();
					is.close();
				}
			} catch (IOException e) {
			}
			return null;
		}
	}

	/**
	 * Schedules SplashDelayRunnable after splashSeconds seconds (e.g. 2 gives 2000ms) on a Handler
	 * tied to the looper of the calling thread.
	 */
	final void startSplashTimer() {
		new Handler().postDelayed(new SplashDelayRunnable(), splashSeconds * 1000);
	}

	/**
	 * MainActivity.appContext must already hold the main activity, because it is cast and called
	 * here. After that call the splash closes with a fade-out.
	 */
	private void finishSplash() {
		// Set here too; a back press once finishing is ignored (onBackPressed).
		readyToFinish = true;
		((MainActivity) MainActivity.appContext).showPushAgreement();
		finish();
		overridePendingTransition(R.anim.noani, R.anim.fade_out);
	}

	private class SplashDelayRunnable implements Runnable {
		@Override
		public void run() {
			readyToFinish = true;
			finishSplash();
		}
	}
}
