/*
 * Shows the user's sent job applications in a list, one row per record map with job, company,
 * update time, salary, an image and a status label. getView turns the record's "status" code into
 * a display label and the salary bounds into a range string. It also tags the row container with
 * the job id and the row position. A click uses the position tag to fetch the full record and
 * passes it, wrapped in a Support object, to SendRecordDetailActivity along with the job id.
 * reloadListView only appends records.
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
import com.oblavan.fesco.bean.Support;
import com.oblavan.fesco.ui.SendRecordDetailActivity;
import com.oblavan.fesco.util.StringUtils;

import java.util.List;
import java.util.Map;

public class MessageSendRecordListAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater = null; 
	private Context context;
	private AppContext appContext;
	
	public MessageSendRecordListAdapter(List<Map<String, Object>> list, Context context,AppContext appContext) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder=null;
		if (convertView==null) {
			mHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.send_frag_list_item, parent,false);
			mHolder.image=(ImageView) convertView.findViewById(R.id.image);
			mHolder.job_name=(TextView) convertView.findViewById(R.id.job_name);
			mHolder.company_name=(TextView) convertView.findViewById(R.id.company_name);
			mHolder.release_time=(TextView) convertView.findViewById(R.id.release_time);
			mHolder.money=(TextView) convertView.findViewById(R.id.money);
			mHolder.resume_state=(TextView) convertView.findViewById(R.id.resume_state);
			
			mHolder.item_linear=(LinearLayout) convertView.findViewById(R.id.item_linear);
			
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.job_name.setText(list.get(position).get("job_name").toString());
		mHolder.company_name.setText(list.get(position).get("company_name").toString());
		// Status codes map to labels: post to sent, viewed to viewed, pass and info both to resume
		// passed, notify to interview invitation, deny to unsuitable; any other code leaves the
		// label empty.
		String state="";
		String statusText=list.get(position).get("status").toString();
		if (statusText.equals("post")) {
			state="发送";
		}else if (statusText.equals("viewed")) {
			state="被查看";
		}else if (statusText.equals("pass")||statusText.equals("info")) {
			state="简历通过";
		}else if (statusText.equals("notify")) {
			state="邀请面试";
		}else if (statusText.equals("deny")) {
			state="不合适";
		}
		// The default tag holds the job id for the detail screen; the keyed tag tag_position holds
		// the index used to fetch the full record on click.
		mHolder.item_linear.setTag(list.get(position).get("job_id"));
		mHolder.item_linear.setTag(R.id.tag_position,position);
		mHolder.resume_state.setText(state);
		mHolder.release_time.setText(StringUtils.date4Time(list.get(position).get("dt_update").toString()));
		String money ="";
		// The check compares against the String "0": a salary_end of "0" shows the negotiable
		// label, otherwise a start of "8" and an end of "12" give "8k-12k".
		if (list.get(position).get("salary_end").equals("0")) {
			money="面议";
		} else {
			money=list.get(position).get("salary_start").toString()+"k-"+list.get(position).get("salary_end").toString()+"k";
		}
		mHolder.money.setText(money);
		// The placeholder is set first so a recycled row drops the previous record's image.
		mHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
		mHolder.image.setTag(list.get(position).get("image"));
		
		// The cast needs "image" to be a String or absent; a null or empty path sets the tag to
		// null and keeps the placeholder.
		String imagePath=(String) list.get(position).get("image");
		if (imagePath!=null&&imagePath.length()!=0) {
			appContext.getBitmapFromCache(imagePath, convertView);
		}else {
			mHolder.image.setTag(null);
			mHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
		}
		// A new listener is set on every bind; it reads the position from the view's tag, which
		// the lines above updated for this record.
		mHolder.item_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,SendRecordDetailActivity.class);
				Support support = new Support();
				// The position tag was stored as an Integer and is recovered through its string
				// form.
				int pos=Integer.parseInt(v.getTag(R.id.tag_position).toString());
				support.setMap(list.get(pos));
				intent.putExtra("support", support);
				Bundle bundle =new Bundle();
				bundle.putString("jobId", v.getTag().toString());
				intent.putExtras(bundle);
				context.startActivity(intent);
				// The adapter's context must be an Activity for this cast to succeed.
				appContext.activity_in((Activity) context);
			}
		});
		return convertView;
	}

	/**
	 * Always appends; no branch clears the existing records.
	 */
	public void reloadListView(List<Map<String, Object>> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Views looked up once per inflated row and kept in the row's tag.
	 */
	class ViewHolder {
		private ImageView image;
		private TextView job_name;
		private TextView company_name;
		private TextView release_time;
		private TextView money;
		private TextView resume_state;
		private LinearLayout item_linear;
	}
	
}
