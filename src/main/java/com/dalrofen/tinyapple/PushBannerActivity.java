/*
 * Shows a reminder or retarget banner built from intent extras, animates it in on resume, and
 * counts how often it has appeared. onCreate fills in the title, message, optional image and
 * colours. It wires a tap on the body to PushBannerClickListener and a tap on the surrounding
 * window to PushBannerCloseListener, then hides the body for onResume to reveal. The
 * "push_reminder_count" preference carries the count between launches. When it passes two, or
 * "ps_reminder" is off, the banner stops PushBannerService, cancels notification 8 and resets the
 * count. The count's parity chooses between a slide and a pulse animation.
 */
package com.dalrofen.tinyapple;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.regex.Pattern;

public class PushBannerActivity extends Activity {

    /**
     * This activity itself, set in onCreate; used for preferences and for stopping the service.
     */
    private Context context;
    RelativeLayout bannerBody;
    /**
     * Show count read and incremented in onCreate, e.g. a stored 1 becomes 2; onResume chooses the
     * animation from its parity.
     */
    private int reminderCount;

    final void closeBanner() {
        finish();
        overridePendingTransition(R.anim.noani, R.anim.slide_out_left);
    }

    /**
     * Any exception is caught and ignored, so a failure here cannot break onCreate. If stopService
     * throws, the notification is not cancelled.
     */
    final void stopBannerService(int notId) {
        try{
            stopService(new Intent(context, PushBannerService.class));
            PushUtils.cancelNotification(context, notId);
        } catch(Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        closeBanner();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_banner);
        context = this;
        Intent intent = getIntent();
        String msg = intent.getStringExtra("msg");
        String openUrl = intent.getStringExtra("openurl");
        String imgUrl = intent.getStringExtra("imgurl");
        String openType = intent.getStringExtra("openType");
        String textColor = intent.getStringExtra("textColor");
        String pushCheckIdx = intent.getStringExtra("pushCheckIdx");
        // openType must be non-null; "retarget" picks the retarget title and any other value picks
        // the reminder title.
        String title = getString(openType.equals("retarget") ? R.string.settings_menu_retarget : R.string.settings_menu_reminder);
        TextView caption = findViewById(R.id.title);
        caption.setText(title);
        TextView message = findViewById(R.id.msg);
        message.setText(msg);
        NetworkImageView img = findViewById(R.id.img);
        // An empty imgUrl hides the image view; otherwise the image is loaded through the shared
        // Volley ImageLoader.
        if (imgUrl.equals("")) {
            img.setVisibility(View.GONE);
        } else {
            img.setImageUrl(imgUrl, VolleySingleton.getInstance(this).getImageLoader());
        }
        RelativeLayout bannerWindow = findViewById(R.id.banner_window);
        bannerBody = findViewById(R.id.banner_body);
        // textColor holds two hex colours without '#', separated by '|'. The first colours both
        // texts and the second the body background, e.g. "ffffff|000000" gives white text on
        // black. Pattern.quote is needed because a bare '|' is regex alternation.
        if (!textColor.equals("")) {
            String [] colors = textColor.split(Pattern.quote("|"));
            caption.setTextColor(Color.parseColor("#" + colors[0]));
            message.setTextColor(Color.parseColor("#" + colors[0]));
            bannerBody.setBackgroundColor(Color.parseColor("#" + colors[1]));
        }
        bannerBody.setOnClickListener(new PushBannerClickListener(this, openUrl, openType, pushCheckIdx));
        // Kept hidden until onResume makes it visible and starts the animation.
        bannerBody.setVisibility(View.GONE);
        bannerWindow.setOnClickListener(new PushBannerCloseListener(this));
        boolean popReminder = PrefsHelper.getBoolean(context, "ps_reminder", true);
        // The default of 1 means the first launch stores 2. The next launch computes 3, which
        // exceeds 2, so it stops the service and removes the key, and the cycle restarts.
        reminderCount = PrefsHelper.getInt(context, "push_reminder_count", 1);
        reminderCount++;
        if (!popReminder || 2 < reminderCount) {
            stopBannerService(8);
            PrefsHelper.remove(context, "push_reminder_count");
        } else {
            PrefsHelper.putInt(context, "push_reminder_count", reminderCount);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // start banner animation
        bannerBody.setVisibility(View.VISIBLE);
        try {
            // An even count (the first showing, 2) slides; an odd count (3) pulses.
            if (reminderCount % 2 == 0) {
                // slide animation
                float originalPos = bannerBody.getTranslationY();
                // The first animator lifts the body 65dp above its current offset and the second
                // returns it, each in 500 ms, with a bounce interpolator on the set.
                // BannerSlideListener receives the original offset.
                float bannerUp = originalPos - PushUtils.dpToPx(context, 65);
                ObjectAnimator slideDown = ObjectAnimator.ofFloat(bannerBody, "translationY", bannerUp).setDuration(500);
                ObjectAnimator slideUp = ObjectAnimator.ofFloat(bannerBody, "translationY", originalPos).setDuration(500);
                AnimatorSet bouncer = new AnimatorSet();
                bouncer.playSequentially(slideDown, slideUp);
                bouncer.setInterpolator(new BounceInterpolator());
                bouncer.addListener(new BannerSlideListener(this, originalPos));
                bouncer.start();
            } else {
                // pulse animation
                ObjectAnimator animator = ObjectAnimator.ofFloat(bannerBody, "scaleX", 1.0f);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(bannerBody, "scaleY", 1.0f);
                animator.setDuration(300);
                animator2.setDuration(300);
                animator2.setInterpolator(new BounceInterpolator());

                ObjectAnimator shrinkX = ObjectAnimator.ofFloat(bannerBody, "scaleX", 0.5f);
                ObjectAnimator shrinkY = ObjectAnimator.ofFloat(bannerBody, "scaleY", 0.5f);
                shrinkX.setDuration(300);
                shrinkY.setDuration(300);

                AnimatorSet bouncer = new AnimatorSet();
                bouncer.playSequentially(shrinkX, animator, shrinkY, animator2);
                bouncer.start();
            }
        } catch (Exception e) {
        }
    }
}
