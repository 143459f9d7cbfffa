package com.dalrofen.tinyapple;

class WebViewErrorListener2 implements c.a.b.s.a_2 { //error : 오류처리
    final DalrofenWebView webView;

    WebViewErrorListener2(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void a(c.a.b.x error) {
    }
}
