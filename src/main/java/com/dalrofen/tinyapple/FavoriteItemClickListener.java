/*
 * Opens the tapped favorite's link, taken from the view tag, in the main web view with a
 * favorite-tab referer.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class FavoriteItemClickListener implements View.OnClickListener {
    final FavoriteFragment fragment;

    FavoriteItemClickListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final MainActivity main = (MainActivity) MainActivity.appContext;
        main.loadWebUrl("" + view.getTag(), "https://api.appservice.example/actiontab-favorite");
    }
}
