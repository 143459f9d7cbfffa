package com.dalrofen.tinyapple;

class LoginErrorListener3 implements c.a.b.s.a_2 {
    final LoginActivity loginActivity;

    LoginErrorListener3(final LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void a(final c.a.b.x error) {
        // A failed login request only hides the progress dialog; the login screen stays open.
        if (loginActivity.progressDialog.isShowing()) {
            loginActivity.progressDialog.dismiss();
        }
    }
}
