// Stand-in for the parallaxviewpager library (com.desmond), which no registry serves: an activity
// with a header above a ViewPager of scrolling pages. The subclass binds mViewPager and mHeader,
// sets the sizes in initValues(), builds the adapter in setupAdapter() and moves the header in
// scrollHeader(). The pages report their scroll here, and the shown page's scroll is passed to
// scrollHeader(). The ViewPager has one listener slot, so all page-change work is in the listener
// from getViewPagerChangeListener(): a page coming into view has its scroll aligned to the header.
package com.desmond.parallaxviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class ParallaxViewPagerBaseActivity extends FragmentActivity {
    protected View mHeader;
    protected ViewPager mViewPager;
    protected ParallaxFragmentPagerAdapter mAdapter;
    protected int mNumFragments;
    protected int mMinHeaderHeight;
    protected int mHeaderHeight;
    protected int mMinHeaderTranslation;
    private ViewPager.OnPageChangeListener pageChangeListener;

    protected abstract void initValues();

    protected abstract void setupAdapter();

    /** Moves the header for the shown page's vertical scroll in px, 0 at the top. */
    protected abstract void scrollHeader(int scrollY);

    protected ViewPager.OnPageChangeListener getViewPagerChangeListener() {
        if (pageChangeListener == null) {
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                    // While swiping, the page coming into view is aligned before it shows.
                    if (positionOffsetPixels > 0 && mViewPager != null) {
                        alignPage(mViewPager.getCurrentItem() == position ? position + 1 : position);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    alignPage(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
        }
        return pageChangeListener;
    }

    /** Called by the pages; only the shown page moves the header. */
    void onPageScroll(int position, int scrollY) {
        if (mViewPager != null && mViewPager.getCurrentItem() == position) {
            scrollHeader(scrollY);
        }
    }

    /**
     * Scrolls a page so that its content meets the header where the header now is. When the
     * header is fully collapsed, a page already scrolled further is left as it is.
     */
    private void alignPage(int position) {
        Fragment fragment = mAdapter == null ? null : mAdapter.getFragment(position);
        if (!(fragment instanceof ParallaxPageFragment) || mHeader == null) {
            return;
        }
        ParallaxPageFragment page = (ParallaxPageFragment) fragment;
        int target = (int) -mHeader.getTranslationY();
        int current = page.pageScrollY();
        boolean collapsed = mHeader.getTranslationY() <= mMinHeaderTranslation;
        if (current != target && !(collapsed && current >= target)) {
            page.scrollPageTo(target);
        }
    }
}
