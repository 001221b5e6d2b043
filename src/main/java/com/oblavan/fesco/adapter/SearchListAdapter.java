/*
 * Lists job search results, one row per job map with title, company, a line of city, education and
 * job type, update time, salary and an image. getView stores the job id and job name on the row
 * container as tags, and a click passes both to JobDetailActivity. reloadListView either replaces
 * the results or appends a further batch, depending on its flag, then redraws.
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
import android.widget.Space;
import android.widget.TextView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.ui.JobDetailActivity;
import com.oblavan.fesco.util.StringUtils;

import java.util.List;
import java.util.Map;

public class SearchListAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater = null; 
	private Context context;
	private AppContext appContext;
	
	public SearchListAdapter(List<Map<String, Object>> list, Context context,AppContext appContext) {
		this.list = list;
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
		ViewHolder mHolder=null;
		if (convertView==null) {
			mHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.home_frag_list_item, parent,false);
			mHolder.image=(ImageView) convertView.findViewById(R.id.image);
			mHolder.job_name=(TextView) convertView.findViewById(R.id.job_name);
			mHolder.company_name=(TextView) convertView.findViewById(R.id.company_name);
			mHolder.company_address_edu=(TextView) convertView.findViewById(R.id.company_address_edu);
			mHolder.release_time=(TextView) convertView.findViewById(R.id.release_time);
			mHolder.money=(TextView) convertView.findViewById(R.id.money);
			
			mHolder.item_linear=(LinearLayout) convertView.findViewById(R.id.item_linear);
			
			mHolder.space=(Space) convertView.findViewById(R.id.space);
			
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// The default tag holds the job id and the keyed tag tag_job_name holds the title; the
		// click listener reads both back from the clicked view.
		mHolder.item_linear.setTag(list.get(position).get("id"));
		mHolder.item_linear.setTag(R.id.tag_job_name,list.get(position).get("job_name"));
		mHolder.job_name.setText(list.get(position).get("job_name").toString());
		mHolder.company_name.setText(list.get(position).get("company_name").toString());
		
		// Values are joined with two spaces; string concatenation prints a missing value as null,
		// so a missing education_str puts the word null between the city and the type.
		String jobCity=list.get(position).get("job_city")+"  "+list.get(position).get("education_str")+"  "+list.get(position).get("job_type");
		mHolder.company_address_edu.setText(jobCity);
		
		mHolder.release_time.setText(StringUtils.date4Time(list.get(position).get("dt_update").toString()));
		String money ="";
		// A salary_end equal to the String "0" shows the negotiable label, otherwise a start of
		// "5" and an end of "10" give "5k-10k".
		if (list.get(position).get("salary_end").equals("0")) {
			money="面议";
		} else {
			money=list.get(position).get("salary_start").toString()+"k-"+list.get(position).get("salary_end").toString()+"k";
		}
		mHolder.money.setText(money);
		// The placeholder is reset for recycled rows before the image path decides between the
		// cache call and the placeholder.
		mHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
		mHolder.image.setTag(list.get(position).get("image"));
		
		// The cast needs "image" to be a String or absent; a null or empty path clears the tag and
		// keeps the placeholder.
		String imagePath=(String) list.get(position).get("image");
		if (imagePath!=null&&imagePath.length()!=0) {
			appContext.getBitmapFromCache(imagePath, convertView);
		}else {
			mHolder.image.setTag(null);
			mHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
		}
		
		mHolder.item_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,JobDetailActivity.class);
				//把职位ID和职位名称存到Bundle里面
				Bundle bundle =new Bundle();
				bundle.putString("id", v.getTag().toString());
				bundle.putString("jobName", v.getTag(R.id.tag_job_name).toString());
				intent.putExtras(bundle);
				context.startActivity(intent);
				// The adapter's context must be an Activity for this cast to succeed.
				appContext.activity_in((Activity) context);
			}
		});
		// Only the first row shows the spacer; the else branch is needed because a recycled view
		// that was row 0 would otherwise keep it visible.
		if (position==0) {
			mHolder.space.setVisibility(View.VISIBLE);
		}else {
			mHolder.space.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * A flag of 0 clears the current results first; any other value appends the new ones.
	 */
	public void reloadListView(int flag,List<Map<String, Object>> list) {
		if (flag==0) {
			this.list.clear();
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Views looked up once per inflated row and kept in the row's tag for reuse.
	 */
	class ViewHolder {
		private ImageView image;
		private TextView job_name;
		private TextView company_name;
		private TextView company_address_edu;
		private TextView release_time;
		private TextView money;
		private LinearLayout item_linear;
		private Space space;
	}
	
}
