package com.dalrofen.tinyapple;

import android.widget.Toast;

class LoginErrorListener2 implements c.a.b.s.a_2 {
    final LoginActivity activity;

    LoginErrorListener2(LoginActivity activity) {
        this.activity = activity;
    }

    @Override //network error
    public void a(c.a.b.x error) {
        Toast.makeText(LoginActivity.appContext, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }
}
