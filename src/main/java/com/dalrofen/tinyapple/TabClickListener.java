/*
 * A click handler that removes a favorite. The clicked view's tag, as a string, names the item
 * passed to FavoriteFragment.removeFavoriteItem, so each such view must carry a tag.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final FavoriteFragment fragment;

    TabClickListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String tagString = v.getTag().toString();
        FavoriteFragment.removeFavoriteItem(fragment, tagString);
    }
}
