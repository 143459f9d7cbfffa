package com.dalrofen.tinyapple;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Dimmed, non-dismissable notice; it closes only through the confirm path.
 */
public class NoticeActivity extends AppCompatActivity {
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.3f;

        getWindow().setAttributes(params);

        getWindow().setWindowAnimations(android.R.style.Animation_Toast);

        setContentView(R.layout.activity_notice);

        context = NoticeActivity.this;
        
        TextView line3 = (TextView) findViewById(R.id.notice_line3);
        line3.setText(String.format(getString(R.string.notice_line_sub3), getString(R.string.app_name)));
        
        Button confirmBtn = (Button) findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new ConfirmClickListener(this));
    }
    
    /**
     * Stores today's date under "notice_confirm" so the notice can be suppressed for the rest of
     * the day.
     */
    final void confirmAndClose() {
        String today = PushUtils.getTodayDate();
        PrefsHelper.putString(context, "notice_confirm", today);
        finish();
        overridePendingTransition(R.anim.noani, R.anim.fade_out);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The notice closes whatever the permission result is.
            case 2020:
                confirmAndClose();
                break;
        }
    }

    /**
     * Back press is swallowed so the notice cannot be skipped without confirming.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
