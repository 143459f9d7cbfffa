/*
 * Keeps the two tab buttons and the action button in step with the pager page. Page 0 marks the
 * action button "reload" with a refresh icon, and page 1 marks it "remove" with a remove icon. The
 * drawables are the dark or light set chosen by darkTheme. The action button's tag holds this mode
 * for other code. Leaving the "removeCancel" mode for page 0 tells the favorites fragment to
 * re-render.
 */
package com.dalrofen.tinyapple;

import android.widget.Button;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final Button firstTabButton;
    final Button secondTabButton;
    final ImageButton refreshButton;
    final DalrofenWebView webView;
    /**
     * Unboxed on every selection, so it must not be null.
     */
    final Boolean darkTheme;

    TabPageChangeListener(DalrofenWebView webView,ImageButton refreshButton, Boolean darkTheme, Button firstTabButton, Button secondTabButton) {
        this.webView = webView;
        this.refreshButton = refreshButton;
        this.darkTheme = darkTheme;
        this.firstTabButton = firstTabButton;
        this.secondTabButton = secondTabButton;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only positions 0 and 1 are handled, matching the two-page adapter. Any other position
        // changes nothing.
        if(position == 0) {
            // The old tag is read before it is overwritten, because the "removeCancel" check below
            // needs the mode being left. The button must already have a tag, or
            // getTag().toString() throws.
            String previousTag = refreshButton.getTag().toString();
            refreshButton.setTag("reload");
            // Selected and unselected tabs swap filled and outline backgrounds. The action button
            // always keeps the outline style.
            if(darkTheme) {
                firstTabButton.setBackgroundResource(R.drawable.round_tab_button_w);
                secondTabButton.setBackgroundResource(R.drawable.round_tab_button_line_w);
                refreshButton.setImageResource(R.drawable.icon_actiontab_refresh_w);
                refreshButton.setBackgroundResource(R.drawable.round_tab_button_line_w);
            } else {
                firstTabButton.setBackgroundResource(R.drawable.round_tab_button);
                secondTabButton.setBackgroundResource(R.drawable.round_tab_button_line);
                refreshButton.setImageResource(R.drawable.icon_actiontab_refresh);
                refreshButton.setBackgroundResource(R.drawable.round_tab_button_line);
            }

            // Coming back to page 0 while in "removeCancel" mode re-renders the favorites page
            // with "removecancel". This relies on page 1 having been created, since getFragment
            // returns null otherwise.
            if(previousTag.equals("removeCancel")) {
                FavoriteFragment favoriteFragment = (FavoriteFragment)webView.mainPagerAdapter.getFragment(1);
                favoriteFragment.renderFavorites("removecancel");
            }
        } else if(position == 1) {
            // No re-render happens here. The "remove" tag records that the action button now acts
            // on favorites.
            refreshButton.setTag("remove");
            if(darkTheme) {
                firstTabButton.setBackgroundResource(R.drawable.round_tab_button_line_w);
                secondTabButton.setBackgroundResource(R.drawable.round_tab_button_w);
                refreshButton.setImageResource(R.drawable.icon_actiontab_remove_w);
                refreshButton.setBackgroundResource(R.drawable.round_tab_button_line_w);
            } else {
                firstTabButton.setBackgroundResource(R.drawable.round_tab_button_line);
                secondTabButton.setBackgroundResource(R.drawable.round_tab_button);
                refreshButton.setImageResource(R.drawable.icon_actiontab_remove);
                refreshButton.setBackgroundResource(R.drawable.round_tab_button_line);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
