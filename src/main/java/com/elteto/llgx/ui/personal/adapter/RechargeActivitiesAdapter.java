/*
 * Adapts a list of recharge card offers to list rows, each showing text built from the card's
 * record and send values. One selected position is kept: setSelected stores it and redraws, and
 * getView marks only the row whose position matches.
 */
package com.elteto.llgx.ui.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.personal.entity.RechargeCardInfo;

import java.util.List;

/**
 * 充值活动（充值卡）适配器，选中的一项有标记
 */
public class RechargeActivitiesAdapter extends BaseAdapter {

	private Context mContext;
	private List<RechargeCardInfo> mLists;
	/* 选中的项，-1表示没有选中 */
	private int selected = -1;

	public RechargeActivitiesAdapter(Context context, List<RechargeCardInfo> lists) {
		mContext = context;
		mLists = lists;
	}

	public void setItems(List<RechargeCardInfo> lists) {
		// Does not call notifyDataSetChanged; the new list shows only after that, or setSelected,
		// is called.
		mLists = lists;
	}

	public void setSelected(int position) {
		selected = position;
		// Redraws the visible rows, so the old mark is cleared and the new one is set.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return mLists == null ? 0 : mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists == null ? null : mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Reused rows keep their old state, which is why the selected flag is set again on
			// every bind below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_top_up_activities, null);
		}
		TextView card = (TextView) convertView.findViewById(R.id.tv_recharge_card);
		RechargeCardInfo info = mLists.get(position);
		// For record 100 and send 20 the text reads 充100元送20元.
		card.setText("充" + info.getRecord() + "元送" + info.getSend() + "元");
		// The selected state lets a state-based background or colour in the item layout show the
		// mark.
		card.setSelected(position == selected);
		return convertView;
	}
}
