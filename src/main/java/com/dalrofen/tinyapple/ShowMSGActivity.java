/*
 * Shows a pushed message as a dialog over an otherwise empty activity, taking the text, image URL,
 * target URL, open type and check index from the launching intent.
 */
package com.dalrofen.tinyapple;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ShowMSGActivity extends AppCompatActivity {

	String openType, openUrl, pushCheckIndex;
	ConfirmDialog messageDialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent i = getIntent();
        String msg = i.getStringExtra("msg");
        String imgUrl = i.getStringExtra("imgUrl");
        openUrl = i.getStringExtra("openUrl");
		openType = i.getStringExtra("openType");
		pushCheckIndex = i.getStringExtra("pushCheckIdx");
        
        // openUrl must be present. An empty value gives a single OK button; otherwise 'check now'
        // and 'check later' buttons are shown.
        if(openUrl.equals("")){
        	messageDialog = new ConfirmDialog(this, getString(R.string.app_name), msg, imgUrl, Gravity.CENTER, getString(android.R.string.yes), dismissListener);
        }else{
        	messageDialog = new ConfirmDialog(this, getString(R.string.app_name), msg, imgUrl, Gravity.CENTER, getString(R.string.check_now), getString(R.string.check_later), checkNowListener, dismissListener);
        }
		messageDialog.show();
		
    }
	
	
	
	/**
	 * Field initialisers run before onCreate, so both listeners exist when the dialog is built.
	 */
	private View.OnClickListener checkNowListener = new MsgOpenClickListener(this);
	private View.OnClickListener dismissListener = new ShowMsgDismissListener(this);
	
}
