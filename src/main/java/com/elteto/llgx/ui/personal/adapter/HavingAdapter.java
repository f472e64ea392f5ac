/*
 * Feeds a list of recharge records to an AdapterView, inflating one row per record and filling
 * five TextViews with its serial, payment method, time, amount and gift value. Rows are recycled
 * through a Holder kept in the view tag, so the view lookups run once per inflated row. setItems
 * swaps the list reference, and each later count or bind reads whichever list is stored at that
 * moment.
 */
package com.elteto.llgx.ui.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.personal.entity.RecordListEntity;

import java.util.List;

public class HavingAdapter extends BaseAdapter {

	private Context mContext;

	private List<RecordListEntity> mLists;

	public HavingAdapter(Context context, List<RecordListEntity> lists) {
		mContext = context;
		mLists = lists;
	}

	/**
	 * Replaces the list reference only; the AdapterView shows the new rows once
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void setItems(List<RecordListEntity> list) {
		mLists = list;
	}

	@Override
	public int getCount() {

		// A null list and an empty list both give 0 rows.
		return mLists != null && mLists.size() > 0 ? mLists.size() : 0;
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
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chongzhi_record_lv_item, null);
			holder.chongzhiId = (TextView) convertView.findViewById(R.id.chongzhi_id);
			holder.chongzhiWay = (TextView) convertView.findViewById(R.id.chongzhi_way);
			holder.chongzhiTime = (TextView) convertView.findViewById(R.id.chongzhi_time);
			holder.chongzhiMoney = (TextView) convertView.findViewById(R.id.chonghzi_money);
			holder.tv_presenter = (TextView) convertView.findViewById(R.id.tv_presenter);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the Holder that the inflate branch attached to it.
			holder = (Holder) convertView.getTag();
		}
		RecordListEntity info = mLists.get(position);
		if (info != null) {
			// Appending an empty string turns the serial into text, so a null serial is shown as
			// the word null.
			holder.chongzhiId.setText(info.getPdr_sn() + "");
			holder.chongzhiWay.setText(info.getPdr_payment_name());
			holder.chongzhiTime.setText(info.getPdr_payment_time());
			double add = info.getPdr_add_amount();			
			double amount = info.getPdr_amount();
			// With add 120 and amount 100 the row shows ¥100.0 and 20.0; with add 0 and amount 50
			// it shows ¥50.0 and 0.0.
			if (add <= 0) {
				holder.chongzhiMoney.setText("¥"+amount);
				holder.tv_presenter.setText(String.valueOf(add));
			} else if (add > 0) {
				holder.chongzhiMoney.setText("¥"+amount);
				holder.tv_presenter.setText(String.valueOf(add - amount));
			}
		}
		return convertView;
	}

	/**
	 * Caches the five row TextViews so recycled rows skip findViewById.
	 */
	class Holder {
		public TextView chongzhiId;
		public TextView chongzhiWay;
		public TextView chongzhiTime;
		public TextView chongzhiMoney;
		public TextView tv_presenter;
	}
}
