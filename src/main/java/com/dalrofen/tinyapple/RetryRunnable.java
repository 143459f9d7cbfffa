package com.dalrofen.tinyapple;

class RetryRunnable implements Runnable {
    final MainRefreshTask owner;

    RetryRunnable(MainRefreshTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.webView.updateBottomMenuPosition();

        // The expander is reshown only if it was open and the keyboard is hidden.
        if (owner.activity.webView.expanderOpen && !owner.activity.webView.landscapeMode) {
            owner.activity.webView.showExpander("");
        }
    }
}
