// Stand-in for the parallaxviewpager library (com.desmond), which no registry serves: a page whose
// content is a NotifyingScrollView. The subclass sets mPosition and mScrollView, then calls
// setScrollViewOnScrollListener() so every scroll change moves the activity's header.
package com.desmond.parallaxviewpager;

import android.widget.ScrollView;

public abstract class ScrollViewFragment extends ParallaxPageFragment {
    protected NotifyingScrollView mScrollView;

    protected void setScrollViewOnScrollListener() {
        mScrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                reportScroll();
            }
        });
    }

    @Override
    int pageScrollY() {
        return mScrollView == null ? 0 : mScrollView.getScrollY();
    }

    @Override
    void scrollPageTo(int scrollY) {
        if (mScrollView != null) {
            mScrollView.scrollTo(0, scrollY);
        }
    }
}
