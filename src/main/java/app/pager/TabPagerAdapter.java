/*
 * Feeds a pager from two parallel collections indexed by page position: fragments come from items
 * and tab titles from titles.
 */
package app.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public List<BaseFragment> items;
    public String[] titles;

    public TabPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> items, String[] titles) {
        super(fm);
        this.items = items;
        this.titles = titles;
    }

    // Number of pages.
    @Override
    public int getCount() {
        return items.size();
    }

    // Title of the page at the given position.
    @Override
    public CharSequence getPageTitle(int position) {
        // The page count comes from items, so titles needs at least as many entries, or this
        // throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    // Page at the given position.
    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }
}
