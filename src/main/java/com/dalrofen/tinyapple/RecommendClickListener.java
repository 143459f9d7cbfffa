/*
 * Opens the tapped recommend icon's URL, taken from the view tag, with a recommend referer, then
 * has the main activity recheck its recommend point.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class RecommendClickListener implements View.OnClickListener {
    final RecommendTabFragment fragment;

    RecommendClickListener(RecommendTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final MainActivity main = (MainActivity) MainActivity.appContext;
        main.loadWebUrl("" + view.getTag(), "https://api.appservice.example/actiontab-recom");
        main.checkRecomPoint();
    }
}
