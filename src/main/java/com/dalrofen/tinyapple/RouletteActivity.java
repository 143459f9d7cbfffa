/*
 * Runs a six-slot prize wheel for a logged-in member. onCreate reads the "idx" and "code" extras
 * and calls checkLoginAndLoad, which offers login, closes when an extra is missing, or posts a
 * RouletteInitRequest. handleRewards passes a JSON reward list to loadRewards, which shuffles the
 * rewards onto the six labels, builds a pct-weighted list of slot numbers and plays a preview
 * spin. A user spin then lands on targetSlot, picked once from that list. awaitingLogin and the
 * static loginReturn carry the login outcome into onResume.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouletteActivity extends AppCompatActivity {
    Context context;
    Button spinButton;
    /**
     * Taken from intent extras; an empty value means the extra was missing, and checkLoginAndLoad
     * then closes the screen.
     */
    String code = "", idx = "";
    TextView pointText;
    ConfirmDialog dialog;
    private Random random;
    /**
     * End angle of the last spin in degrees; startAngle is that angle mod 360, so the next
     * animation starts where the wheel rests.
     */
    private int rotation = 0;
    private int startAngle = 0;
    /**
     * -1 until the first spin picks a slot from 1 to 6; every later spin reuses that slot.
     */
    private int targetSlot = -1;
    /**
     * Shuffled reward maps. Position i-1 is slot i, and "rn" keeps the 1-based server order.
     */
    private ArrayList<HashMap<String, Integer>> rewardList = new ArrayList<>();
    /**
     * Each slot number repeated pct times, so a random pick is weighted by pct. For example, pcts
     * 50,20,10,10,5,5 give 100 entries, and slot 1 wins half the time.
     */
    private ArrayList<Integer> slotPositions = new ArrayList<>();
    private RelativeLayout wheelLayout;
    private boolean awaitingLogin = false;
    public static boolean loginReturn;

    // entry points for the listener classes
    static void handleRewards(RouletteActivity activity, String response) {
        activity.loadRewards(response);
    }

    static void displayMessage(RouletteActivity activity, String msg, boolean dialog) {
        activity.showMessage(msg, dialog);
    }

    static void spinWheel(RouletteActivity activity, boolean userSpin) {
        activity.spin(userSpin);
    }

    void loadRewards(String response) {
        rewardList = new ArrayList<>();
        try {
            // A parse error is only logged and leaves whatever entries were read; the size check
            // below decides the outcome.
            JSONArray rewards = new JSONArray(response);
            for (int i = 0; i < rewards.length(); i++) {
                JSONObject reward = rewards.getJSONObject(i);
                HashMap<String, Integer> hashMap = new HashMap<>();
                hashMap.put("point", reward.getInt("point"));
                hashMap.put("pct", reward.getInt("pct"));
                hashMap.put("rn", i + 1);
                rewardList.add(hashMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The wheel has six slots: a shorter or unreadable list ends like a failed load.
        if (rewardList.size() < 6) {
            showMessage(getString(R.string.network_error), true);
            return;
        }
        // Shuffling puts the rewards on random slots; entries past the sixth are never shown.
        Collections.shuffle(rewardList);
        DecimalFormat formatter = new DecimalFormat("#,###");
        slotPositions = new ArrayList<>();
        for (int i=1; i<=6; i++){
            String targetId = "wheel_point" + i;
            // The labels are looked up by the names wheel_point1 to wheel_point6, so the layout
            // must define those ids.
            TextView target = findViewById(getResources().getIdentifier(targetId, "id", getPackageName()));
            // A pct of zero or less adds no entries, so that slot can never be picked.
            for (int j=0; j<rewardList.get(i-1).get("pct"); j++){
                slotPositions.add(i);
            }
            target.setText(Html.fromHtml("<big><b>" + formatter.format(rewardList.get(i-1).get("point")) + "</b></big><br><small>POINT</small>"));
        }
        // If every pct is zero the weighted list is empty, and nextInt(0) in spin would throw, so
        // an error is shown instead.
        if (slotPositions.size() > 0) {
            Collections.shuffle(slotPositions);
            spin(false);
        } else {
            showMessage(getString(R.string.network_error), true);
        }
    }

    void showMessage(String msg, boolean dialog) {
        if (dialog) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = new ConfirmDialog(context, getString(R.string.app_name), msg, "", Gravity.CENTER, getString(android.R.string.yes), new RetryClickListener(this));
            this.dialog.show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT ).show();
        }
    }

    private void spin(boolean userSpin) {
        int slotCount = slotPositions.size();
        // The preview spin already picks the target, so the user spin lands on that same slot.
        if (targetSlot == -1) {
            int rand = random.nextInt(slotCount);
            targetSlot = slotPositions.get(rand);
        }
        int targetSlotId = targetSlot;

        startAngle = rotation % 360;
        // A user spin ends at 3600 - (60k - 30); for slot 3 that is 3450, nine turns plus 210°. A
        // preview spin ends at 360, one turn from the resting angle.
        rotation = userSpin ? 3600 - (targetSlotId * 60 - 30) : 360 ;
        RotateAnimation rotateAnimation = new RotateAnimation(startAngle,rotation, RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(3600);
        // fillAfter keeps the wheel at the final angle; without it the wheel would snap back when
        // the animation ends.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        rotateAnimation.setAnimationListener(new RouletteAnimationListener(this, userSpin, targetSlotId));
        wheelLayout.startAnimation(rotateAnimation);
    }

    final void showPointInfo(final int rn) {
        // show the won points
        DecimalFormat formatter = new DecimalFormat("#,###");
        // rn is a slot number from 1 to 6 and indexes the shuffled list, e.g. rn 3 reads
        // rewardList[2].
        String point = formatter.format(rewardList.get(rn-1).get("point"));
        dialog = new ConfirmDialog(context, getString(R.string.app_name), String.format(getString(R.string.roulette_guide), point),
                Gravity.CENTER, getString(R.string.point_list), getString(R.string.close_window),
                new RouletteCloseListener(this), new RouletteCloseListener2(this));
        dialog.show();
    }

    final void requestSpin(int pn) {
        // get basic app info here
        String uid = PrefsHelper.getString(context, "app_uid", "");
        String memberId = PrefsHelper.getString(context, "dalrofenID", "");
        String langCode = PushUtils.getLanguageShort(context);
        String memType = PrefsHelper.getString(context, "mem_type", "1");
        // Converts the slot number into the server's 1-based order, e.g. slot 2 holding the
        // server's fourth reward sends 4.
        int pnVal = rewardList.get(pn-1).get("rn");
        RouletteRequest request = new RouletteRequest(this, Request.Method.POST, "https://api.appmaker.example/API5.5/app_roulette.php", new RouletteResultListener(this, pn),
                new RouletteErrorListener(this), uid, langCode, memberId, memType, pnVal);
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    private void checkLoginAndLoad() {
        // With no stored member id, a yes/no login prompt is shown instead of loading.
        if (PrefsHelper.getString(context, "dalrofenID", "").equals("")) {
            String title = getString(R.string.app_name);
            String msg = String.format(getString(R.string.login_guide), title);
            dialog = new ConfirmDialog(context, title, msg,
                    Gravity.CENTER, getString(android.R.string.yes), getString(android.R.string.no),
                    new RouletteDismissClickListener(this), new RouletteRetryListener(this));
            dialog.show();
        } else if (idx.equals("") || code.equals("")) { // if no query string
            closeRoulette();
        } else {
            requestRouletteInfo();
        }
    }

    final void closeRoulette() {
        finish();
        overridePendingTransition(R.anim.noani, R.anim.fade_out);
    }

    private void requestRouletteInfo() {
        // get basic app info here
        String uid = PrefsHelper.getString(context, "app_uid", "");
        String memberId = PrefsHelper.getString(context, "dalrofenID", "");
        String langCode = PushUtils.getLanguageShort(context);
        String memType = PrefsHelper.getString(context, "mem_type", "1");
        RouletteInitRequest request = new RouletteInitRequest(this, Request.Method.POST, "https://api.appmaker.example/API5.5/app_roulette.php", new RouletteResponseListener(this),
                new RouletteErrorListener(this), uid, langCode, memberId, memType);
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    final void openRewardList() {
        // The roulette screen is finished first, then the reward list opens in the API web view
        // screen with a top bar.
        closeRoulette();
        String rewardListLabel = getString(R.string.app_point_title);
        String rewardListUrl = "https://api.appmaker.example/API5.5/reward_list.php";
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("isApi", true);
        intent.putExtra("isTopbar", true);
        intent.putExtra("title", rewardListLabel);
        intent.putExtra("url", rewardListUrl);
        intent.putExtra("fromSettings", false);
        intent.putExtra("ani", "side");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }

    /**
     * Back presses are ignored; leaving goes through closeRoulette.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A fresh LayoutParams replaces the window attributes to dim what lies behind by 30%.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.3f;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.activity_roulette);
        context = this;
        random = new Random();
        pointText = findViewById(R.id.textView);
        wheelLayout = findViewById(R.id.roulette_wheel);
        spinButton = findViewById(R.id.btn_spin);
        spinButton.setOnClickListener(new SpinClickListener(this));
        // Disabled at start, because a spin before slotPositions is filled would call nextInt(0),
        // which throws.
        spinButton.setEnabled(false);
        // assign close button action
        ImageButton closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new CloseClickListener(this));
        // check query string
        Intent intent = getIntent();
        idx = intent.hasExtra("idx") ? intent.getStringExtra("idx") : "";
        code = intent.hasExtra("code") ? intent.getStringExtra("code") : "";
        checkLoginAndLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume after openLogin acts. If loginReturn was set, the check reruns; otherwise
        // the roulette closes. Both flags are cleared first.
        if(awaitingLogin) {
            awaitingLogin = false;
            if (loginReturn) {
                loginReturn = false;
                checkLoginAndLoad();
            } else {
                closeRoulette();
            }
        }
    }

    final void openLogin() {
        awaitingLogin = true;
        LoginActivity.pendingUrl = "roulette";
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("fromPopview", false);
        startActivity(intent);
    }
}
