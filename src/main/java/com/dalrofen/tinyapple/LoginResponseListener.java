/*
 * Processes the login server's reply for the web view. It closes the progress dialog and reads the
 * first element of the result array. When code is 1 it saves the id, point balance and SNS login
 * URL, and it shows any non-empty msg, as a popup when msg_pop is 1.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseListener
    implements Response.Listener<String>
{

    final DalrofenWebView webView;
    final String dalrofenId;

    LoginResponseListener(DalrofenWebView byappswebview, String id)
    {
        super();
        webView = byappswebview;
        dalrofenId = id;
    }

    public void onResponse(String response)
    {
        JSONObject jsonobject;
        if (webView.progressDialog.isShowing())
        {
            webView.progressDialog.dismiss();
        }
        try
        {
            jsonobject = new JSONObject(response);
            // The expected shape is {result:[{code, app_point, msg, ...}]}. Only element 0 is
            // used, and any missing required key throws JSONException, which ends processing at
            // the catch.
            jsonobject = jsonobject.getJSONArray("result").getJSONObject(0);
            if (jsonobject.getString("code").equals("1"))
            {
                PrefsHelper.putString(webView.activity.getApplicationContext(), "dalrofenID", dalrofenId);
                // app_point arrives as text and is stored as an int, so the text 120 becomes the
                // int 120.
                PrefsHelper.putInt(webView.activity.getApplicationContext(), "apppoint", Integer.valueOf(Integer.parseInt(jsonobject.getString("app_point"))));
                String snsLoginUrl;
                if (jsonobject.has("sns_login_url"))
                {
                    snsLoginUrl = jsonobject.getString("sns_login_url");
                } else
                {
                    snsLoginUrl = "";
                }
                PrefsHelper.putString(webView.activity.getApplicationContext(), "sns_login_url", snsLoginUrl);
            }
            boolean isPopup;
            // The message check runs whatever the code was, so a failed login can still show msg.
            if (!jsonobject.getString("msg").equals(""))
            {
                if (jsonobject.has("msg_pop") && jsonobject.getString("msg_pop").equals("1"))
                {
                    isPopup = true;
                } else
                {
                    isPopup = false;
                }
                webView.showMessage(jsonobject.getString("msg"), isPopup);
            }
            return;
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
    }
}
