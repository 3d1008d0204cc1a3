package com.norvevex.app.bookmark.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * count pages of bookmark tiles; page i (zero-based) is a PagerFragment of that page, for the
 * current folder or, with a search text, for the search.
 */
public class PagerCustomAdapter extends FragmentStatePagerAdapter {

    private final int count;
    private final String search;

    public PagerCustomAdapter(FragmentManager fm, int count) {
        this(fm, count, null);
    }

    public PagerCustomAdapter(FragmentManager fm, int count, String search) {
        super(fm);
        this.count = count;
        this.search = search;
    }

    @Override
    public Fragment getItem(int position) {
        return PagerFragment.newInstance(position, search);
    }

    @Override
    public int getCount() {
        return count;
    }
}
