package com.dalrofen.tinyapple;

class WebErrorListener implements c.a.b.s.a_2 {
    final DalrofenWebView webView;

    WebErrorListener(final DalrofenWebView webView) {
        this.webView = webView;
    }

    /**
     * Errors are ignored with no feedback.
     */
    @Override
    public void a(c.a.b.x error) {
    }
}
