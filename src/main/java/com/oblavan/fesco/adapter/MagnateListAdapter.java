/*
 * Displays a list of company entries as rows of up to three cells, each with a logo, a name and a
 * link. The adapter reports a row count derived from the item count. getView maps each row
 * position to item indices position*3, +1 and +2, and hides the trailing cells of a partial last
 * row. Each cell's RelativeLayout carries its item's "url" as a tag; the shared click listener
 * reads it to open the link, or opens the login screen when the user is not logged in.
 * reloadListView changes the backing list in place and triggers a redraw.
 */
package com.oblavan.fesco.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.ui.LoginActivity;
import com.oblavan.fesco.util.StringUtils;

import java.util.List;
import java.util.Map;

public class MagnateListAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so reloadListView's clear and addAll change the
	 * caller's list as well.
	 */
	private List<Map<String, Object>> list;
	private LayoutInflater inflater = null; 
	private Context context;
	private AppContext appContext;
	private LinearLayout.LayoutParams params;
	/**
	 * Divisor for the logo size: each logo is a square of screenHeight/7 pixels, e.g. 1920 / 7 =
	 * 274 with integer division.
	 */
	private int imageZoom=7;
	
	public MagnateListAdapter(List<Map<String, Object>> list, Context context,AppContext appContext) {
		this.list = list;
		this.appContext=appContext;
		this.context=context;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One list row per group of three items; getView reads item indices position*3 to
		// position*3+2, so for 7 items rows 0, 1 and 2 cover indices 0-2, 3-5 and 6.
		return StringUtils.ceilDiv(list.size(), 3);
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
		// Sizes are applied only when a row is first inflated; a recycled row keeps the row height
		// of screenHeight/5 and the logo sizes set here.
		if (convertView==null) {
			mHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.magnate_item, parent,false);
			mHolder.magnateLinear=(LinearLayout) convertView.findViewById(R.id.magnate_linear);
			mHolder.magnateLinear.getLayoutParams().height= appContext.screenHeight / 5;
			
			mHolder.relFirst=(RelativeLayout) convertView.findViewById(R.id.magnate_rel_first);
			mHolder.relFirstImage=(ImageView) convertView.findViewById(R.id.magnate_rel_first_image);
			mHolder.relFirstImage.getLayoutParams().width=appContext.screenHeight /imageZoom;
			mHolder.relFirstImage.getLayoutParams().height=appContext.screenHeight /imageZoom;
			mHolder.relFirstText=(TextView) convertView.findViewById(R.id.magnate_rel_first_text);
			
			mHolder.relSecond=(RelativeLayout) convertView.findViewById(R.id.magnate_rel_second);
			mHolder.relSecondImage=(ImageView) convertView.findViewById(R.id.magnate_rel_second_image);
			mHolder.relSecondImage.getLayoutParams().width=appContext.screenHeight / imageZoom;
			mHolder.relSecondImage.getLayoutParams().height=appContext.screenHeight / imageZoom;
			mHolder.relSecondText=(TextView) convertView.findViewById(R.id.magnate_rel_second_text);
			
			mHolder.relThree=(RelativeLayout) convertView.findViewById(R.id.magnate_rel_three);
			mHolder.relThreeImage=(ImageView) convertView.findViewById(R.id.magnate_rel_three_image);
			mHolder.relThreeImage.getLayoutParams().width=appContext.screenHeight / imageZoom;
			mHolder.relThreeImage.getLayoutParams().height=appContext.screenHeight / imageZoom;
			mHolder.relThreeText=(TextView) convertView.findViewById(R.id.magnate_rel_three_text);
			
			// The holder is stored as the row's tag so the else branch can reuse the looked-up
			// views without repeating the findViewById calls.
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Cells are filled in order; cases 1 and 2 return early once their index passes the list
		// end, so no later cell is bound to a missing item.
		for (int i = 0; i < 3; i++) {
			// tempPosition is recomputed from position*3 on every pass, so the +1 and +2 offsets
			// in later cases are relative to the row's first item and do not accumulate.
			int tempPosition=position*3;
			switch (i) {
			case 0:
				// The cell's tag carries the link that onnClickListener later parses into a URI.
				mHolder.relFirst.setTag(list.get(tempPosition).get("url"));
				mHolder.relFirstText.setText(list.get(tempPosition).get("company_name").toString());
				// The placeholder replaces whatever logo a recycled row showed before the new
				// image path is handled.
				mHolder.relFirstImage.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
				mHolder.relFirstImage.setTag(list.get(tempPosition).get("logo_mobile"));
				
				// A missing logo_mobile key throws NullPointerException at toString(); an empty
				// path leads to the placeholder branch.
				String imagePath=list.get(tempPosition).get("logo_mobile").toString();
				if (imagePath!=null&&imagePath.length()!=0) {
					// The whole row view is passed along with the path; the logo's tag was set to
					// the same path just above.
					appContext.getBitmapFromCache(imagePath, convertView);
				}else {
					mHolder.relFirstImage.setTag(null);
					mHolder.relFirstImage.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
				}
				
				mHolder.relFirst.setOnClickListener(onnClickListener);
				break;
			case 1:
				tempPosition=tempPosition+1;
				// Trace with 7 items on row 2: tempPosition is 7, which exceeds 6, so the second
				// and third cells are hidden and the method returns before case 2.
				if (tempPosition>list.size()-1) {
					mHolder.relSecond.setVisibility(View.INVISIBLE);
					mHolder.relThree.setVisibility(View.INVISIBLE);
					return convertView;
				}else {
					// Visibility is reset to VISIBLE because a recycled row may have been the
					// hidden tail of a partial row.
					mHolder.relSecond.setVisibility(View.VISIBLE);
					mHolder.relSecond.setTag(list.get(tempPosition).get("url"));
					mHolder.relSecondText.setText(list.get(tempPosition).get("company_name").toString());
					mHolder.relSecondImage.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
					mHolder.relSecondImage.setTag(list.get(tempPosition).get("logo_mobile"));
					
					String imagePath1=list.get(tempPosition).get("logo_mobile").toString();
					if (imagePath1!=null&&imagePath1.length()!=0) {
						appContext.getBitmapFromCache(imagePath1, convertView);
					}else {
						mHolder.relSecondImage.setTag(null);
						mHolder.relSecondImage.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
					}
					
					mHolder.relSecond.setOnClickListener(onnClickListener);
				}
				break;
			case 2:
				tempPosition=tempPosition+2;
				// Trace with 8 items on row 2: index 8 exceeds 7, so only the third cell is
				// hidden.
				if (tempPosition>list.size()-1) {
					mHolder.relThree.setVisibility(View.INVISIBLE);
					return convertView;
				}else {
					mHolder.relThree.setVisibility(View.VISIBLE);
					mHolder.relThree.setTag(list.get(tempPosition).get("url"));
					mHolder.relThreeText.setText(list.get(tempPosition).get("company_name").toString());
					mHolder.relThreeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
					mHolder.relThreeImage.setTag(list.get(tempPosition).get("logo_mobile"));
					
					String imagePath2=list.get(tempPosition).get("logo_mobile").toString();
					if (imagePath2!=null&&imagePath2.length()!=0) {
						appContext.getBitmapFromCache(imagePath2, convertView);
					}else {
						mHolder.relThreeImage.setTag(null);
						mHolder.relThreeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.image_place));
					}
					
					mHolder.relThree.setOnClickListener(onnClickListener);
				}
				break;
			}
		}
		return convertView;
	}

	/**
	 * One listener serves all three cells of every row; it relies on the clicked view's tag
	 * holding that item's url.
	 */
	private View.OnClickListener onnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (appContext.isLogin()) {
				// The tag is the "url" value set in getView; Uri.parse is applied to its string
				// form.
				Uri uri = Uri.parse(v.getTag().toString());
				Intent intent  = new Intent(Intent.ACTION_VIEW, uri);  
				context.startActivity(intent);
			}else {
				Intent intent=new Intent(context,LoginActivity.class);
				context.startActivity(intent);
				// The cast requires the adapter's context to be an Activity, otherwise it throws
				// ClassCastException.
				appContext.activity_in((Activity) context);
			}
		}
	};
	
	/**
	 * A flag of 0 replaces the current items with the new ones; any other value appends them after
	 * the existing items.
	 */
	public void reloadListView(int flag,List<Map<String, Object>> list) {
		if (flag==0) {
			this.list.clear();
		}
		this.list.addAll(list);
		// notifyDataSetChanged makes the list query getCount again, so the row count follows the
		// new item count.
		notifyDataSetChanged();
	}
	
	/**
	 * Holds the row container and the three cell layouts with their logo and name views, looked up
	 * once per inflated row.
	 */
	class ViewHolder {
		private LinearLayout magnateLinear;
		private RelativeLayout  relFirst;
		private ImageView relFirstImage;
		private TextView relFirstText;
		
		private RelativeLayout  relSecond;
		private ImageView relSecondImage;
		private TextView relSecondText;
		
		private RelativeLayout  relThree;
		private ImageView relThreeImage;
		private TextView relThreeText;
	}
	
}
