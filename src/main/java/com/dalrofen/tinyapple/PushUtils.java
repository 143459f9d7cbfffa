/*
 * Static helpers used by the push, alarm, login and settings code: colour and version checks, date
 * and quiet-hour arithmetic, AES encryption with a derived key, cookie domains, the installed-app
 * list, notification channels and badges, and language switching. showPushNotification does the
 * most work. It reads an FCM message or an alarm intent, rewrites retarget links, applies the ps
 * vibration, sound, light and screen-off popup settings under quiet hours, posts the notification,
 * and may set a reminder alarm back to NotiReceiver or start popup screens. Most preferences go
 * through PrefsHelper's file, while savePref and getPrefOrClear use the default preferences.
 */
package com.dalrofen.tinyapple;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint is suppressed for the whole class; createNotificationChannels and isChannelEnabled
 * use API 26 channel classes with no version check of their own, so their callers must run on API
 * 26 or higher.
 */
@SuppressLint("NewApi")
public class PushUtils {

	/**
	 * The whole string must match: '#' followed by exactly 3, 6 or 8 lowercase hex digits, so
	 * '#a0b1c2' passes while '#A0B1C2', 'a0b1c2' and '#a0b1c' fail.
	 */
	public static boolean isHexColor(String str) {
		Pattern pattern = Pattern.compile("#([0-9a-f]{3}|[0-9a-f]{6}|[0-9a-f]{8})");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * Only the part before the first '|' is read, as in a "font|back" pair, and anything
	 * isHexColor rejects counts as white. Darkness is one minus the weighted luminance over 255,
	 * and a value below 0.2 means not dark: white gives 0, so false; '#808080' gives 1 - 128/255,
	 * about 0.498, so true.
	 */
	public static boolean isDarkColor(String inColor) {
		boolean dark = true;
		int color;
		double darkness;

		if (inColor.contains("|")) {
			inColor = inColor.split(Pattern.quote("|"))[0];
		}

		if (!isHexColor(inColor)) {
			color = Color.parseColor("#ffffff");
		} else {
			color = Color.parseColor(inColor);
		}
		darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		if (darkness < 0.2) {
			dark = false;
		}

		return dark;
	}

	/**
	 * Reads the system auto-rotate setting; 1 means on, and a missing setting reads as 0, i.e.
	 * off.
	 */
	public static boolean isAutoRotateOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/**
	 * True for large and xlarge layouts, since the size bits are compared as a number against
	 * SCREENLAYOUT_SIZE_LARGE.
	 */
	public static boolean isLargeScreen(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Shared by encrypt and decrypt; text encrypted with one IV decrypts correctly only with the
	 * same one.
	 */
	public static byte[] iv = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * An empty k returns "" without encrypting. The AES key is the UTF-8 bytes of k followed by
	 * buildKey's suffix, and AES accepts only 16, 24 or 32 key bytes, so any other total throws
	 * InvalidKeyException. PKCS5 padding rounds up to whole 16-byte blocks, e.g. 20 bytes of text
	 * become 32 bytes of ciphertext, and Base64.DEFAULT wraps the output with line breaks.
	 */
	@SuppressLint("TrulyRandom")
	public static String encrypt(String plainText, String k) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		if (k.equals(""))
			return "";

		String key = k + buildKey();
		byte[] raw = plainText.getBytes("UTF-8");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
		byte[] encrypted = cipher.doFinal(raw);
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	/**
	 * Reverses encrypt and needs the same k; the DEFAULT Base64 decoder accepts encrypt's line
	 * breaks, while a wrong key or altered text usually ends in BadPaddingException.
	 */
	public static String decrypt(String encryptedText, String k) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		if (k.equals(""))
			return "";

		String key = k + buildKey();
		byte[] encrypted = Base64.decode(encryptedText, Base64.DEFAULT);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		byte[] original = cipher.doFinal(encrypted);
		return new String(original, "UTF-8");
	}

	// builds the fixed suffix appended to the cipher key
	private static String buildKey() {
		// Reads no input and no state, so every call returns the same suffix, which encrypt and
		// decrypt both rely on to derive matching keys.
		String s = "";
		for (int i = 7; i >= 0; i--) {
			if (s.equals(""))
				s += i;
			if (s.equals("" + i))
				s += (i - 6);
			if (i < 4)
				s += i;
			if (i < 4)
				s += (i - 3);
			if (i < 4)
				s += i;
			if (s.length() == 5) {
				break;
			}
		}
		return s;
	}

	/**
	 * Component names are matched by substring, so any activity whose class name contains one of
	 * these words is held in portrait whatever the sensor says.
	 */
	public static void lockOrientation(Activity activity) {
		String componentName = activity.getComponentName().toString();

		// An IllegalStateException from setRequestedOrientation is swallowed, leaving the
		// activity's orientation as it was.
		try {
			if (componentName.contains("SplashActivity") || componentName.contains("NoticeActivity") || componentName.contains("PopBannerActivity")
					|| componentName.contains("PushBannerActivity") || componentName.contains("ShowMSGActivity") || componentName.contains("LockScreenActivity")
					|| componentName.contains("RouletteActivity")) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			} else {

				// With auto-rotate on the sensor decides; otherwise the activity is pinned to the
				// rotation kept in DalrofenApplication.displayRotation, e.g. ROTATION_90 gives
				// LANDSCAPE and ROTATION_180 REVERSE_PORTRAIT.
				if (isAutoRotateOn(activity)) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				} else {
					int orientation;

					switch (((DalrofenApplication) activity.getApplication()).displayRotation) {
						case Surface.ROTATION_0:
							orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
							break;
						case Surface.ROTATION_180:
							orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
							break;
						case Surface.ROTATION_90:
							orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
							break;
						case Surface.ROTATION_270:
							orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
							break;
						// A rotation value outside the four constants leaves the requested
						// orientation unchanged.
						default:
							return;
					}
					activity.setRequestedOrientation(orientation);
				}
			}
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Cancelling an id with no notification showing does nothing.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(notifyId);
	}

	/**
	 * Local date in yyyyMMdd form, the format NotiReceiver stores as reportDate and getDaysSince
	 * parses back.
	 */
	public static String getTodayDate() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		return format.format(date);
	}

	/**
	 * Whole days from the parsed date's local midnight to now, truncated: today gives 0 and
	 * yesterday 1. An unparsable string leaves date at now, so the result is 0 as well.
	 */
	public static int getDaysSince(String dateStr) {
		DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date date = new Date();
		try {
			date = format.parse(dateStr);
		} catch (Exception ignored) {
		}
		return (int) ((System.currentTimeMillis() - date.getTime()) / 86400000L);
	}

	public static String getCookieDomain(String inUrl) {
		String mDomain = "app.example";
		try {
			URL urlClass = new URL(inUrl);
			mDomain = urlClass.getHost();
		} catch (Exception e) {
		}
		String host = mDomain;

		String pattern = "[a-z-0-9]+\\.([a-z]|(co|pe|or|ne|re)\\.([a-z])|([a-z]\\.kr))+$";
		Pattern p = Pattern.compile(pattern);
		Matcher match = p.matcher(mDomain);
		if (match.find()) {
			mDomain = "." + match.group(0);
		}
		// For this one hosting domain the reduced form would be shared by all its subdomains, so
		// the full host is kept with a dot instead.
		if (mDomain.equals(".cafe24.com")) {
			mDomain = "." + host;
		}
		// The first ".m." left in the domain is collapsed to a single dot.
		mDomain = mDomain.replaceFirst("\\.m\\.", ".");

		return mDomain;
	}

	/**
	 * True only for packages flagged neither as system apps nor as updated system apps; a package
	 * that cannot be found counts as not a user app.
	 */
	public static boolean isUserApp(PackageManager pm, String packageName) {
		boolean flag = false;
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				flag = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return flag;
	}

	/**
	 * Lists user-installed packages as JSON objects with install and update times, package name
	 * and version. GET_UNINSTALLED_PACKAGES also includes packages removed with their data kept.
	 * Every entry shares one collectTime, and an entry whose put throws is skipped.
	 */
	public static String getInstalledAppsJson(Context context) {
		JSONArray jsonArray = new JSONArray();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		long collectTime = System.currentTimeMillis();

		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			String packageName = packageInfo.packageName;
			boolean isUserApp = isUserApp(pm, packageName);

			if (isUserApp) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("firstInstallTime", packageInfo.firstInstallTime);
					jsonObject.put("lastUpdateTime", packageInfo.lastUpdateTime);
					jsonObject.put("packageName", packageName);
					jsonObject.put("versionCode", packageInfo.versionCode);
					jsonObject.put("versionName", packageInfo.versionName);
					jsonObject.put("collectTime", collectTime);
					jsonArray.put(jsonObject);
				} catch (JSONException ignored) {
				}
			}
		}

		// No entries give "" rather than "[]".
		return jsonArray.length() > 0 ? jsonArray.toString() : "";
	}

	/**
	 * Cookie-style expiry text validSec seconds from now in GMT, e.g. 3600 gives the time one hour
	 * ahead; the multiply by 1000L is done in long, so large values do not overflow int.
	 */
	public static String getExpiresDate(int validSec) {
		Date expiredDate = new Date();
		expiredDate.setTime(expiredDate.getTime() + (validSec) * 1000L);

		SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone("GMT"));

		return format.format(expiredDate);
	}

	/**
	 * Rounds to the nearest pixel: at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, cast to 21.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * From API 23 the theme-aware overload is used; older versions have only the plain lookup.
	 */
	public static int getColorCompat(Context context, int colorId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return context.getResources().getColor(colorId, context.getTheme());
		}
		return context.getResources().getColor(colorId);
	}

	/**
	 * AppConstants.AUTO_LOGIN_DEFAULT applies until an auto_login value has been stored, after
	 * which the stored value wins.
	 */
	public static Boolean isAutoLogin(Context context) {
		Boolean autoLogin = AppConstants.AUTO_LOGIN_DEFAULT;
		if (PrefsHelper.contains(context, "auto_login")) {
			autoLogin = PrefsHelper.getBoolean(context, "auto_login", false);
		}
		return autoLogin;
	}

	/**
	 * Falls back to "1.0" when the app's own package info cannot be read.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "1.0";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return versionName;
	}

	/**
	 * Despite the name, returns true when v2 is the higher version. Each dot-separated part is
	 * right-aligned to width 9, so digit strings compare by length first, like numbers, and a
	 * missing part counts as "0". E.g. ("1.2", "1.10"): "        2" against "       10", the '1'
	 * sorts after the space, so true. Equal versions give false.
	 */
	public static boolean isGreaterThan(String v1, String v2) {
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int c = String.format("%9s", i < b.length ? b[i] : "0").compareTo(String.format("%9s", i < a.length ? a[i] : "0"));
			if (c != 0) return c > 0;
		}
		return false;
	}

	/**
	 * A stored set_lang from changeLanguage wins; otherwise the resources' language is joined with
	 * the default locale's country, e.g. "ko_KR".
	 */
	public static String getLanguageCode(Context context) {
		String lang = PrefsHelper.getString(context, "set_lang", "");
		if (lang.equals("")) {
			lang = context.getResources().getConfiguration().locale.getLanguage() + "_" + Locale.getDefault().getCountry();
		}
		return lang;
	}

	/**
	 * Two-letter code, with traditional Chinese mapped to "tw": "zh_TW" gives "tw", "zh_CN" gives
	 * "zh", "ko_KR" gives "ko".
	 */
	public static String getLanguageShort(Context context) {
		String lang = getLanguageCode(context);

		if (lang.startsWith("zh") && lang.contains("_TW")) {
			lang = "tw";
		}
		lang = lang.substring(0, 2);

		return lang;
	}

	public static String getBaseUrl(Context context) {
		String base_url = "";
		String lang = getLanguageCode(context);

		if (lang.startsWith("ko_")) {
			base_url = "https://www.shop.example";
		}

		if (lang.startsWith("ja_") || lang.startsWith("vi_")) {
			// no own url, the default below is used
		}

		if (lang.startsWith("zh_")) {
			String country = context.getResources().getConfiguration().locale.getCountry();
			if (country.equals("TW")) {
				// no own url, the default below is used
			} else {
				// no own url, the default below is used
			}
		}

		// Languages without a URL of their own fall back to the shared default.
		if (base_url.equals("")) {
			base_url = "https://www.shop.example";
		}

		return base_url;
	}

	/**
	 * Month/day, then the locale's AM/PM marker and 12-hour time, e.g. "PM 2:05" after the date.
	 */
	public static String getPushTimeText() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("MM/dd a h:mm", Locale.getDefault());
		return format.format(date);
	}

	/**
	 * Moves a planned time out of the 21:00~08:00 quiet window; times outside it come back
	 * unchanged. Late-evening times at least an hour ahead are pulled back to 20:50, nearer ones
	 * are pushed past the night, and early-morning times wait until 08:10.
	 */
	public static long skipQuietHours(long futureTime) {
		Date futureDate = new Date(futureTime);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String futureTimeStr = format.format(futureDate);

		if (isInTimeRange("21:00", "08:00", futureTimeStr)) {
			long now = System.currentTimeMillis();
			long diff = futureTime - now;

			if (isInTimeRange("21:00", "23:59", futureTimeStr)) {
				// Less than an hour ahead, or already past: try four hours later and check again.
				// E.g. with now at 20:30, 21:10 becomes 01:10, which the recursive call then moves
				// to 08:10 that morning.
				if (diff <= 0 || diff < 3600000L) {
					futureTime = skipQuietHours(futureTime + 14400000L);
				} else {
					// At least an hour ahead: pulled back to 20:50 the same day, e.g. 22:00
					// planned at 19:00. Digits are not pattern letters in SimpleDateFormat, so
					// only the date part comes from futureDate.
					format = new SimpleDateFormat("yyyy-MM-dd 20:50:00.0", Locale.getDefault());
					String dateStr = format.format(futureDate);
					Timestamp timestamp = Timestamp.valueOf(dateStr);
					futureTime = timestamp.getTime();
				}

			} else {
				// Times from 00:00 up to 08:00 move to 08:10 on their own date.
				format = new SimpleDateFormat("yyyy-MM-dd 08:10:00.0", Locale.getDefault());
				String dateStr = format.format(futureDate);
				Timestamp timestamp = Timestamp.valueOf(dateStr);
				futureTime = timestamp.getTime();
			}
		}

		return futureTime;
	}

	/**
	 * The channel must already exist, as after createNotificationChannels; only an importance of
	 * NONE, which the user sets by blocking the channel, counts as off.
	 */
	public static boolean isChannelEnabled(Context context, String channelId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
		int importance = notificationChannel.getImportance();
		return importance != NotificationManager.IMPORTANCE_NONE;
	}

	/**
	 * App-wide notifications are checked first; from API 26 the channel must also be on, so a
	 * blocked channel gives false even while the app's notifications are allowed.
	 */
	public static boolean isNotificationEnabled(Context context, String channelId) {
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		boolean notificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationsEnabled) {
			notificationsEnabled = isChannelEnabled(context, channelId);
		}
		return notificationsEnabled;
	}

	/**
	 * Current month, day and hour packed into one number, e.g. month 05, day 01, hour 14 gives
	 * "050114", parsed as 50114. As a notification id it makes pushes within the same hour replace
	 * each other.
	 */
	public static int getMonthDayHour() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("MMddHH", Locale.KOREA);
		return Integer.parseInt(format.format(date));
	}

	/**
	 * FROM_HTML_MODE_LEGACY on API 24 and up matches the single-argument call used on older
	 * versions.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.N)
	public static Spanned fromHtmlCompat(String source) {
		Spanned spanned;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
		} else {
			spanned = Html.fromHtml(source);
		}

		return spanned;
	}

	/**
	 * Tells whether nowTime falls in [start, stop), with the start included and the stop excluded,
	 * also for ranges that wrap past midnight. Start and stop must match the H:mm pattern, else
	 * false; a ParseException also gives false. E.g. in 21:00~08:00, 21:00 and 02:00 are in and
	 * 08:00 is out.
	 */
	public static boolean isInTimeRange(String inStartTime, String inStopTime, String nowTime) {
		String strPattern = "^([0-9]|0[0-9]|1?[0-9]|2[0-3]):[0-5]?[0-9]$";
		if (!inStartTime.matches(strPattern) || !inStopTime.matches(strPattern)) {
			return false;
		}

		boolean isInTime = false;
		Date startTime;
		Date nowDate;
		Date stopTime;
		Calendar startCalendar;
		Calendar nowCalendar;
		Calendar stopCalendar;

		try {
			startTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(inStartTime);
			startCalendar = Calendar.getInstance();
			startCalendar.setTime(startTime);

			// An empty nowTime means the current local time.
			if (nowTime.equals("")) {
				long now = System.currentTimeMillis();
				Date date = new Date(now);
				SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
				nowTime = format.format(date);
			}

			nowDate = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(nowTime);
			nowCalendar = Calendar.getInstance();
			nowCalendar.setTime(nowDate);

			stopTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(inStopTime);
			stopCalendar = Calendar.getInstance();
			stopCalendar.setTime(stopTime);

			// All three times are parsed onto the same day. A now earlier than stop moves a day
			// on, so in 21:00~08:00 a now of 02:00 lands after the 21:00 start.
			if (nowDate.compareTo(stopTime) < 0) {
				nowCalendar.add(Calendar.DATE, 1);
				nowDate = nowCalendar.getTime();
			}

			// For a same-day range the start moves a day on as well, matching any now moved above:
			// in 21:00~23:59 both 22:00 and 20:00 move, and only 22:00 is at or after the moved
			// start.
			if (startTime.compareTo(stopTime) < 0) {
				startCalendar.add(Calendar.DATE, 1);
				startTime = startCalendar.getTime();
			}

			// Past the start, a now beyond the unmoved stop pushes stop a day on, then now must be
			// strictly before it. In 21:00~23:59, 23:59 is not moved, so it fails the start check
			// and is out.
			if (!nowDate.before(startTime)) {
				if (nowDate.after(stopTime)) {
					stopCalendar.add(Calendar.DATE, 1);
					stopTime = stopCalendar.getTime();
				}
				isInTime = nowDate.before(stopTime);
			}

		} catch (ParseException ignored) {
		}

		return isInTime;
	}

	/**
	 * A null value is ignored rather than stored. Writes go to the default shared preferences, not
	 * PrefsHelper's file.
	 */
	public static void savePref(Context ctx, String key, String value) {
		if (value == null) {
			return;
		}

		Context appCtx = ctx.getApplicationContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appCtx);
		if (settings == null) {
			return;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Reads from the default shared preferences; a value containing "expires" is deleted and "" is
	 * returned, as is "" for a missing key.
	 */
	public static String getPrefOrClear(Context ctx, String key) {
		Context appCtx = ctx.getApplicationContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appCtx);
		String value = settings.getString(key, "");
		if (value.contains("expires")) {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(key);
			editor.commit();
			return "";
		}
		return value;
	}

	/**
	 * Creates the "tinyapple" group and four channels in it. ps1 turns vibration on, ps2 sets the
	 * default notification sound, and ps3 turns lights on for the message and retarget channels.
	 * Once a channel exists, the system keeps its vibration, sound and light settings, so later
	 * calls with other flags change only its name, description and group.
	 */
	public static void createNotificationChannels(Context context, boolean ps1, boolean ps2, boolean ps3) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("tinyapple", context.getString(R.string.settings_menu_push_detail));
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationChannel notificationChannel;

		notificationManager.createNotificationChannelGroup(notificationChannelGroup);

		// Regular pushes: high importance, shown in full on the lock screen, red light when ps3 is
		// set.
		notificationChannel = new NotificationChannel("message", context.getString(R.string.settings_menu_message), NotificationManager.IMPORTANCE_HIGH);
		notificationChannel.setDescription(context.getString(R.string.push_agree_txt));
		notificationChannel.setGroup("tinyapple");
		if (ps1) {
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
		} else {
			notificationChannel.enableVibration(false);
		}
		if (ps2) {
			notificationChannel.setSound(soundUri, null);
		}
		if (ps3) {
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
		} else {
			notificationChannel.enableLights(false);
		}
		notificationChannel.setShowBadge(true);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		notificationManager.createNotificationChannel(notificationChannel);

		// Retarget pushes: longer vibration pattern, blue light, content hidden on a secure lock
		// screen.
		notificationChannel = new NotificationChannel("retarget", context.getString(R.string.settings_menu_retarget), NotificationManager.IMPORTANCE_HIGH);
		notificationChannel.setDescription(context.getString(R.string.retarget_agree_txt));
		notificationChannel.setGroup("tinyapple");
		if (ps1) {
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200, 100, 200});
		} else {
			notificationChannel.enableVibration(false);
		}
		if (ps2) {
			notificationChannel.setSound(soundUri, null);
		}
		if (ps3) {
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.BLUE);
		} else {
			notificationChannel.enableLights(false);
		}
		notificationChannel.setShowBadge(true);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		notificationManager.createNotificationChannel(notificationChannel);

		// Minimal-importance channel with no vibration, lights or badge, hidden from the lock
		// screen.
		notificationChannel = new NotificationChannel("reminder", context.getString(R.string.settings_menu_reminder), NotificationManager.IMPORTANCE_MIN);
		notificationChannel.setDescription(context.getString(R.string.reminder_agree_txt));
		notificationChannel.setGroup("tinyapple");
		notificationChannel.enableVibration(false);
		notificationChannel.enableLights(false);
		notificationChannel.setShowBadge(false);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
		notificationManager.createNotificationChannel(notificationChannel);

		// Same quiet setup for the lock screen feature, without a description.
		notificationChannel = new NotificationChannel("lockscreen", context.getString(R.string.settings_menu_lock), NotificationManager.IMPORTANCE_MIN);
		notificationChannel.setGroup("tinyapple");
		notificationChannel.enableVibration(false);
		notificationChannel.enableLights(false);
		notificationChannel.setShowBadge(false);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
		notificationManager.createNotificationChannel(notificationChannel);
	}

	/**
	 * Form-encodes as UTF-8, with spaces becoming '+', e.g. "ab+/=" gives "ab%2B%2F%3D". UTF-8 is
	 * always supported, so the "" fallback is not expected in practice.
	 */
	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Builds and posts one notification from either an FCM message or an alarm intent, bmImage
	 * being an already downloaded picture or null. Along the way it updates the retarget counter
	 * and push badge, may set a reminder alarm, and may start ShowMSGActivity, PushPopupActivity
	 * or the push banner service depending on popup and the ps settings.
	 */
	public static void showPushNotification(Context mContext, RemoteMessage message, Intent intent, Bitmap bmImage) {
		String title = "";
		String noticeTitle = "";
		String message_text = "";
		String msgType = "";
		String pushCheckIdx = "";
		String popup = "";
		String shortCut = "";
		String textColor = "";
		String imageUrl = "";

		int timeCount = 0;
		Boolean reminder = false;

		// FCM data pushes fill the fields from the message's data map; alarm reminders from
		// NotiReceiver pass the intent instead, whose extras use the same keys.
		if (message != null) {
			title = message.getData().get("title");
			noticeTitle = message.getData().get("notice_title");
			message_text = message.getData().get("msg");
			msgType = message.getData().get("msg_type");
			popup = message.getData().get("popup");
			imageUrl = message.getData().get("image_url");
			shortCut = message.getData().get("short_cut");
			textColor = message.getData().get("text_color");
			pushCheckIdx = message.getData().get("msg_idx");
			if (message.getData().containsKey("set_time_count")) {
				// set_time_count is read only when present, and Integer.parseInt throws on a
				// non-numeric value.
				timeCount = Integer.parseInt(message.getData().get("set_time_count"));
			}
		} else if (intent != null) {
			Bundle bundle = intent.getExtras();
			title = bundle.getString("title");
			noticeTitle = bundle.getString("notice_title");
			message_text = bundle.getString("msg");
			msgType = bundle.getString("msg_type");
			popup = bundle.getString("popup");
			imageUrl = bundle.getString("image_url");
			shortCut = bundle.getString("short_cut");
			textColor = bundle.getString("text_color");
			pushCheckIdx = bundle.getString("msg_idx");
			// The reminder alarm sets no set_time_count, so getInt gives 0 there.
			timeCount = bundle.getInt("set_time_count");
		}
		// optional keys a data push may leave out
		if (msgType == null) msgType = "";
		if (popup == null) popup = "";
		if (imageUrl == null) imageUrl = "";
		if (textColor == null) textColor = "";

		// Reminder copies come back with "_reminder" appended to their type, e.g.
		// "notice_reminder" becomes "notice" with reminder set, which skips the badge and cancels
		// the original notification below.
		if (msgType.contains("_reminder")) {
			msgType = msgType.replace("_reminder", "");
			reminder = true;
		}
		// #USER# becomes the stored userName, or a fixed default when unset; quoteReplacement
		// keeps any '$' or '\' in the name literal.
		if (message_text.contains("#USER#")) {
			message_text = message_text.replaceAll("#USER#", Matcher.quoteReplacement(PrefsHelper.getString(mContext, "userName", "\ud68c\uc6d0")));
		}
		// recommendCount is the count before this push, and the stored value goes up by one;
		// NotiReceiver sends it to the server as no_retarget on the next MAI check.
		if (msgType.equals("retarget_mai")) {
			int recommendCount = PrefsHelper.getInt(mContext, "no_retarget", 0);
			PrefsHelper.putInt(mContext, "no_retarget", recommendCount + 1);
			if (title == null || title.equals("")) {
				title = mContext.getString(R.string.settings_menu_retarget);
			}
			if (!shortCut.equals("dalrofen://ccf") && !shortCut.equals("dalrofen://plc")) {
				String product_name = "";
				String from_url = "";
				String favor_items = PrefsHelper.getString(mContext, "favor_items", "");
				if (message != null && message.getData().containsKey("product_name")) {
					product_name = message.getData().get("product_name");
				}
				// favor_items is JSON with an "items" array of objects carrying title, link and
				// thum. Items are taken from the end, one step further back per earlier retarget:
				// with five items, a count of 0 uses index 4, a count of 2 uses index 2, and a
				// count of 5 uses none, keeping the pushed values. Shortcuts already tagged with
				// RECOMM are not replaced.
				if (!favor_items.equals("") && !shortCut.contains(RECOMM)) {
					try {
						JSONObject mFavorItems = new JSONObject(favor_items);
						JSONArray arrays = mFavorItems.getJSONArray("items");
						if (arrays.length() > 0 && arrays.length() - 1 - recommendCount >= 0) {
							JSONObject items = arrays.getJSONObject(arrays.length() - 1 - recommendCount);
							product_name = items.getString("title");
							shortCut = items.getString("link");
							imageUrl = items.getString("thum");
							from_url = "&utm_medium=favor";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Without a product name from the push or a favourite, #PRODUCT# becomes a fixed
				// placeholder.
				if (product_name.equals("")) {
					product_name = "~\uc0c1\ud488\uba85~";
				}
				message_text = message_text.replaceAll("#PRODUCT#", Matcher.quoteReplacement(product_name));
				// Tags the link once, e.g. "/item?id=1" with a favourite and count 2 becomes
				// "/item?id=1&utm_source=dalrofen_mai_retarget&utm_medium=favor&dalrofen_reno=2".
				// A shortcut that already carries the tag, as a reminder copy's may, is left as
				// is.
				if (!shortCut.contains("dalrofen_mai_retarget")) {
					shortCut += (shortCut.contains("?") ? "&" : "?") + "utm_source=dalrofen_mai_retarget" + from_url + "&dalrofen_reno=" + recommendCount;
				}
			}
		} else if (msgType.equals("retarget") && !shortCut.equals("")) {
			if (shortCut.contains("/API5.5/app_retarget_cart.php")) {
				shortCut += "?rtn=" + timeCount;
			} else {
				shortCut += (shortCut.contains("?") ? "&" : "?") + "from=dalrofen_retarget_service&dalrofen_no=" + timeCount;
			}
		}
		if (title == null || title.equals("")) {
			title = mContext.getString(R.string.app_name);
		}

		// text_color holds "font|back" for the custom coloured layout; empty means the standard
		// layout.
		String[] color = null;
		if (!textColor.equals("")) {
			color = textColor.split(Pattern.quote("|"));
		}

		// The collapsed text falls back to the message when there is no notice title, and also in
		// the coloured layout when no picture was passed in.
		if (noticeTitle == null || noticeTitle.equals("")) {
			noticeTitle = message_text;
		} else if (bmImage == null && !textColor.equals("")) {
			noticeTitle = message_text;
		}

		// ps1 is vibration, ps2 sound, ps3 lights and ps4 the screen-off popup, all off by
		// default; etiquette and reminders default to on.
		Boolean ps1 = PrefsHelper.getBoolean(mContext, "ps1", false);
		Boolean ps2 = PrefsHelper.getBoolean(mContext, "ps2", false);
		Boolean ps3 = PrefsHelper.getBoolean(mContext, "ps3", false);
		Boolean ps4 = PrefsHelper.getBoolean(mContext, "ps4", false);
		Boolean etiquetteOn = PrefsHelper.getBoolean(mContext, "ps_etiquette", true);
		Boolean reminderOn = PrefsHelper.getBoolean(mContext, "ps_reminder", true);

		// In quiet hours, 21:00 up to 08:00, all four effects are switched off for this
		// notification.
		if (etiquetteOn) {
			String quietHours = "21:00~08:00";
			String[] timeStr = quietHours.split(Pattern.quote("~"));
			boolean inQuietHours = isInTimeRange(timeStr[0], timeStr[1], "");
			if (inQuietHours) {
				ps1 = ps2 = ps3 = ps4 = false;
			}
		}

		// In vibrate mode with vibration turned off, sound is dropped too, so the notification
		// stays silent.
		if (!ps1 && ps2) {
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				ps2 = false;
			}
		}

		// Only plain messages count toward the badge: badge_push is stored one higher and the
		// total adds news and coupon counts, e.g. news 2, coupon 1, push 3 stores 4 and shows 7.
		int badge_count = 0;
		if (!msgType.startsWith("retarget") && !msgType.equals("popbanner") && !reminder) {
			int badge_push = PrefsHelper.getInt(mContext, "badge_push", 0);
			int badge_news = PrefsHelper.getInt(mContext, "badge_news", 0);
			int badge_coupon = PrefsHelper.getInt(mContext, "badge_coupon", 0);
			PrefsHelper.putInt(mContext, "badge_push", badge_push + 1);
			badge_count = (badge_news + badge_coupon + badge_push + 1);
		}

		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent;
		notificationIntent = new Intent(mContext, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		notificationIntent.putExtra("openurl", shortCut);
		notificationIntent.putExtra("openType", msgType);
		notificationIntent.putExtra("pushCheckIdx", pushCheckIdx);

		// Retarget and pop banner pushes use the fixed ids 2 and 3, so each replaces the previous
		// one of its kind; other pushes share an id per hour. The id is also the request code, and
		// FLAG_UPDATE_CURRENT puts this push's extras into a pending intent already made for that
		// id.
		int notiId = getMonthDayHour();
		if (msgType.startsWith("retarget")) {
			notiId = 2;
		} else if (msgType.equals("popbanner")) {
			notiId = 3;
		}

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, notiId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);

		// The original notification's id travels as reminder_tag; any failure here, such as a null
		// intent on the FCM path, leaves it showing.
		if (reminder) {
			try {
				Bundle bundle = intent.getExtras();
				int nReminderId = bundle.getInt("reminder_tag");
				cancelNotification(mContext, nReminderId);
			} catch (Exception ignored) {
			}
		}

		String channelId;
		Notification.Builder builder;
		NotificationCompat.Builder builderCpt;

		RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.noti_style);
		RemoteViews mBigRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.noti_big_style);

		int fontColor;
		NotificationImageListener imageListener = null;
		int backColor;

		// Each colour part must be six hex digits without '#'. Subtracting 0x1000000 sets full
		// alpha: "ffffff" gives 16777215 - 16777216 = -1, opaque white, and "000000" gives
		// 0xFF000000, opaque black.
		if (!textColor.equals("")) {
			fontColor = Integer.parseInt(color[0], 16) - 16777216;
			backColor = Integer.parseInt(color[1], 16) - 16777216;

			mRemoteViews.setTextColor(R.id.push_from, fontColor);
			mRemoteViews.setTextColor(R.id.push_time, fontColor);
			mRemoteViews.setTextColor(R.id.push_title, fontColor);
			mRemoteViews.setTextColor(R.id.push_message, fontColor);
			mRemoteViews.setInt(R.id.push_pannel, "setBackgroundColor", backColor);
			mRemoteViews.setTextViewText(R.id.push_from, mContext.getString(R.string.app_name));
			mRemoteViews.setTextViewText(R.id.push_time, getPushTimeText());
			mRemoteViews.setTextViewText(R.id.push_title, title);
			mRemoteViews.setViewVisibility(R.id.push_message, View.GONE);
			mRemoteViews.setViewVisibility(R.id.push_icon, View.GONE);
			mRemoteViews.setViewVisibility(R.id.push_img, View.VISIBLE);
			mRemoteViews.setTextColor(R.id.push_notice, fontColor);
			mRemoteViews.setViewVisibility(R.id.push_notice, View.VISIBLE);
			mRemoteViews.setTextViewText(R.id.push_notice, noticeTitle);

			mBigRemoteViews.setTextColor(R.id.push_from, fontColor);
			mBigRemoteViews.setTextColor(R.id.push_time, fontColor);
			mBigRemoteViews.setTextColor(R.id.push_title, fontColor);
			mBigRemoteViews.setTextColor(R.id.push_message, fontColor);
			mBigRemoteViews.setInt(R.id.push_pannel, "setBackgroundColor", backColor);
			mBigRemoteViews.setTextViewText(R.id.push_from, mContext.getString(R.string.app_name));
			mBigRemoteViews.setTextViewText(R.id.push_time, getPushTimeText());
			mBigRemoteViews.setTextViewText(R.id.push_title, title);
			mBigRemoteViews.setTextViewText(R.id.push_message, message_text);

			// A passed-in picture goes into both the collapsed and the expanded layout.
			if (bmImage != null) {
				mRemoteViews.setImageViewBitmap(R.id.push_img, bmImage);
				mBigRemoteViews.setImageViewBitmap(R.id.push_img, bmImage);
			} else {
				// Without a picture, the image is fetched after the notification is posted; the
				// listener gets both view sets, the manager and notiId, plus the built
				// notification once it exists.
				if (!imageUrl.equals("")) {
					imageListener = new NotificationImageListener(mRemoteViews, mBigRemoteViews, notificationManager, notiId);
					NoOpErrorListener noOpErrorListener = new NoOpErrorListener();
					ImageRequest imageRequest = new ImageRequest(imageUrl, imageListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, noOpErrorListener);
					VolleySingleton.getInstance(mContext).getRequestQueue().add(imageRequest);
				} else {
					mRemoteViews.setViewVisibility(R.id.push_img, View.GONE);
					mBigRemoteViews.setViewVisibility(R.id.push_img, View.GONE);
				}
			}

		} else {
			// The standard custom layout shows the icon and message text with no picture or notice
			// line.
			mRemoteViews.setViewVisibility(R.id.push_message, View.VISIBLE);
			mRemoteViews.setViewVisibility(R.id.push_icon, View.VISIBLE);
			mRemoteViews.setViewVisibility(R.id.push_img, View.GONE);
			mRemoteViews.setViewVisibility(R.id.push_notice, View.GONE);
			mRemoteViews.setTextViewText(R.id.push_message, message_text);
		}

		// From API 26, vibration, sound and lights come from the channel, so the ps flags are not
		// applied to the builder here; retarget types use the "retarget" channel, all others
		// "message".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = msgType.startsWith("retarget") ? "retarget" : "message";
			builder = new Notification.Builder(mContext, channelId);
			builder.setLargeIcon(icon).setSmallIcon(R.drawable.ic_badge).setTicker(title).setContentTitle(title).setContentText(noticeTitle)
					.setAutoCancel(true).setNumber(badge_count).setWhen(System.currentTimeMillis()).setShowWhen(true).setContentIntent(contentIntent).setOnlyAlertOnce(false);

			// "notice" pushes also get a full-screen intent pointing at the same content.
			if (msgType.equals("notice")) {
				builder.setFullScreenIntent(contentIntent, true);
			}

			// The expanded custom layout is set only with a picture in hand; without colours, a
			// picture gives BigPictureStyle and text alone gives BigTextStyle.
			if (!textColor.equals("")) {
				builder.setCustomContentView(mRemoteViews);
				if (bmImage != null) {
					builder.setCustomBigContentView(mBigRemoteViews);
				}
			} else if (bmImage != null) {
				Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
				bigPictureStyle.setBigContentTitle(title).setSummaryText(message_text).bigPicture(bmImage);
				builder.setStyle(bigPictureStyle);
			} else {
				Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
				bigTextStyle.setSummaryText(mContext.getString(R.string.app_name)).setBigContentTitle(title).bigText(message_text);
				builder.setStyle(bigTextStyle);
			}

			Notification notification = builder.build();
			if (imageListener != null) imageListener.notification = notification;
			notificationManager.notify(notiId, notification);
		} else {
			// Before API 26 there are no channels, so maximum priority and the ps flags set the
			// notification's effects directly.
			builderCpt = new NotificationCompat.Builder(mContext);
			builderCpt.setPriority(NotificationCompat.PRIORITY_MAX);
			builderCpt.setLargeIcon(icon);
			builderCpt.setSmallIcon(R.drawable.ic_badge);
			builderCpt.setTicker(title);
			builderCpt.setContentTitle(title);
			builderCpt.setContentText(noticeTitle);
			builderCpt.setAutoCancel(true);
			builderCpt.setContentIntent(contentIntent);

			if (msgType.equals("notice")) {
				builderCpt.setFullScreenIntent(contentIntent, true);
			}

			if (!textColor.equals("")) {
				builderCpt.setCustomContentView(mRemoteViews);
				if (bmImage != null) {
					builderCpt.setCustomBigContentView(mBigRemoteViews);
				}
			} else if (bmImage != null) {
				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
				bigPictureStyle.setBigContentTitle(title);
				bigPictureStyle.setSummaryText(message_text);
				bigPictureStyle.bigPicture(bmImage);
				builderCpt.setStyle(bigPictureStyle);
			} else {
				NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
				bigText.setSummaryText(noticeTitle);
				bigText.setBigContentTitle(title);
				bigText.bigText(message_text);
				builderCpt.setStyle(bigText);
			}

			Notification notification = builderCpt.build();
			// The flags are added to the defaults after build; lights use green, 500 ms on and 500
			// ms off.
			if (ps1) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			if (ps2) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (ps3) {
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.ledARGB = 0xff00ff00;
				notification.ledOnMS = 500;
				notification.ledOffMS = 500;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			}
			if (imageListener != null) imageListener.notification = notification;
			notificationManager.notify(notiId, notification);
		}

		// The launcher badge is updated only for the plain messages that were counted above.
		if (msgType.startsWith("retarget") || msgType.equals("popbanner") || reminder) {
		} else {
			if (badge_count > 0) {
				updateBadgeCount(mContext, badge_count);
			}
		}

		// A popup of "R_" plus minutes, e.g. "R_30", schedules a copy of this push 30 minutes
		// later (1,800,000 ms) to NotiReceiver, with "_reminder" added to the type and an empty
		// popup so the copy sets no further reminder. Non-numeric minutes schedule nothing, and
		// reminderOn must be set.
		if (popup.contains("R_") && reminderOn) {
			popup = popup.replace("R_", "");
			if (!popup.equals("") && popup.matches("^[0-9]*$")) {
				AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				Intent newIntent = new Intent(mContext, NotiReceiver.class);
				newIntent.putExtra("title", title);
				newIntent.putExtra("notice_title", noticeTitle);
				newIntent.putExtra("msg", message_text);
				newIntent.putExtra("msg_type", msgType + "_reminder");
				newIntent.putExtra("msg_idx", pushCheckIdx);
				newIntent.putExtra("image_url", imageUrl);
				newIntent.putExtra("short_cut", shortCut);
				newIntent.putExtra("text_color", textColor);
				newIntent.putExtra("popup", "");
				newIntent.putExtra("reminder_tag", notiId);
				// Request code 1 with FLAG_CANCEL_CURRENT cancels the previous reminder's pending
				// intent, so only the latest reminder fires.
				PendingIntent pi = PendingIntent.getBroadcast(mContext, 1, newIntent, PendingIntent.FLAG_CANCEL_CURRENT);

				// With etiquette on, a reminder due in quiet hours is moved by skipQuietHours.
				int popupTime = Integer.parseInt(popup);
				long futureTime = (System.currentTimeMillis() + (popupTime * 60000));
				if (etiquetteOn) {
					futureTime = skipQuietHours(futureTime);
				}

				// From API 23 the exact alarm may also fire while the device idles.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, futureTime, pi);
				} else {
					am.set(AlarmManager.RTC_WAKEUP, futureTime, pi);
				}
			}
		}

		PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		Boolean screenOn = powerManager.isInteractive();

		// A popup of "Y" also opens ShowMSGActivity in its own task, kept out of recents.
		if (popup.equals("Y")) {
			Intent intentPush = new Intent(mContext, ShowMSGActivity.class);
			intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intentPush.putExtra("msg", message_text);
			intentPush.putExtra("openUrl", shortCut);
			intentPush.putExtra("imgUrl", imageUrl);
			intentPush.putExtra("openType", msgType);
			intentPush.putExtra("pushCheckIdx", pushCheckIdx);
			mContext.startActivity(intentPush);
		}

		boolean lockFlag = PrefsHelper.getBoolean(mContext, "lockScreen", false);
		boolean enableFlag = PrefsHelper.getBoolean(mContext, "lockEnable", false);

		// With ps4 set and the screen off, PushPopupActivity is opened, except when both
		// lockScreen and lockEnable are set.
		if (ps4 && !screenOn && !(lockFlag && enableFlag)) {
			Intent intentPush = new Intent(mContext, PushPopupActivity.class);
			intentPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intentPush.putExtra("msg", message_text);
			intentPush.putExtra("openurl", shortCut);
			intentPush.putExtra("imgurl", imageUrl);
			intentPush.putExtra("openType", msgType);
			intentPush.putExtra("pushCheckIdx", pushCheckIdx);
			mContext.startActivity(intentPush);
		}

		// A popup of "P" restarts the push banner: the running service is stopped, notification id
		// 8 is cancelled, push_reminder_count is reset to 1, and PushServiceStarter runs on the
		// main thread after 2000 ms.
		if (popup.equals("P") && reminderOn) {
			try {
				mContext.stopService(new Intent(mContext, PushBannerService.class));
				cancelNotification(mContext, 8);
			} catch (Exception ignored) {
			}
			PushServiceStarter pushServiceStarter;
			PrefsHelper.putInt(mContext, "push_reminder_count", 1);
			pushServiceStarter = new PushServiceStarter(mContext, message_text, shortCut, imageUrl, msgType, textColor, pushCheckIdx);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(pushServiceStarter, 2000);
		}
	}

	/**
	 * "tw" becomes zh_TW and "zh" becomes zh_CN; other codes pair with
	 * DalrofenApplication.country. The locale is applied, saved as set_lang so getLanguageCode and
	 * getLanguageShort read it back ("tw" again for zh_TW), and MainActivity is restarted with its
	 * task cleared so screens reload in the new language.
	 */
	public static void changeLanguage(Context context, String lang) {
		String country = DalrofenApplication.country;

		if (lang.equals("tw")) {
			country = "TW";
			lang = "zh";
		} else if (lang.equals("zh")) {
			country = "CN";
		}

		Locale locale = new Locale(lang, country);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.setLocale(locale);
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

		PrefsHelper.putString(context, "set_lang", lang + "_" + country);

		Intent main = new Intent(context, MainActivity.class);
		main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(main);
	}

	/**
	 * Returns "" instead of null when the parameter is absent.
	 */
	public static String getQueryParam(String url, String param) {
		Uri uri = Uri.parse(url);
		String value = uri.getQueryParameter(param);
		return value != null ? value : "";
	}

	/**
	 * Sends the badge broadcast with the count, the package name and a launcher class taken as the
	 * package name plus ".MainActivity"; launchers that do not listen for this action ignore it.
	 */
	public static void updateBadgeCount(Context context, int count) {
		String packageName = context.getPackageName();
		String launcherClassName = packageName + ".MainActivity";
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", packageName);
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}

	/**
	 * Recommendation links carry this query part; showPushNotification keeps their shortcut
	 * instead of replacing it with a favourite item.
	 */
	private static final String RECOMM = "utm_medium=recom";
}
