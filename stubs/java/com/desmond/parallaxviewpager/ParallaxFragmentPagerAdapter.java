// Stand-in for the parallaxviewpager library (com.desmond), which no registry serves: a fragment
// pager adapter with a fixed number of pages that keeps the fragment of each live position, so
// the activity can align a page's scroll when the pages switch.
package com.desmond.parallaxviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class ParallaxFragmentPagerAdapter extends FragmentPagerAdapter {
    private final int numFragments;
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    public ParallaxFragmentPagerAdapter(FragmentManager fm, int numFragments) {
        super(fm);
        this.numFragments = numFragments;
    }

    @Override
    public int getCount() {
        return numFragments;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        fragments.put(position, (Fragment) item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
