/*
 * Shows search-history terms as a list with one text row per entry, and passes the tapped row's
 * text back through the search screen's PopCallBack so the caller can search with it again. Rows
 * are recycled through a ViewHolder kept in each row's tag. reloadListView swaps the backing list
 * and tells the list view to redraw.
 */
package com.oblavan.fesco.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.ui.SearchActivity;

import java.util.List;

/**
 * 搜索历史记录列表，点击一条记录按该词重新搜索
 */
public class SearchHistoryListAdapter extends BaseAdapter {
	/**
	 * Raw list: each row shows the element's toString(), so elements of any type are accepted.
	 */
	private List list;
	private LayoutInflater inflater = null;
	private SearchActivity.PopCallBack popCallBack;

	public SearchHistoryListAdapter(List list, Context context, AppContext appContext,
			SearchActivity.PopCallBack popCallBack) {
		this.list = list;
		this.popCallBack = popCallBack;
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
		// Items have no stable ids; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_history_list_item, parent, false);
			mHolder.textView = (TextView) convertView.findViewById(R.id.search_history_text);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.textView.setText(list.get(position).toString());
		// A new listener is set on every bind, so a recycled row never keeps the click of the
		// entry it showed before. It reads the row's text when tapped, which is the term bound
		// just above.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popCallBack.backHistoryList(mHolder.textView.getText().toString());
			}
		});
		return convertView;
	}

	/**
	 * The list is replaced, not merged; notifyDataSetChanged makes getView run again against the
	 * new list.
	 */
	public void reloadListView(List list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		private TextView textView;
	}

}
