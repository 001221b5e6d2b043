/*
 * Shows the user's saved jobs as list rows built from maps keyed by id, job_name, company_name,
 * job_city, education_str, job_type, dt_update, salary_start, salary_end and image. Each row
 * carries its job id, its name and its position in view tags, so the click listeners read those
 * tags instead of the adapter position. Tapping a row opens JobDetailActivity. The delete button
 * posts to /add_or_del_collect and drops the row when the reply's collect value is "0". The send
 * button posts to /post-resume and shows a hint, or for error code 10 a full-screen popup leading
 * to ResumeActivity. The list is changed in place, and the popupWindow field is shared by
 * getPopupWindow, initPopupWindow and the popup's touch listener.
 */
package com.oblavan.fesco.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.JobDetailAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.ui.JobDetailActivity;
import com.oblavan.fesco.ui.ResumeActivity;
import com.oblavan.fesco.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollectionListAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater inflater = null;
	private AppContext appContext;
	private Context context;
	private PopupWindow popupWindow;
	private JobDetailAnalytic jobDetailAnalytic;
	private View view;

	/**
	 * view is the anchor that every hint and popup is shown against.
	 */
	public CollectionListAdapter(View view, List<Map<String, Object>> list, Context context, AppContext appContext) {
		this.list = list;
		this.appContext = appContext;
		this.context = context;
		this.view = view;
		inflater = LayoutInflater.from(context);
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

		ViewHolder mHolder;
		// Builds the row layout and its holder only for a fresh view; a recycled view brings its
		// holder in its tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.collection_list_item, parent, false);
			mHolder.image = (ImageView) convertView.findViewById(R.id.image);
			mHolder.job_name = (TextView) convertView.findViewById(R.id.job_name);
			mHolder.company_name = (TextView) convertView.findViewById(R.id.company_name);
			mHolder.company_address_edu = (TextView) convertView.findViewById(R.id.company_address_edu);
			mHolder.release_time = (TextView) convertView.findViewById(R.id.release_time);
			mHolder.money = (TextView) convertView.findViewById(R.id.money);
			mHolder.item_linear = (LinearLayout) convertView.findViewById(R.id.item_linear);
			mHolder.delete = (LinearLayout) convertView.findViewById(R.id.collection_delete);
			mHolder.send = (LinearLayout) convertView.findViewById(R.id.collection_send);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Storing id and job name on the views lets listeners on recycled rows always read the
		// data last bound to them.
		mHolder.item_linear.setTag(list.get(position).get("id"));
		mHolder.item_linear.setTag(R.id.tag_job_name, list.get(position).get("job_name"));
		mHolder.delete.setTag(list.get(position).get("id"));
		// The position tag lets collectLoadNet find the map of the row being deleted.
		mHolder.delete.setTag(R.id.tag_position, position);
		mHolder.send.setTag(list.get(position).get("id"));
		mHolder.job_name.setText(list.get(position).get("job_name").toString());
		mHolder.company_name.setText(list.get(position).get("company_name").toString());
		String addressEduText = list.get(position).get("job_city") + "  " + list.get(position).get("education_str") + "  " + list.get(position).get("job_type");
		mHolder.company_address_edu.setText(addressEduText);
		mHolder.release_time.setText(StringUtils.date4Time(list.get(position).get("dt_update").toString()));
		String moneyText;
		// A salary_end of "0" shows a fixed text instead of a range; otherwise e.g. salary_start 8
		// and salary_end 12 give "8k-12k".
		if (list.get(position).get("salary_end").equals("0")) {
			moneyText = "面议";
		} else {
			moneyText = list.get(position).get("salary_start").toString() + "k-" + list.get(position).get("salary_end").toString() + "k";
		}
		mHolder.money.setText(moneyText);
		// Resetting to the placeholder first keeps a recycled row from showing the previous row's
		// image while its own image loads.
		mHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
		mHolder.image.setTag(list.get(position).get("image"));
		// A missing or null image entry keeps the placeholder.
		String imageUrl = (String) list.get(position).get("image");
		if (imageUrl != null && imageUrl.length() != 0) {
			appContext.getBitmapFromCache(imageUrl, convertView);
		} else {
			// Clearing the tag marks the row as having no image to load.
			mHolder.image.setTag(null);
			mHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
		}

		mHolder.item_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, JobDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", v.getTag().toString());
				bundle.putString("jobName", v.getTag(R.id.tag_job_name).toString());
				intent.putExtras(bundle);
				context.startActivity(intent);
				appContext.activity_in((Activity) context);
			}
		});

		mHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collectLoadNet(v.getTag().toString(), v.getTag(R.id.tag_position).toString());
			}

		});

		mHolder.send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendLoadNet(v.getTag().toString());
			}
		});
		
		return convertView;
	}

	/**
	 * flag 0 replaces the contents and any other value appends, e.g. for a further page of
	 * results.
	 */
	public void reloadListView(int flag, List<Map<String, Object>> list1) {
		if(flag == 0) {
			list.clear();
		}
		list.addAll(list1);
		notifyDataSetChanged();
		
	}

	private void collectLoadNet(String jobId, final String position) {
		String url = appContext.HOSTNAME_PORT + "/add_or_del_collect";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", appContext.TOKEN);
		params.put("job_id", jobId);
		// Parses the position tag set in getView to get the row map before the request is sent.
		final Map<String, Object> row = list.get(Integer.parseInt(position));
		VolleyUtils.getInstance().volleyPostMethod(url, params, new StringCallBack() {

			@Override
			public void getStringData(String data) {
				Log.i("asasdasda", data + "");
				try {
					JSONObject jsonObject = new JSONObject(data);
					// Only a "success" status is acted on; bad JSON or a missing key throws and
					// falls into the toast below.
					if (jsonObject.getString("status").equals("success")) {
						JSONObject jsonObjectData = jsonObject.getJSONObject("data");
						if (jsonObjectData.getString("collect").equals("0")) {
							// The row itself was captured at the click, so a change to the list
							// before the reply arrives still removes this job's row.
							list.remove(row);
							notifyDataSetChanged();
						} else if (jsonObjectData.getString("collect").equals("1")) {

						}

					}
				} catch (Exception e) {
					// Any parse failure of the reply ends here.
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void errorMsg(String data) {

			}

			@Override
			public void getBitmapData(Bitmap data) {

			}

		});
	}

	private void sendLoadNet(String jobId) {
		String url = appContext.HOSTNAME_PORT + "/post-resume";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", appContext.TOKEN);
		params.put("job_id", jobId);
		VolleyUtils.getInstance().volleyPostMethod(url, params, new StringCallBack() {

			@Override
			public void getStringData(String data) {

				// The parser is created lazily on the first reply and then reused.
				if (jobDetailAnalytic == null) {
					jobDetailAnalytic = new JobDetailAnalytic();
				}
				if (jobDetailAnalytic.getStatus(data)) {
					appContext.hint.getPopupWindow("投递成功", view);
				} else {
					Map<String, Object> map = jobDetailAnalytic.getErrorMap(data);
					// Known codes: 10 shows the resume popup, 500 and 20 each show their own hint,
					// and any other code shows nothing.
					int code = Integer.parseInt(map.get("errorcode").toString());
					switch (code) {
					case 10:
						// With the field null this builds a new popup; with one already present it
						// is dismissed, and the next line shows the same instance again.
						getPopupWindow("1");
						popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
						break;
					case 500:
						appContext.hint.getPopupWindow("服务器异常", view);
						break;
					case 20:
						appContext.hint.getPopupWindow("职位已投递", view);
						break;
					}
				}
			}

			@Override
			public void errorMsg(String data) {

			}

			@Override
			public void getBitmapData(Bitmap data) {

			}

		});

	}

	/**
	 * Toggles the popup: an existing one is dismissed and null is returned with the field left
	 * set, otherwise a new one is built and returned.
	 */
	public PopupWindow getPopupWindow(String data) {
		if (null != popupWindow) {
			popupWindow.dismiss();
			return null;
		} else {
			initPopupWindow(data);
			return popupWindow;
		}
	}

	/**
	 * Builds the full-screen popup from pop_go_to_resume; tapping its go_to_resume text dismisses
	 * the popup and opens ResumeActivity.
	 */
	protected void initPopupWindow(String data) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View popupWindow_view = layoutInflater.inflate(R.layout.pop_go_to_resume, null);

		TextView hintMsg = (TextView) popupWindow_view.findViewById(R.id.go_to_resume);
		// The final true makes the popup focusable so it takes touches and key events while shown.
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.AnimationPop2);
		hintMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is set at this point, so this call dismisses the popup rather than
				// building a new one.
				getPopupWindow("1");
				Intent intent = new Intent(context, ResumeActivity.class);
				context.startActivity(intent);
				appContext.activity_in((Activity) context);
			}
		});

		// A touch anywhere on the popup dismisses it and clears the field, so the next
		// getPopupWindow builds a fresh one.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				// Returning false lets the touch go on to child views such as the go_to_resume
				// text.
				return false;
			}
		});
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView image;
		private TextView job_name;
		private TextView company_name;
		private TextView company_address_edu;
		private TextView release_time;
		private TextView money;
		private LinearLayout item_linear;
		private LinearLayout delete;
		private LinearLayout send;
	}

}
