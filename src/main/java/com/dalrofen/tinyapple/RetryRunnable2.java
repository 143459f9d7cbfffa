package com.dalrofen.tinyapple;

class RetryRunnable2 implements Runnable {

    final DalrofenPageFinishedClient owner;

    RetryRunnable2(DalrofenPageFinishedClient owner) {
        this.owner = owner;
    }

    /**
     * Casts the static appContext to MainActivity; a ClassCastException follows if it holds
     * another context.
     */
    @Override
    public void run() {
        ((MainActivity)MainActivity.appContext).loginShop();
    }
}
