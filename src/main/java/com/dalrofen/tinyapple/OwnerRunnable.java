package com.dalrofen.tinyapple;

class OwnerRunnable implements Runnable {

    final PeriodicRefreshTask owner;

    OwnerRunnable(PeriodicRefreshTask owner) {
        this.owner = owner;
    }

    /**
     * Calls updateProgress on the web view of the owning PeriodicRefreshTask.
     */
    @Override
    public void run() {
        owner.webView.updateProgress();
    }
}
