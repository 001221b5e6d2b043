/*
 * Binds a list of job records, each a map of named fields, into list rows showing the title,
 * company, location line, update time, salary and one image. A row is inflated once and then
 * reused through a ViewHolder kept in its tag. Every bind rewrites all fields, the image and the
 * click target, because a recycled row still shows an earlier record. Tapping a row opens
 * JobDetailActivity with the record's id and job name.
 */
package com.oblavan.fesco.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.ui.JobDetailActivity;
import com.oblavan.fesco.util.StringUtils;

import java.util.List;
import java.util.Map;

public class HomeFragListAdapter extends BaseAdapter {
    private List<Map<String, Object>> list;
    private LayoutInflater inflater=null;
    private Context context;
    private AppContext appContext;

    /**
     * The adapter keeps the list passed in, not a copy, so reloadListView changes the caller's
     * list.
     */
    public HomeFragListAdapter(List<Map<String, Object>> list,Context context, AppContext appContext) {
        this.list=list;
        this.appContext=appContext;
        this.context=context;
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
        // Views are looked up only when a row is inflated; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {
            mHolder=new ViewHolder();

            convertView = inflater.inflate(R.layout.home_frag_list_item,parent,false);
            mHolder.image=(ImageView) convertView.findViewById(R.id.image);
            mHolder.job_name=(TextView) convertView.findViewById(R.id.job_name);
            mHolder.company_name=(TextView) convertView.findViewById(R.id.company_name);
            mHolder.company_address_edu=(TextView) convertView.findViewById(R.id.company_address_edu);
            mHolder.release_time=(TextView) convertView.findViewById(R.id.release_time);
            mHolder.money=(TextView) convertView.findViewById(R.id.money);

            mHolder.item_linear=(LinearLayout) convertView.findViewById(R.id.item_linear);

            convertView.setTag(mHolder);
        } else {
            mHolder=(ViewHolder) convertView.getTag();
        }
        // The click listener reads the id and job name from these tags when tapped, so it always
        // follows the record last bound to the row.
        mHolder.item_linear.setTag(list.get(position).get("id"));
        mHolder.item_linear.setTag(R.id.tag_job_name,list.get(position).get("job_name"));
        mHolder.job_name.setText(list.get(position).get("job_name").toString());
        mHolder.company_name.setText(list.get(position).get("company_name").toString());
        mHolder.company_address_edu.setText(list.get(position).get("job_city")+"  "+
                                            list.get(position).get("education_str")+"  "+
                                            list.get(position).get("job_type"));
        mHolder.release_time.setText(StringUtils.date4Time(list.get(position).get("dt_update").toString()));
        //如果是面议
        String moneyText="";
        // A salary_end of "0" shows the fixed label. Otherwise, for example, "10" and "15" give
        // "10k-15k".
        if(list.get(position).get("salary_end").equals("0")){
            moneyText="面议";
        }else{
            moneyText=list.get(position).get("salary_start").toString()+"k-"+
                      list.get(position).get("salary_end").toString()+"k";
        }
        mHolder.money.setText(moneyText);

        // Resetting to the placeholder stops a recycled row from briefly keeping another record's
        // picture; the tag records which url this image belongs to.
        mHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
        mHolder.image.setTag(list.get(position).get("image"));

        String url=list.get(position).get("image").toString();
        // With an empty url, the tag is cleared and the placeholder stays.
        if(url!=null&&url.length()!=0){
            appContext.getBitmapFromCache(url, convertView);
        }else{
            mHolder.image.setTag(null);
            mHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
        }

        mHolder.item_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,JobDetailActivity.class);

                Bundle bundle=new Bundle();
                bundle.putString("id",v.getTag().toString());
                bundle.putString("jobName",v.getTag(R.id.tag_job_name).toString());
                intent.putExtras(bundle);
                context.startActivity(intent);
                // The cast requires the adapter's context to be an Activity.
                appContext.activity_in((Activity) context);
            }
        });

        return convertView;
    }

    /**
     * A cur of 0 replaces the rows with listp; any other value appends listp after the existing
     * rows.
     */
    public void reloadListView(int cur,List<Map<String, Object>> listp){
        if(cur==0)
            list.clear();
        list.addAll(listp);
        notifyDataSetChanged();
    }
    class ViewHolder {
        private ImageView image;
        private TextView job_name,company_name,company_address_edu,release_time,money;
        private LinearLayout item_linear;
    }
}
