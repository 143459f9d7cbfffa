package com.dalrofen.tinyapple;

/**
 * Runnable that asks the main activity's web view for the page's shop number; the answer comes
 * back as a navigation, not as a return value.
 */
class Cafe24ShopNumChecker implements Runnable {

    final MainActivity activity;

    Cafe24ShopNumChecker(MainActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        // Hands the Cafe24 shop number, if the page defines one, back to the app through its URL scheme
        activity.webView.evaluateJavascript("if(typeof EC_SDE_SHOP_NUM !== 'undefined'){self.location.href='examplebuilder://cafe24ECNUM?'+EC_SDE_SHOP_NUM;}", null);
    }
}
