/*
 * Shows a read-only list of ClothesDetailList entries, one row per garment, with name, colour,
 * blemish, stain, parts and laundry way as plain text. Rows follow the holder pattern: a layout is
 * inflated only when no recycled view is offered, its text views are cached in a Holder set as the
 * view's tag, and every call rebinds the text. There are no listeners, so rows only display data.
 */
package com.elteto.llgx.ui.cart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.cart.entity.ClothesDetailList;

import java.util.List;

/**
 * 干洗商品细节显示适配器
 * 
 */
public class ClothesDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClothesDetailList> mLists;

	public ClothesDetailAdapter(Context context, List<ClothesDetailList> lists) {
		mContext = context;
		mLists = lists;
	}

	public int getCount() {
		// A null list gives zero rows, so getView never reads from a null list.
		return mLists == null ? 0 : mLists.size();
	}

	public Object getItem(int position) {
		return mLists == null ? null : mLists.get(position);
	}

	public long getItemId(int position) {
		// The row position is used as the id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Inflation and view lookups happen only for a new row; recycled rows reuse the Holder
		// from their tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.clothes_detail_lv_item, null);
			holder.clothesName = (TextView) convertView
					.findViewById(R.id.clothes_name);
			holder.clothesColor = (TextView) convertView
					.findViewById(R.id.clothes_color);
			holder.clothesResult = (TextView) convertView
					.findViewById(R.id.washing_result);
			holder.clothesBads = (TextView) convertView
					.findViewById(R.id.clothes_bd_tv);
			holder.parts = (TextView) convertView.findViewById(R.id.parts);
			holder.effect = (TextView) convertView.findViewById(R.id.effect);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ClothesDetailList info = mLists.get(position);
		// A null entry leaves a recycled row showing the text of whichever garment it last
		// displayed.
		if (info != null) {
			holder.clothesName.setText(info.getCl_name());
			holder.clothesColor.setText(info.getCl_color());
			// The blemish value goes to the view with id washing_result and the stain value to
			// clothes_bd_tv.
			holder.clothesResult.setText(info.getCl_blemish());
			holder.clothesBads.setText(info.getCl_stain());
			holder.parts.setText(info.getCl_parts());
			holder.effect.setText(info.getLaundry_way());
		}

		return convertView;
	}

	class Holder {
		public TextView clothesName;
		public TextView clothesColor;
		public TextView clothesResult;
		public TextView clothesBads;
		public TextView parts;
		public TextView effect;
	}
}
