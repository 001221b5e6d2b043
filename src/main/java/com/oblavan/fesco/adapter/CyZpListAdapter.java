/*
 * Lists a company's job openings under one header row of selectable tag chips. Row 0 is the
 * header: it is inflated once, kept in tabView, and filled by initHotTab, which measures each tag
 * in a test layout and, after the last one is laid out, packs the tags into rows no wider than
 * appContext.screenWidth. Rows 1 to n show list entries 0 to n - 1 and open JobDetailActivity when
 * tapped. Tapping a chip resets every chip's background, highlights the tapped one, stores its
 * text in select and passes it to changeData. hotTabFlag and tempHotTabWidth carry the packing
 * state from one row to the next.
 */
package com.oblavan.fesco.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.ui.JobDetailActivity;
import com.oblavan.fesco.ui.companyDetail.SecondListViewFragment;
import com.oblavan.fesco.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CyZpListAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private List tagList; // 热门标签list
	private LayoutInflater inflater = null;
	private AppContext appContext;
	private Context context;
	private View tabView;
	private LinearLayout tabLinear;
	private SecondListViewFragment.ChangeDataInter changeData;

	public CyZpListAdapter(List tagList, List<Map<String, Object>> list, Context context, AppContext appContext, SecondListViewFragment.ChangeDataInter changeData) {
		this.changeData = changeData;
		this.tagList = tagList;
		this.list = list;
		this.appContext = appContext;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One extra row for the tag header at position 0.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Header row 0 returns tagList.get(0); row n returns list entry n - 1.
		return position == 0 ? tagList.get(position) : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new item layout is built whenever there is no usable holder, since the header view
		// reaching here as convertView has no holder in its tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cy_detail_zp_list_item, parent, false);
			mHolder.job_name = (TextView) convertView.findViewById(R.id.job_name);
			mHolder.cy_desc = (TextView) convertView.findViewById(R.id.cy_desc);
			mHolder.release_time = (TextView) convertView.findViewById(R.id.release_time);
			mHolder.money = (TextView) convertView.findViewById(R.id.money);
			mHolder.item_linear = (LinearLayout) convertView.findViewById(R.id.item_linear);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
			// a recycled header view carries no holder
			if (mHolder == null) {
				mHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.cy_detail_zp_list_item, parent, false);
				mHolder.job_name = (TextView) convertView.findViewById(R.id.job_name);
				mHolder.cy_desc = (TextView) convertView.findViewById(R.id.cy_desc);
				mHolder.release_time = (TextView) convertView.findViewById(R.id.release_time);
				mHolder.money = (TextView) convertView.findViewById(R.id.money);
				mHolder.item_linear = (LinearLayout) convertView.findViewById(R.id.item_linear);
				convertView.setTag(mHolder);
			}

		}

		// The header ignores convertView and always returns the single cached tabView.
		if (position == 0) {
			if (tabView == null) {
				tabView = inflater.inflate(R.layout.cy_detail_zp_list_item_top, parent, false);
				tabLinear = (LinearLayout) tabView.findViewById(R.id.cy_zp_tab);
				RelativeLayout testRelative = (RelativeLayout) tabView.findViewById(R.id.search_hot_tab_test);
				// initHotTab runs only on the first build of the header, so later tag lists do not
				// change the chips.
				initHotTab(tagList, testRelative, tabLinear);
			}
			convertView = tabView;
		} else {
			// Shifts past the header: list row 3 shows list entry 2.
			int dataPosition = position - 1;
			// An exception while binding, such as a missing key whose toString fails, is logged
			// and the view is returned as it stands.
			try {
				mHolder.item_linear.setTag(list.get(dataPosition).get("job_id"));
				mHolder.item_linear.setTag(R.id.tag_job_name, list.get(dataPosition).get("job_name"));
				mHolder.job_name.setText(list.get(dataPosition).get("job_name").toString());
				// Joins city, education, job type and head count with " | ", e.g. four values and
				// 3 give "… | … | … | 3人".
				String descText = list.get(dataPosition).get("job_city") + " | " + list.get(dataPosition).get("education_str") + " | " + list.get(dataPosition).get("job_type") + " | " + list.get(dataPosition).get("need_num") + "人";
				mHolder.cy_desc.setText(descText);
				mHolder.release_time.setText(StringUtils.date4Time(list.get(dataPosition).get("dt_update").toString()));
				String moneyText;
				// A salary_end of "0" shows a fixed text; otherwise e.g. 8 and 12 give "8k-12k".
				if (list.get(dataPosition).get("salary_end").equals("0")) {
					moneyText = "面议";
				} else {
					moneyText = list.get(dataPosition).get("salary_start").toString() + "k-" + list.get(dataPosition).get("salary_end").toString() + "k";
				}
				mHolder.money.setText(moneyText);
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
			} catch (Exception e) {
				Log.i("异常", e + "");
			}

		}

		return convertView;
	}

	/**
	 * Measured tag widths in pixels, read by index j as the width of tag j during packing.
	 */
	private List hotTabWidthList = new ArrayList();
	private LinearLayout tempLinear;
	/**
	 * Label of the selected chip; a chip created with this text starts highlighted.
	 */
	private String select = "全部";
	private boolean firstItemLoad = true;

	/**
	 * Measures then packs the tags: each tag is first added to hotTabLinearTest only to get its
	 * width, and the packing runs once, inside the layout callback of the view whose index is the
	 * last one.
	 */
	public void initHotTab(final List list, RelativeLayout hotTabLinearTest, final LinearLayout jobWelfareLinear) {
		for (int i = 0; i < list.size(); i++) {
			final View view = inflater.inflate(R.layout.cy_detail_job_item, null);
			view.setTag(i);
			hotTabLinearTest.addView(view);
			TextView textView = (TextView) view.findViewById(R.id.hot_tab_text);
			textView.setText(list.get(i).toString());
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Removing the listener makes each test view record its width only once.
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					hotTabWidthList.add(view.getWidth());
					// Packing waits for the last tag's layout so the widths of the earlier tags
					// are already in hotTabWidthList.
					if (Integer.parseInt(view.getTag().toString()) == list.size() - 1) {
						// Rows are added until every tag is placed; a tag wider than the screen gets
						// a row of its own.
						while (hotTabFlag < list.size()) {
							final LinearLayout hotTabLinear = createHotTabLinear();
							jobWelfareLinear.addView(hotTabLinear);
							for (int j = hotTabFlag; j < list.size(); j++) {
								// Adds this tag's width to the running row width, e.g. with
								// screenWidth 1080 and widths 400, 400, 400 the sums are 400, 800
								// and 1200, so the third tag starts row two.
								tempHotTabWidth = tempHotTabWidth + (Integer) hotTabWidthList.get(j);
								// The tag that overflows the row is not added here and becomes the
								// first tag of the next row; a row's first tag is always added.
								if (tempHotTabWidth >= appContext.screenWidth && hotTabLinear.getChildCount() > 0) {
									hotTabFlag = j;
									tempHotTabWidth = 0;
									break;
								}
								final View view = inflater.inflate(R.layout.cy_detail_job_item, null);
								final TextView textView = (TextView) view.findViewById(R.id.hot_tab_text);
								textView.setText(list.get(j).toString());
								hotTabLinear.addView(view);
								// hotTabFlag always points at the next tag to place, so the outer
								// loop ends once every tag is in a row.
								hotTabFlag = j + 1;

								if (textView.getText().equals(select)) {
									textView.setBackgroundResource(R.drawable.bg_radius_blue3);
								}

								textView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Walks every row and every chip in the header, assuming
										// each chip's root is a LinearLayout whose second child is
										// the tag text.
										for (int i = 0; i < tabLinear.getChildCount(); i++) {
											LinearLayout linearLayout = (LinearLayout) tabLinear.getChildAt(i);
											for (int j = 0; j < linearLayout.getChildCount(); j++) {
												LinearLayout linearLayoutItem = (LinearLayout) linearLayout.getChildAt(j);
												linearLayoutItem.getChildAt(1).setBackgroundResource(R.drawable.bg_radius_grey);
											}
										}
										v.setBackgroundResource(R.drawable.bg_radius_blue3);
										select = ((TextView) v).getText().toString();
										// Reports the chosen label so the owner can reload the job
										// list for it.
										changeData.changeData(select);
									}
								});
							}
						}
					}
				}
			});
		}
		tempLinear = jobWelfareLinear;
	}

	/**
	 * Packing cursor and running row width shared by the layout callbacks in initHotTab.
	 */
	int hotTabFlag = 0;
	int tempHotTabWidth = 0;

	/**
	 * Each row is exactly screen-wide, wraps its height, and sits 20 pixels below the row above
	 * it.
	 */
	public LinearLayout createHotTabLinear() {
		LinearLayout hotTabLinear = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(appContext.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 20, 0, 0);
		hotTabLinear.setLayoutParams(layoutParams);

		return hotTabLinear;
	}

	/**
	 * Replacing tagList does not rebuild the tag header once it has been created.
	 */
	public void reloadListView(int flag, List tagList, List<Map<String, Object>> list1) {
		// flag 0 replaces the jobs and any other value appends them; the tag list is swapped in
		// either case.
		if (flag == 0) {
			list.clear();

		}
		this.tagList = tagList;
		list.addAll(list1);
		notifyDataSetChanged();

	}

	/**
	 * Caches a job row's child views; the header row never gets one.
	 */
	class ViewHolder {
		private TextView cy_desc;
		private TextView job_name;
		private TextView release_time;
		private TextView money;
		private LinearLayout item_linear;
	}

}
