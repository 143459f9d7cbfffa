/*
 * Supplies exactly two fragment pages: a recommend tab at 0 and a favorites tab at 1.
 * instantiateItem records whichever fragment the pager actually shows, including one the
 * FragmentManager restored. getFragment lets other code reach that live instance.
 */
package com.dalrofen.tinyapple;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private int pageCount = 2;
    /**
     * Filled only by instantiateItem, so getFragment returns null for a page the pager has not yet
     * created. Positions 2 and above would throw.
     */
    private final Fragment[] pages = new Fragment[2];

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A recorded fragment is returned again. Otherwise a new one is made, which the base
        // adapter then records through instantiateItem.
        if (position < pages.length && pages[position] != null) return pages[position];
        switch (position) {
            case 0:
                return new RecommendTabFragment();
            case 1:
                return new FavoriteFragment();
            default:
                return null;
        }
    }

    // keeps the fragment the pager shows at this position (also one the fragment manager restored)
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        return fragment;
    }

    public Fragment getFragment(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
