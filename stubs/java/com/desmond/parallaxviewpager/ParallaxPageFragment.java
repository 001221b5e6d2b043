// Stand-in for the parallaxviewpager library (com.desmond), which no registry serves: what the
// base activity needs from every page, whatever scrolls in it.
package com.desmond.parallaxviewpager;

import android.support.v4.app.Fragment;

abstract class ParallaxPageFragment extends Fragment {
    /** The page index, reported with each scroll: only the shown page moves the header. */
    protected int mPosition;

    /** Vertical scroll of the page in px, 0 at the top. */
    abstract int pageScrollY();

    abstract void scrollPageTo(int scrollY);

    ParallaxViewPagerBaseActivity host() {
        return getActivity() instanceof ParallaxViewPagerBaseActivity
                ? (ParallaxViewPagerBaseActivity) getActivity() : null;
    }

    void reportScroll() {
        ParallaxViewPagerBaseActivity host = host();
        if (host != null) {
            host.onPageScroll(mPosition, pageScrollY());
        }
    }
}
