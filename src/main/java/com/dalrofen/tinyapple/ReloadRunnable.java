/*
 * Runs for WebviewReloadRunnable2. It repositions the bottom menu and, when the expander is open
 * and not in landscape mode, shows it again with an empty argument.
 */
package com.dalrofen.tinyapple;

class ReloadRunnable implements Runnable {
    final WebviewReloadRunnable2 owner;
    ReloadRunnable(WebviewReloadRunnable2 owner){
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.activity.webView.updateBottomMenuPosition();
        if (owner.activity.webView.expanderOpen && !owner.activity.webView.landscapeMode) {
            owner.activity.webView.showExpander("");
        }
    }
};
