/*
 * Supplies a pager with a fixed list of fragments and their tab titles, both given by the caller
 * at construction. The title list may be shorter than the fragment list or null. Tabs without a
 * title get an empty string.
 */
package com.norvador.whatsmock.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be inside the fragment list. getCount limits the pager to that range.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try {
            // A missing title list or an out-of-range position falls through to the empty string.
            if (titles != null && position < titles.size()) {
                return titles.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
