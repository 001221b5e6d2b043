/*
 * A horizontal row that builds one equal-width TextView tab per page of the attached ViewPager's
 * adapter. A tab click moves the pager to the position stored in that tab's tag. The pager's page
 * events come back through the listener set in setViewPager, which recolours the tabs and passes
 * each event on to the optional outside listener. That listener is read when each event fires, so
 * it can be set before or after setViewPager.
 */
package com.oblavan.fesco.ui.companyDetail.slidingTab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavan.fesco.R;

/**
 * 页面标题标签条：每页一个标题，点击切换页面，选中的标题为蓝色
 */
public class SlidingTabLayout extends LinearLayout {
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 页面事件会全部转给这个监听（视差头部靠它对齐页面）
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Clears old tabs, so attaching a pager again does not add duplicates.
        removeAllViews();
        // The pager must already have an adapter. A null adapter fails on the next line.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // The size is in scaled pixels, the default unit of setTextSize.
            tab.setTextSize(15);
            // The tag holds the tab's page index, which tabClickListener reads back.
            tab.setTag(i);
            tab.setOnClickListener(tabClickListener);
            // Width 0 with weight 1 gives every tab an equal share. For example, with 5 pages each
            // tab takes one fifth of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This replaces any listener set earlier on the pager itself. Outside code should register
        // through setOnPageChangeListener on this class instead.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Tabs are recoloured before the outside listener sees the new page.
                selectTab(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // onPageSelected does not fire for the starting page, so the first highlight is set here.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Only the tab at position is blue. A position outside the tab range leaves every tab black.
     */
    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.blue_20abff : R.color.black_333333));
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setCurrentItem triggers onPageSelected, which moves the blue highlight.
            viewPager.setCurrentItem((Integer) v.getTag());
        }
    };
}
