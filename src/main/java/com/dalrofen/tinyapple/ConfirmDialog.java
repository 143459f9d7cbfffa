/*
 * A modal message dialog with a title, body text, an optional remote image and one or two buttons.
 * The constructors only store values. onCreate inflates the layout, finds the views, and then
 * applies the texts, image and listeners. Passing a null left listener turns it into a one-button
 * dialog. An empty imageUrl hides the icon and image and centres a bold title. The back key does
 * not go through the base dialog's key handling.
 */
package com.dalrofen.tinyapple;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class ConfirmDialog extends Dialog {

    private String title;
    private String content;

    /**
     * An empty string means no image. It is compared with equals, so it must not be null when
     * onCreate runs.
     */
    private String imageUrl;
    /**
     * A Gravity value applied to the body text only.
     */
    private int gravity;

    private Context context;

    private TextView titleView;
    private TextView contentView;
    private ImageView iconView;
    private NetworkImageView imageView;
    private Button rightButton;
    private Button leftButton;

    private String rightText;
    private String leftText;

    private View.OnClickListener rightListener;
    private View.OnClickListener leftListener;

    /**
     * Two-button dialog without an image: imageUrl is set to "" so setContentText takes the
     * no-image path.
     */
    public ConfirmDialog(Context context, String title, String content,
                         int gravity, String rightText, String leftText,
                         View.OnClickListener rightListener,
                         View.OnClickListener leftListener) {
        // A translucent full-window theme with no title bar. The dim level is set later in
        // onCreate.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.context = context;
        this.title = title;
        this.content = content;
        this.imageUrl = "";
        this.gravity = gravity;
        this.rightText = rightText;
        this.leftText = leftText;
        this.rightListener = rightListener;
        this.leftListener = leftListener;
    }

    /**
     * One-button dialog: leftText and leftListener stay null, so bindButtons hides the left button
     * and its divider.
     */
    public ConfirmDialog(Context context, String title, String content, String imageUrl,
                         int gravity, String rightText,
                         View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.context = context;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.gravity = gravity;
        this.rightText = rightText;
        this.rightListener = rightListener;
    }

    public ConfirmDialog(Context context, String title, String content, String imageUrl,
                         int gravity, String rightText, String leftText,
                         View.OnClickListener rightListener,
                         View.OnClickListener leftListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.context = context;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.gravity = gravity;
        this.rightText = rightText;
        this.leftText = leftText;
        this.rightListener = rightListener;
        this.leftListener = leftListener;
    }

    /**
     * These lookups return null until setContentView has run, so this must come after it in
     * onCreate.
     */
    private void initViews() {
        iconView = (ImageView)findViewById(R.id.tv_icon);
        this.titleView = (TextView)findViewById(R.id.tv_title);
        this.contentView = (TextView)findViewById(R.id.tv_content);
        imageView = (NetworkImageView)findViewById(R.id.tv_img);
        this.rightButton = (Button)findViewById(R.id.bt_right);
        this.leftButton = (Button)findViewById(R.id.bt_left);
    }

    /**
     * When both listeners are present, both buttons are wired. When only the right one is present,
     * the left button and the bt_split view are hidden. With a null right listener, no branch runs
     * and no button gets a listener.
     */
    private void bindButtons(View.OnClickListener rightListener,
                             View.OnClickListener leftListener) {
        if (rightListener != null && leftListener != null) {
            rightButton.setOnClickListener(rightListener);
            leftButton.setOnClickListener(leftListener);
        } else if (rightListener != null && leftListener == null) {
            rightButton.setOnClickListener(rightListener);
            leftButton.setVisibility(View.GONE);
            findViewById(R.id.bt_split).setVisibility(View.GONE);
        }
    }


    private void setContentText(String content) {
        this.contentView.setText(content);
        this.contentView.setGravity(gravity);

        // No image: both image views are hidden and the title is centred and bolded. Otherwise the
        // icon is shown and the image URL is loaded through the shared Volley ImageLoader.
        if (imageUrl.equals("")) {
            iconView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            this.titleView.setGravity(Gravity.CENTER);
            this.titleView.setTypeface(this.titleView.getTypeface(), Typeface.BOLD);
        } else {
            iconView.setVisibility(View.VISIBLE);
            imageView.setImageUrl(imageUrl, VolleySingleton.getInstance(context).getImageLoader());
        }
    }

    /**
     * Also sets both button labels, so it needs the buttons from initViews. A null leftText is
     * passed straight to setText.
     */
    private void setTitleText(String title) {
        this.titleView.setText(title);
        this.rightButton.setText(rightText);
        this.leftButton.setText(leftText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The new LayoutParams replace the window's attributes, keeping only the dim-behind flag
        // and amount set here.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = lp.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.3f;  // 뒷배경 어둡기
        getWindow().setAttributes(lp);

        // The order matters: the layout first, then view lookup, then the setters that use those
        // views, and the listeners last.
        setContentView(R.layout.custom_dialog);
        initViews();
        setTitleText(title);
        setContentText(content);
        bindButtons(rightListener, leftListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling the base method skips the dialog's own back handling, so
        // the back key does not cancel it. Other keys use the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
