/*
 * Serves a given list of fragments to a view pager by position; the list is kept by reference, so
 * changes to it show up in getItem and getCount.
 */
package videodownload.player.free.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pager adapter over a fixed list of fragments. */
public class PageAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public PageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
