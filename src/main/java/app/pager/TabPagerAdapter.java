package app.pager;

import a.k.a.j;
import a.k.a.q;

import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages come from the list and titles from the array by the same position, so titles needs at
 * least one entry per item.
 */
public class TabPagerAdapter extends q {
    public List<BaseFragment> items;
    public String[] titles;

    public TabPagerAdapter(j fm, ArrayList<BaseFragment> items, String[] titles) {
        super(fm);
        // The caller's list is stored as is, so later changes to it affect the pager.
        this.items = items;
        this.titles = titles;
    }

    // Number of pages.
    @Override
    public int c() {
        return items.size();
    }

    // Title of the page at the given position.
    @Override
    public CharSequence d(int position) {
        return titles[position];
    }
}
