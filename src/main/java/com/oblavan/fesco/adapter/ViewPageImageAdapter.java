/*
 * Pages through a list of image views handed in by the caller, showing one per page. Each view is
 * expected to be an ImageView carrying a URL tag under R.id.tag_url; when its page is built, that
 * URL is passed to AppContext's head-image cache loader along with the view. reloadViewPageList
 * swaps in a new view list and calls notifyDataSetChanged, which updates the page count.
 */
package com.oblavan.fesco.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;

import java.util.List;

/**
 * 头像图片ViewPage的适配器
 */
public class ViewPageImageAdapter extends PagerAdapter {

    private List<View> headImageViewList;

    private List<String> headImageUrlList;

    private List headImageIdList;

    private int flag = 0;

    private int mid = 0;

    private AppContext appContext;

    private Context context;

    public ViewPageImageAdapter(List<View> headImageViewList,AppContext appContext,Context context){

        this.headImageViewList = headImageViewList;

        this.appContext = appContext;

        this.context = context;

    }

    /**
     * The page's view is removed here, since instantiateItem adds it to the container again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Log.i("LineCount",position+"  "+headImageViewList.size());

       // Any failure (bad position, a view that isn't an ImageView, no tag_url tag) is swallowed
       // and the container itself is returned.
       try {

            // The view at this index is added to the container as is, so it must not already have
            // a parent.
            ImageView imageView = (ImageView)headImageViewList.get(position);

            imageView.setTag(headImageViewList.get(position).getTag());

            // The URL tag is read through toString, so a view without it throws and takes the
            // fallback below.
            appContext.getHeadBitmapFromCache(imageView.getTag(R.id.tag_url).toString(),imageView, true);

            container.addView(imageView);

            return imageView;

        }catch (Exception e){}

        // Returning the container keeps the pager's object non-null, but isViewFromObject will not
        // match it to any page view.
        return container;
    }

    @Override
    public int getCount() {
        // The count follows whatever list the last reloadViewPageList call supplied.
        return headImageViewList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void reloadViewPageList(List<View> headImageViewList,List headImageUrlList,List headImageIdList){

        // The new lists take the place of the old ones; the two list arguments besides the view
        // list are stored without being checked.
        this.headImageViewList = headImageViewList;

        this.headImageUrlList = headImageUrlList;

        this.headImageIdList = headImageIdList;

        notifyDataSetChanged();

    }

    public void clearHeadCache(){

    }

}
