/*
 * Feeds the main ViewPager from a fragment list supplied by the caller; page order and page count
 * follow that list.
 */
package com.oblavan.fesco.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面四个标签页
 */
public class ViewPageFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so changes the caller makes to the list show up after
     * notifyDataSetChanged.
     */
    private List<Fragment> list;

    public ViewPageFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 登录或退出后 notifyDataSetChanged 重建各页
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
