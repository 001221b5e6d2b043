// Stand-in for the parallaxviewpager library (com.desmond), which no registry serves: a page whose
// content is a ListView. The subclass sets mPosition and mListView, adds a placeholder header as
// the first row (the space the parallax header covers), then calls setListViewOnScrollListener().
// The scroll is derived from that first row; once it is scrolled out the page counts as scrolled
// by the header height. An empty list or one without an adapter counts as at the top.
package com.desmond.parallaxviewpager;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public abstract class ListViewFragment extends ParallaxPageFragment {
    protected ListView mListView;

    protected void setListViewOnScrollListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                reportScroll();
            }
        });
    }

    @Override
    int pageScrollY() {
        if (mListView == null || mListView.getChildCount() == 0) {
            return 0;
        }
        View first = mListView.getChildAt(0);
        if (mListView.getFirstVisiblePosition() == 0) {
            return mListView.getPaddingTop() - first.getTop();
        }
        ParallaxViewPagerBaseActivity host = host();
        return host != null ? host.mHeaderHeight : first.getHeight();
    }

    @Override
    void scrollPageTo(int scrollY) {
        if (mListView != null) {
            mListView.setSelectionFromTop(0, -scrollY);
        }
    }
}
