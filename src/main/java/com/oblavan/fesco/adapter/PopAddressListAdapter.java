/*
 * Lists address choices in a popup and reports the tapped one back. Each item is shown by its
 * toString() value. The item equal to the selectAddress string given at construction is coloured
 * blue with its marker image shown; all others are black with the image removed. A click hands the
 * item's text to SearchActivity.PopCallBack.backAddress, and reloadListView swaps in a new set of
 * items while keeping the same selection.
 */
package com.oblavan.fesco.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.ui.SearchActivity;

import java.util.List;

public class PopAddressListAdapter extends BaseAdapter {
	private List list;
	private LayoutInflater inflater = null; 
	private Context context;
	private AppContext appContext;
	private SearchActivity.PopCallBack popCallBack;
	/**
	 * Compared with each item's string form; it must not be null when passed in, since getView
	 * calls equals on it.
	 */
	private String selectAddress="";
	
	public PopAddressListAdapter(SearchActivity.PopCallBack popCallBack,
			String selectAddress,List list, Context context,AppContext appContext) {
		this.popCallBack = popCallBack;
		this.selectAddress=selectAddress;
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
		final ViewHolder mHolder;
		if (convertView==null) {
			mHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.search_end_pop_list_item, parent,false);
			mHolder.textView=(TextView) convertView.findViewById(R.id.pop_add_text);
			mHolder.imageView=(ImageView) convertView.findViewById(R.id.pop_add_image);
			
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		mHolder.textView.setText(list.get(position).toString());
		// The text is also stored as the tag, which the click listener reads back.
		mHolder.textView.setTag(list.get(position).toString());
		// Both branches set colour and visibility, so a recycled row never keeps the highlight of
		// a previous item.
		if (selectAddress.equals(list.get(position).toString())) {
			mHolder.textView.setTextColor(context.getResources().getColor(R.color.blue_10a1d7));
			mHolder.imageView.setVisibility(View.VISIBLE);
		}else {
			mHolder.textView.setTextColor(context.getResources().getColor(R.color.black_333333));
			// GONE rather than INVISIBLE, so unselected rows reserve no space for the marker.
			mHolder.imageView.setVisibility(View.GONE);
		}
		
		// mHolder is final so the listener can capture it; the tag is read at click time, so the
		// listener reports the item currently bound to this row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popCallBack.backAddress(mHolder.textView.getTag().toString());
			}
		});
		
		return convertView;
	}
	
	/**
	 * Replaces all items; selectAddress stays as it was.
	 */
	public void reloadListView(List list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		private TextView textView;
		private ImageView imageView;
	}
	
}
