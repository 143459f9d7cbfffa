/*
 * Handles the action tab's toolbar button according to its tag. "reload" reloads the recommend tab
 * in pager slot 0. "remove" and "removeCancel" re-render the favorites tab in slot 1 in or out of
 * delete mode, then flip the tag and icon. The tag therefore holds the state between clicks, and
 * whiteIcons picks the white icon set.
 */
package com.dalrofen.tinyapple;

import android.view.View;
import android.widget.ImageButton;

class RemoveToggleListener implements View.OnClickListener {
    final DalrofenWebView webView;
    final ImageButton toggleButton;
    final Boolean whiteIcons;

    RemoveToggleListener(DalrofenWebView view, ImageButton imageButton, Boolean whiteIcons) {
        this.webView = view;
        this.toggleButton = imageButton;
        this.whiteIcons = whiteIcons;
    }

    @Override
    public void onClick(View v) {
        // Any other tag does nothing, and a view with no tag throws here.
        String tag = v.getTag().toString();
        if (tag.equals("reload")) {
            // The casts require slot 0 to hold RecommendTabFragment and slot 1 to hold
            // FavoriteFragment.
            final RecommendTabFragment tabFragment = (RecommendTabFragment) this.webView.mainPagerAdapter.getFragment(0);
            tabFragment.reload();
            return;
        } else if (tag.equals("remove")) {
            final FavoriteFragment tabFragment = (FavoriteFragment) this.webView.mainPagerAdapter.getFragment(1);
            tabFragment.renderFavorites("remove");
            // The tag is read from the clicked view but written to toggleButton, so they must be
            // the same button for the state to alternate: remove, then removeCancel, then remove.
            this.toggleButton.setTag("removeCancel");
            if (this.whiteIcons) {
                this.toggleButton.setImageResource(R.drawable.icon_actiontab_remove_cancel_w);
            } else {
                this.toggleButton.setImageResource(R.drawable.icon_actiontab_remove_cancel);
            }
        } else if (tag.equals("removeCancel")) {
            final FavoriteFragment tabFragment = (FavoriteFragment) this.webView.mainPagerAdapter.getFragment(1);
            tabFragment.renderFavorites("");
            this.toggleButton.setTag("remove");
            if (this.whiteIcons) {
                this.toggleButton.setImageResource(R.drawable.icon_actiontab_remove_w);
            } else {
                this.toggleButton.setImageResource(R.drawable.icon_actiontab_remove);
            }
        }
    }
}
