/*
 * Binds a list of job records, each a map of named fields, into list rows, and also lays out a
 * job's benefit tags as wrapped rows. getView inflates a row once and then reuses it through a
 * ViewHolder kept in the view's tag. Each bind rewrites every field, image and click target,
 * because a recycled row still shows the previous record. showHotTab works separately: after a
 * short delay it creates a Tab. The Tab first measures each tag in the shared tabTestRelative
 * container, then packs the tags into screen-wide rows inside the caller's layout. classMap and
 * tabLinearRecord remember which positions have had this done.
 */
package com.oblavan.fesco.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.ui.JobDetailActivity;
import com.oblavan.fesco.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastFragListAdapter extends BaseAdapter {

    private List<Map<String, Object>> list;
    private LayoutInflater inflater=null;
    private Context context;
    private AppContext appContext;

    /**
     * Built once in the constructor and shared by every row, so all rows get the same image height
     * and full-screen width.
     */
    private RelativeLayout.LayoutParams imageParams;
    private LinearLayout.LayoutParams itemLinearParams;

    /**
     * Replaced with a new list on each delayed showHotTab run, so it only holds the most recent
     * row's tags.
     */
    public List boonList=new ArrayList();

    /**
     * Container where tag views are briefly added so the platform lays them out and their widths
     * can be read.
     */
    private RelativeLayout tabTestRelative;

    /**
     * Positions passed to showHotTab, each kept once because of the contains check before adding.
     */
    public List tabLinearRecord=new ArrayList();

    /**
     * Latest Tab built for each position; a later showHotTab call for the same position replaces
     * the entry.
     */
    public Map<Integer,Tab> classMap=new HashMap<>();

    public FastFragListAdapter(List<Map<String, Object>> list,Context context, AppContext appContext,RelativeLayout tabTestRelative) {
        this.tabTestRelative=tabTestRelative;

        this.list=list;
        this.appContext=appContext;
        this.context=context;

        // The image height is a third of the screen width, for example 1080 / 3 = 360 pixels.
        imageParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,AppContext.screenWidth / 3);

        itemLinearParams=new LinearLayout.LayoutParams(AppContext.screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT);

        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;
        // Views are looked up only for a newly inflated row; a recycled row gets the same holder
        // back from its tag.
        if (convertView == null) {
            mHolder=new ViewHolder();

            convertView = inflater.inflate(R.layout.fast_frag_list_item,parent,false);
            mHolder.image=(ImageView) convertView.findViewById(R.id.fast_job_image);

            mHolder.imagePlace=(ImageView) convertView.findViewById(R.id.fast_image_place);
            mHolder.imagePlace.setLayoutParams(imageParams);

            mHolder.imagePlaceRel=(RelativeLayout) convertView.findViewById(R.id.fast_image_place_rel);

            // Changes the height on the params object the inflated layout already holds, so the
            // frame matches the image height set above.
            ViewGroup.LayoutParams linearParams = mHolder.imagePlaceRel.getLayoutParams();

            linearParams.height = AppContext.screenWidth / 3;// 高度设为屏幕宽度的三分之一

            mHolder.job_name=(TextView) convertView.findViewById(R.id.fast_job_name);
            mHolder.company_name=(TextView) convertView.findViewById(R.id.fast_company_name);
            mHolder.message=(TextView) convertView.findViewById(R.id.fast_message);
            mHolder.release_time=(TextView) convertView.findViewById(R.id.fast_job_time);
            mHolder.money=(TextView) convertView.findViewById(R.id.fast_money);
            mHolder.yjMoneyText=(TextView) convertView.findViewById(R.id.fast_yj);

            mHolder.item_linear=(LinearLayout) convertView.findViewById(R.id.fast_item_linear);
            mHolder.item_linear.setLayoutParams(itemLinearParams);

            mHolder.personNum=(TextView) convertView.findViewById(R.id.fast_person_num);

            mHolder.tabLinear=(LinearLayout) convertView.findViewById(R.id.tab);

            mHolder.tabOne=(TextView) convertView.findViewById(R.id.wel_tab_one);
            mHolder.tabTwo=(TextView) convertView.findViewById(R.id.wel_tab_two);
            mHolder.tabThree=(TextView) convertView.findViewById(R.id.wel_tab_three);
            mHolder.tabFour=(TextView) convertView.findViewById(R.id.wel_tab_four);

            mHolder.welLinear=(LinearLayout) convertView.findViewById(R.id.wel_tab_linear);

            convertView.setTag(mHolder);
        } else {
            mHolder=(ViewHolder) convertView.getTag();
        }
        // The id and job name ride on the view as tags, so the click listener reads the current
        // record from the view rather than from a captured position.
        mHolder.item_linear.setTag(list.get(position).get("id"));
        mHolder.item_linear.setTag(R.id.tag_job_name,list.get(position).get("job_name"));
        // The commission field is compared as the string "0". For example, "0" hides the label,
        // while "500" shows it with a prefix.
        if(list.get(position).get("commission").equals("0")){
            mHolder.yjMoneyText.setVisibility(View.GONE);
        }else{
            mHolder.yjMoneyText.setText("佣金: "+list.get(position).get("commission").toString());
            mHolder.yjMoneyText.setVisibility(View.VISIBLE);
        }
        mHolder.personNum.setText(list.get(position).get("need_num").toString());
        mHolder.job_name.setText(list.get(position).get("job_name").toString());
        mHolder.company_name.setText(list.get(position).get("company_name").toString());
        mHolder.message.setText(list.get(position).get("job_city")+"  "+
                                 list.get(position).get("education_str")+"  "+
                                 list.get(position).get("job_type"));
        mHolder.release_time.setText(StringUtils.date4Time(list.get(position).get("dt_update").toString()));
        //如果是面议
        String moneyText="";

        // A salary_end of "0" shows the fixed label. Otherwise, for example, salary_start "8" and
        // salary_end "12" give "8k-12k".
        if(list.get(position).get("salary_end").equals("0")){
            moneyText="面议";
        }else{
            moneyText=list.get(position).get("salary_start").toString()+"k-"+
                    list.get(position).get("salary_end").toString()+"k";
        }
        mHolder.money.setText(moneyText);

        // The placeholder is set first so a recycled row never keeps the previous record's
        // picture. The tag records which url this ImageView belongs to before the whole row view
        // is handed to getBitmapFromCache.
        mHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
        mHolder.image.setTag(list.get(position).get("image"));

        String url=list.get(position).get("image").toString();
        // With an empty url, the tag is cleared and only the placeholder stays.
        if(url!=null&&url.length()!=0){
            appContext.getBitmapFromCache(url, convertView);
        }else{
            mHolder.image.setTag(null);
            mHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
        }
        //fastFrag ImagePlace是没有图片时候显示有alpha的图片
        mHolder.imagePlace.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place_fast));
        // Same reset as the main image, but using the second url and its own placeholder.
        mHolder.imagePlace.setTag(list.get(position).get("image2"));

        String url2=list.get(position).get("image2").toString();
        if(url2!=null&&url2.length()!=0){
            appContext.getBitmapFromCache(url2, convertView);
        }else{
            mHolder.imagePlace.setTag(null);
            mHolder.imagePlace.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place_fast));
        }
        // A boon value of "" splits to a single empty string, which the next check treats as
        // having no tags. For example, "a,b" gives two tags, and tabs three and four are hidden.
        String[] boon=list.get(position).get("boon").toString().split(",");

        //初始化TAB
        if(boon.length==0||boon[0].equals("")) {
            // Only the first tab shows the fixed label; the other three are hidden.
            mHolder.tabOne.setText("暂无");
            mHolder.tabOne.setVisibility(View.VISIBLE);
            mHolder.tabTwo.setVisibility(View.GONE);
            mHolder.tabThree.setVisibility(View.GONE);
            mHolder.tabFour.setVisibility(View.GONE);
        }else {
            try{
                mHolder.tabOne.setText(setTabText(mHolder.tabOne, boon[0]));
                // Missing entries become "", which setTabText hides. Entries past the fourth are
                // not shown.
                mHolder.tabTwo.setText(setTabText(mHolder.tabTwo, boon.length > 1 ? boon[1] : ""));
                mHolder.tabThree.setText(setTabText(mHolder.tabThree, boon.length > 2 ? boon[2] : ""));
                mHolder.tabFour.setText(setTabText(mHolder.tabFour, boon.length > 3 ? boon[3] : ""));
            }catch (Exception e){

            }
        }

        // A new listener replaces the previous one each time the row is bound.
        mHolder.item_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,JobDetailActivity.class);

                Bundle bundle=new Bundle();
                bundle.putString("id",v.getTag().toString());
                bundle.putString("jobName", v.getTag(R.id.tag_job_name).toString());

                intent.putExtras(bundle);
                context.startActivity(intent);
                // The cast requires the adapter's context to be an Activity.
                appContext.activity_in((Activity) context);
            }
        });

        return convertView;
    }

    /**
     * Shows the tab for non-empty text and hides it otherwise. The text is returned unchanged so
     * the caller can set it in the same expression.
     */
    public String setTabText(TextView tab,String text){
        if(text==null||text.length()==0){
            tab.setVisibility(View.GONE);
        }else{
            tab.setVisibility(View.VISIBLE);
        }
        return text;
    }

    /**
     * 添加热门Tab
     * @param position
     * @param jobWelfareLinear
     */
    public synchronized void showHotTab(final int position,final LinearLayout jobWelfareLinear) {

        // The method is synchronized, so the contains check and the add happen together for a
        // given adapter.
        if(!tabLinearRecord.contains(position)){
            tabLinearRecord.add(position);
        }
        // The half-second delay lets the list settle before measuring; the runnable reads the list
        // at run time, so a row that a reload has removed in between is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(position<list.size()) {
                    String[] b = list.get(position).get("boon").toString().split(",");
                    // Each call gets a list of its own, since initHotTab keeps a reference to it and
                    // the Tab reads it again when its tags have been measured.
                    boonList=new ArrayList();
                    for (int i = 0; i < b.length; i++)
                        boonList.add(b[i]);
                    // A boon value of only commas, such as ",", splits to an empty array, so the
                    // placeholder label becomes the single tag.
                    if (boonList.size() == 0)
                        boonList.add("暂无");
                    Tab tabClass = new Tab();
                    classMap.put(position, tabClass);
                    tabClass.initHotTab(position, boonList, tabTestRelative, jobWelfareLinear);
                }
            }
        }, 500);

    }

    /**
     * hotTabWidthList holds widths in the order their layout callbacks fire. hotTabTotalWidth sums
     * them. hotTabFlag is the index of the next tag to place. tempHotTabWidth is the running width
     * of the row being filled.
     */
    public class Tab{
        public List hotTabWidthList=new ArrayList();
        int hotTabTotalWidth=0;
        public LinearLayout totalLinear;

        int hotTabFlag=0;
        int tempHotTabWidth=0;

        public Tab(){

        }

        public LinearLayout getTotalLinear(){
            return totalLinear;
        }

        public void initHotTab(final int position,final List list,final RelativeLayout hotTabLinearTest,final LinearLayout jobWelfareLinear){

            // The vertical holder is attached to the caller's layout at once; rows are added to it
            // only after measuring finishes.
            totalLinear =new LinearLayout(context);
            totalLinear.setOrientation(LinearLayout.VERTICAL);
            jobWelfareLinear.addView(totalLinear);

            Log.i("qweqweccaas", "position" + position);

            for(int i=0;i<list.size();i++){

                // The tag index is stored on the view so the layout callback can tell when the
                // last tag has been measured.
                View inflate =inflater.inflate(R.layout.fast_welfare_tab_item, null);
                inflate.setTag(i);
                hotTabLinearTest.addView(inflate);
                TextView text=(TextView) inflate.findViewById(R.id.hot_tab_text);
                text.setText(list.get(i).toString());
                final View finalInflate = inflate;
                // The listener removes itself first, so it runs once per tag.
                inflate.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        finalInflate.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        hotTabWidthList.add(finalInflate.getWidth());
                        hotTabTotalWidth =hotTabTotalWidth+ finalInflate.getWidth();
                        // Measured, so the copy leaves the measuring container again.
                        hotTabLinearTest.removeView(finalInflate);
                        Log.i("qweqweccaas","全部宽度 "+position+" "+hotTabTotalWidth);

                        // 最后一个Tab测量完成后再按行排列
                        if(Integer.parseInt(finalInflate.getTag().toString())==list.size()-1){

                            // Rows are added until every tag is placed; a tag wider than the
                            // screen gets a row of its own.
                            while(hotTabFlag<list.size()){
                                //如果当前行可以放下
                                final LinearLayout linear=createHotTabLinear();
                                // Each pass of the outer loop opens a new row and fills it
                                // starting from hotTabFlag.
                                totalLinear.addView(linear);

                                for(int y=hotTabFlag;y<list.size();y++){

                                    // Example with a screen width of 1080 and tags 400, 500 and
                                    // 300 wide. The totals 400 and 900 fit, so both go on the
                                    // first row. 1200 does not, so hotTabFlag becomes 2 and the
                                    // total resets. The next row then takes the 300-wide tag.
                                    tempHotTabWidth=tempHotTabWidth+(int) hotTabWidthList.get(y);
                                    // Strictly less than the screen width: a row whose running
                                    // total equals the screen width pushes that tag to the next
                                    // row, unless it is the row's first tag.
                                    if(tempHotTabWidth<AppContext.screenWidth||linear.getChildCount()==0){
                                        // A fresh view is inflated for each placed tag; the
                                        // measured view is not reused.
                                        View inflate2 = inflater.inflate(R.layout.fast_welfare_tab_item, null);
                                        TextView text = (TextView) inflate2.findViewById(R.id.hot_tab_text);
                                        text.setText(list.get(y).toString());

                                        linear.addView(inflate2);
                                        hotTabFlag=y+1;
                                    }else{
                                        hotTabFlag=y;
                                        tempHotTabWidth=0;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Each row is exactly the screen width, with a 20-pixel top margin separating it from the row
     * above.
     */
    public LinearLayout createHotTabLinear(){
        LinearLayout linearLayout=new LinearLayout(context);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                AppContext.screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(0, 20, 0, 0);
        linearLayout.setLayoutParams(linearParams);
        return linearLayout;
    }

    /**
     * A cur of 0 clears the list first, so new data replaces the old; any other value appends.
     * This changes the same list object that was passed to the constructor.
     */
    public void reloadListView(int cur,List<Map<String, Object>> listp){
        if(cur==0)
            list.clear();
        list.addAll(listp);
        notifyDataSetChanged();
    }
    /**
     * Holds a row's child views so they are looked up once per inflated row.
     */
    class ViewHolder {
        private ImageView image,imagePlace;
        private TextView job_name,company_name,message,release_time,money,personNum,yjMoneyText,tabOne,tabTwo,tabThree
                ,tabFour;

        private LinearLayout tabLinear,item_linear,welLinear;

        private RelativeLayout imagePlaceRel;
    }
}
