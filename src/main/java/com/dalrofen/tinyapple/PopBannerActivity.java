package com.dalrofen.tinyapple;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.NetworkImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Popup banner showing a static or GIF image, with close, "not today" and link actions.
 */
public class PopBannerActivity extends AppCompatActivity {
  private Context context;
  private NetworkImageView bannerImage;
  private GifImageView gifImage;
  private String openUrl = "";
  String apiUrl = "";

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // Used with dimAmount to darken the screen behind the banner.
    params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    params.dimAmount = 0.3F;
    getWindow().setAttributes(params);
    getWindow().setWindowAnimations(android.R.style.Animation_Toast);
    setContentView(R.layout.activity_popbanner);
    this.context = this;
    Intent intent = getIntent();
    String openIdx = intent.getStringExtra("openidx");
    this.openUrl = intent.getStringExtra("openurl");
    String imgUrl = intent.getStringExtra("imgurl");
    this.apiUrl = intent.getStringExtra("apiurl");

    try {
        // If decoding fails the raw URL is kept; a missing "imgurl" extra leaves it null and the
        // contains check below throws.
        imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
    } catch (Exception e) {
    }

    this.bannerImage = (NetworkImageView)findViewById(R.id.pop_banner);
    this.gifImage = (GifImageView)findViewById(R.id.pop_banner_gif);

    // A URL containing ".gif" is shown in the GIF view.
    if (imgUrl.contains(".gif")) {
        this.gifImage.setVisibility(View.VISIBLE);
        this.bannerImage.setVisibility(View.GONE);
    } else {
        this.gifImage.setVisibility(View.GONE);
        this.bannerImage.setVisibility(View.VISIBLE);
    }
    
    ((Button)findViewById(R.id.closeTodayBtn)).setOnClickListener(new PopBannerCloseClickListener(this));
    
    Button closeButton = (Button)findViewById(R.id.closePopBtn);
    closeButton.setOnClickListener(new PopBannerFinishClickListener(this));
    
    // The finish-popup variant relabels close as quit and uses its own "not today" key.
    if (this.apiUrl.contains("/API5.5/app_finish_popup.php")) {
        closeButton.setText(getString(R.string.quit));
    }

    this.bannerImage.setOnClickListener(new PopBannerLinkClickListener(this, openIdx));
    this.gifImage.setOnClickListener(new PopBannerClickListener(this, openIdx));

    if (imgUrl.contains(".gif")) {
        this.gifImage.setImageResource(R.drawable.pop_default);
        new PopBannerActivity.GifLoadTask().execute(new String[]{imgUrl});
    } else {
      loadBanner(imgUrl);
    }
  }

  private void handleScheme(String str) {
    String url;
    if (str.equals("dalrofen://shopNews"))
    {
        url = "https://api.appservice.example/API5.5/news_feed.php";
    }
    else if (str.equals("dalrofen://shopPush"))
    {
        url = "https://api.appservice.example/API5.5/push_feed.php";
    }
    else if (str.equals("dalrofen://shopCoupon"))
    {
        url = "https://api.appservice.example/API5.5/app_coupon.php";
    }
    else if (str.equals("dalrofen://showSettings"))
    {
        ((MainActivity)MainActivity.appContext).handleJsUrl(str);
        return;
    }
    else if (str.startsWith("dalrofen://window"))
    {
        str = str.replaceFirst("dalrofen:\\/\\/window\\?","");
        if (!str.equals("")) openWebView(str, false);
        return;
    }
    else if (!str.startsWith("dalrofen://safari")) return;
    else {
        str = str.replaceFirst("dalrofen:\\/\\/safari\\?","");
        if (!str.equals("")) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
        return;
    }
    openWebView(url, true);
  }
  
  private void openWebView(String str, boolean isTopbar) {
    // These API pages are flagged so the web view treats them as API content.
    boolean isApi = (str.contains("/API5.5/news_feed.php") || str.contains("/API5.5/app_coupon.php") ||
                str.contains("/API5.5/reward_list.php") || str.contains("/API5.5/app_retarget_cart.php"));
    Intent intent = new Intent(this.context,WebviewActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    intent.putExtra("isApi", isApi);
    intent.putExtra("isTopbar", isTopbar);
    intent.putExtra("title", "");
    intent.putExtra("url", str);
    intent.putExtra("fromSettings", false);
    intent.putExtra("ani", "side");
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
  }

  /**
   * Back press is ignored, so the banner closes only through its buttons.
   */
  @Override
  public void onBackPressed() {
  }

  final void closeBanner()
  {
    finish();
    overridePendingTransition(R.anim.noani, R.anim.fade_out);
  }

  final void openTargetAndClose()
  {
    if (this.openUrl.startsWith("dalrofen://")) {
        handleScheme(this.openUrl);
    } else ((MainActivity)MainActivity.appContext).handleJsUrl(this.openUrl);

    closeBanner();
  }

  /**
   * Finishes this task's whole activity stack.
   */
  final void closeAllScreens()
  {
    finishAffinity();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  final void saveNotToday()
  {
    String whichKey = "notToday";
    // The finish popup is tracked separately so dismissing one does not hide the other.
    if (this.apiUrl.contains("/API5.5/app_finish_popup.php")) {
        whichKey = "notToday_rp";
    }

    PrefsHelper.putString(context, whichKey, PushUtils.getTodayDate());
  }

  final void forwardToMain(String openIdx) {
    ((MainActivity)MainActivity.appContext).sendPopupLog(openIdx, this.apiUrl);
    openTargetAndClose();
  }

  private void loadBanner(String imgUrl) {
    this.bannerImage.setDefaultImageResId(R.drawable.pop_default);
    try {
        this.bannerImage.setImageUrl(imgUrl, VolleySingleton.getInstance(this.context).getImageLoader());
    } catch (Exception e) {
        Toast.makeText(this.context, getString(R.string.network_error),Toast.LENGTH_LONG).show();
    }
  }

  private class GifLoadTask extends AsyncTask<String, Void, Void>
  {
    private GifLoadTask() {
    }

    @Override
    protected Void doInBackground(String[] urls) {
        try {
            InputStream inputStream = new URL(urls[0]).openStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1)
                  outputStream.write(buffer, 0, len);
                // The bytes are set from the background thread; partial reads caught by the
                // exception leave the placeholder image.
                PopBannerActivity.this.gifImage.setBytes(outputStream.toByteArray());
                PopBannerActivity.this.gifImage.startAnimation();
            }
            catch (Exception e) {
            } finally {
                outputStream.close();
                inputStream.close();
            }
        }
        catch (Exception e) {
        }
        return null;
    }
  }
}
