/*
 * Serves a fixed set of fragments to a ViewPager, taking each page title from a parallel array at
 * the same index. The page count comes from fragments alone, so titles needs at least as many
 * entries.
 */
package raltalix.videobar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;
    private final String[] titles;

    public TabPagerAdapter(final FragmentManager fm, final Fragment[] fragments, final String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(final int position) {
        return fragments[position];
    }
}
