/*
 * Fetches, caches and reports the app's banners through static methods that share one Context.
 * initBanners stores the context and posts the lock-banner check. fetchBanners reads the banner
 * list cached as JSON under "lockjson" and downloads each image whose URL differs from the one
 * stored for its slot. Each download is queued on the shared Volley queue and handed to
 * BitmapSaveCallback. saveBannerImage writes a bitmap to internal storage. checkBannerPoint stores
 * the context and posts a point request. initBanners or checkBannerPoint must run before the other
 * methods, because they all read preferences through context.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager {

    /**
     * Shared by every method here and by BannerPointRequest; initBanners and checkBannerPoint set
     * it.
     */
    static Context context;

    public static void checkLockBanner() {
        String appUid = PrefsHelper.getString(context, "app_uid", "");
        String memId = PrefsHelper.getString(context, "dalrofenID", "");
        // mem_type defaults to "1" here, while sendBannerPointRequest defaults it to an empty
        // string.
        String memType = PrefsHelper.getString(context, "mem_type", "1");
        String lang = PushUtils.getLanguageShort(context);
        final String API_PATH = "https://api.dalrofen.co.kr/API5.5/";

        // The request is only queued; the reply arrives asynchronously in LockJsonResponseListener
        // and failures go to NoopErrorListener.
        FormPostRequest2 lockBannerRequest = new FormPostRequest2(Request.Method.POST, API_PATH + "check_lock_banner.php",

                new LockJsonResponseListener(),
                new NoopErrorListener(), appUid, lang, memId, memType);
        VolleySingleton.getInstance(context).getRequestQueue().add(lockBannerRequest);
    }

    public static void initBanners(Context context) {

        // The context is stored before the request because checkLockBanner reads preferences and
        // the request queue through it.
        BannerManager.context = context;
        checkLockBanner();
    }

    public static void checkBannerPoint(Context context, String op, String rid, String pt) {
        // Stored first for the same reason: sendBannerPointRequest and BannerPointRequest read
        // preferences through the static context.
        BannerManager.context = context;
        sendBannerPointRequest(op, rid, pt);
    }

    // banner 별 이미지를 앱 내부 저장소에 저장
    public static void saveBannerImage(Bitmap bitmap, String imageUrl, String idx) {
        // Each slot has its own file in the app's files directory, so slot 2 is written to
        // banner2.png and replaces any earlier image for that slot.
        String fileUrl = context.getFilesDir().getAbsolutePath();
        File path = new File(fileUrl);
        File file = new File(fileUrl + "/banner" + idx + ".png");
        if (!path.exists()) {
            path.mkdirs();
        }

        FileOutputStream out = null;

        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            // nothing saved: the URL is not recorded, so the next sync downloads it again
            return;
        } finally {
            try {
                // If the stream was never opened, out is null here.
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The image URL is recorded under "banner<idx>" once saved, so fetchBanners skips that slot.
        PrefsHelper.put(context, "banner" + idx, imageUrl);
    }

    // 배너 이미지를 다운로드 하는 메소드
    public static void downloadBanner(String imageUrl, String idx) {

        // The callback carries the URL and slot index so the saved bitmap can be tied back to its
        // slot; errors go to EmptyErrorListener.
        BitmapSaveCallback callback = new BitmapSaveCallback(imageUrl, idx);
        EmptyErrorListener listener = new EmptyErrorListener();

        // A maximum width and height of 0 make ImageRequest decode the image at full size, so the
        // scale type does not shrink it.
        ImageRequest imageRequest = new ImageRequest(imageUrl, callback,
                0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, listener);
        VolleySingleton.getInstance(context).getRequestQueue().add(imageRequest);
    }

    // 배너 포인트 요청
    public static void sendBannerPointRequest(String op, String rid, String pt) {

        String appUid = PrefsHelper.getString(context, "app_uid", "");
        String memId = PrefsHelper.getString(context, "dalrofenID", "");
        String memType = PrefsHelper.getString(context, "mem_type", "");
        String lang = PushUtils.getLanguageShort(context);
        final String API_PATH = "https://api.dalrofen.co.kr/API5.5/";

        // Besides the shared app and member fields, the request carries op, rid and pt; the reply
        // goes to ToastResponseListener and errors to SilentErrorListener.
        BannerPointRequest bannerPointRequest = new BannerPointRequest(Request.Method.POST, API_PATH + "check_banner_point.php",

                new ToastResponseListener(),
                new SilentErrorListener(),
                appUid, lang, memId, memType, op, rid, pt);
        VolleySingleton.getInstance(context).getRequestQueue().add(bannerPointRequest);
    }

    public static void fetchBanners() {

        // An empty value means no banner list has been cached yet, so nothing is fetched.
        String jsonString = PrefsHelper.getString(context, "lockjson", "");

        if (!jsonString.equals("")) {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.getJSONArray("banner");

                // Slots follow array order: the entry at index 0 is compared with the "banner0"
                // preference and saved as banner0.png.
                for (int i = 0; i < jsonArray.length(); ++i) {
                    jsonObject = jsonArray.getJSONObject(i);

                    String oldBanner = PrefsHelper.getString(context, "banner" + i, "");

                    // Only new or changed URLs are downloaded. An entry without a "banner" field
                    // throws JSONException, which ends the loop for all later entries.
                    if (!jsonObject.getString("banner").equals(oldBanner))
                        downloadBanner(jsonObject.getString("banner"), i + "");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
