/*
 * Feeds a ListView with LogInfo rows, each showing a message and a time. Inflated rows are reused
 * through a Holder kept in the view tag, so findViewById runs once per row view.
 */
package com.elteto.llgx.ui.cart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.cart.entity.LogInfo;

import java.util.List;

/**
 * 服务状态（物流记录）适配器
 */
public class ServerStateAdapter extends BaseAdapter {
	private Context mContext;
	private List<LogInfo> mLists;

	public ServerStateAdapter(Context context, List<LogInfo> lists) {
		mContext = context;
		mLists = lists;
	}

	public int getCount() {
		// A null list behaves as empty.
		return mLists == null ? 0 : mLists.size();
	}

	public Object getItem(int position) {
		return mLists == null ? null : mLists.get(position);
	}

	/**
	 * Positions double as ids.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.server_state_lv_item, null);
			holder.msg = (TextView) convertView.findViewById(R.id.server_state_tv);
			holder.time = (TextView) convertView.findViewById(R.id.server_state_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		LogInfo info = mLists.get(position);
		// A null entry leaves a recycled row showing whatever text it held before.
		if (info != null) {
			holder.msg.setText(info.getLog_msg());
			holder.time.setText(info.getLog_time());
		}
		return convertView;
	}

	/**
	 * Caches the two text views of one inflated row.
	 */
	class Holder {
		public TextView msg;
		public TextView time;
	}
}
