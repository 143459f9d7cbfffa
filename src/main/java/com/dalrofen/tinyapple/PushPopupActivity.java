/*
 * A full-screen popup that can wake the screen and appear over the lock screen to show a push
 * message from intent extras. It has an optional image and two buttons: the right one opens the
 * message target through PushPopupClickListener, and the left one closes through
 * PushPopupCloseListener. The closePending flag lets the popup survive one pause and close on the
 * next.
 */
package com.dalrofen.tinyapple;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.NetworkImageView;

public class PushPopupActivity extends AppCompatActivity {

    /**
     * False until the first onPause arms it; closePopup resets it.
     */
    private boolean closePending = false;

    final void closePopup() {
        closePending = false;
        finish();
        overridePendingTransition(R.anim.noani, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        closePopup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window show while locked, turn the screen on and dismiss the
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.activity_pushpopup);
        Intent intent = getIntent();
        String msg = intent.getStringExtra("msg");
        String openUrl = intent.getStringExtra("openurl");
        String imgUrl = intent.getStringExtra("imgurl");
        String openType = intent.getStringExtra("openType");
        String pushCheckIdx = intent.getStringExtra("pushCheckIdx");
        // With a 30px inset on every side, RoundRectShape draws a 30px-wide frame with 5px corners
        // and leaves the inner area unpainted.
        int radius = 5;
        ImageView iconBg = findViewById(R.id.icon);
        float[] outerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        RectF inset = new RectF(30, 30, 30, 30);
        float[] innerR = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(outerR, inset, innerR));
        shape.getPaint().setColor(getResources().getColor(R.color.bg_darkblack));
        shape.getPaint().setAntiAlias(true);
        iconBg.setBackground(shape);
        TextView message = findViewById(R.id.msg);
        message.setText(msg);
        NetworkImageView img = findViewById(R.id.img);
        // An empty imgUrl hides the image; otherwise it is loaded through the shared Volley
        // ImageLoader.
        if (imgUrl.equals("")) {
            img.setVisibility(View.GONE);
        } else {
            img.setImageUrl(imgUrl, VolleySingleton.getInstance(this).getImageLoader());
        }
        Button openButton = findViewById(R.id.bt_right);
        Button closeButton = findViewById(R.id.bt_left);
        openButton.setOnClickListener(new PushPopupClickListener(this, openUrl, openType, pushCheckIdx));
        closeButton.setOnClickListener(new PushPopupCloseListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // For example: create, then the first pause arms the flag, then resume, then the second
        // pause closes the popup.
        if(closePending) {
            closePopup();
        } else {
            closePending = true;
        }
    }
}
