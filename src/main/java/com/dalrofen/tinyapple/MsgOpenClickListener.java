/*
 * On click, opens MainActivity with the message's openurl, openType and pushCheckIdx extras. It
 * then dismisses the message dialog and finishes this activity, so the activity does not remain in
 * the back stack behind the main screen.
 */
package com.dalrofen.tinyapple;

import android.content.Intent;
import android.view.View;

class MsgOpenClickListener implements View.OnClickListener
{
    final ShowMSGActivity activity;

    MsgOpenClickListener(ShowMSGActivity showMsgActivity)
    {
        activity = showMsgActivity;
    }

    public void onClick(View view)
    {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("openurl", activity.openUrl);
        intent.putExtra("openType", activity.openType);
        intent.putExtra("pushCheckIdx", activity.pushCheckIndex);
        activity.startActivity(intent);
        activity.messageDialog.dismiss();
        activity.finish();
    }
}
