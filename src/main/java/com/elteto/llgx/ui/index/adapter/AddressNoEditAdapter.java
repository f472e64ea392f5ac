/*
 * Shows AddressInfo records in the same row layout as the editable address list, but as a
 * single-choice picker. The edit and delete icons are hidden, and a check icon marks the row whose
 * position was last passed to setSelected. setSelected stores the position and redraws the list.
 * getView then compares each row's position with the stored one to choose the checked or unchecked
 * drawable, and recycles rows through a holder kept in each row's tag.
 */
package com.elteto.llgx.ui.index.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.index.entity.AddressInfo;

import java.util.List;

public class AddressNoEditAdapter extends BaseAdapter {

	private Context mContext;
	private List<AddressInfo> mLists;
	/**
	 * -1 matches no row because positions start at 0, so no row is checked until setSelected is
	 * called.
	 */
	private int selectedPosition = -1;

	public AddressNoEditAdapter(Context mContext, List<AddressInfo> mLists) {
		this.mContext = mContext;
		this.mLists = mLists;
	}

	public void setSelected(int position) {
		this.selectedPosition = position;
		// Redraws the rows so the old choice shows unchecked and the new one checked.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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

		Holder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.address_manage_lv_item, null);
			holder = new Holder();
			holder.memberName = (TextView) convertView
					.findViewById(R.id.order_address_name);
			holder.memberTel = (TextView) convertView
					.findViewById(R.id.order_address_tel);
			holder.memberAddress = (TextView) convertView
					.findViewById(R.id.order_address_address);
			holder.isDefault = (TextView) convertView
					.findViewById(R.id.tv_default_address);
			holder.delete = (ImageView) convertView
					.findViewById(R.id.address_delete);
			holder.edit = (ImageView) convertView
					.findViewById(R.id.order_address_edit);
			holder.check = (ImageView) convertView.findViewById(R.id.iv_check);
			// Made visible only when a row is first inflated. Recycled rows keep that state
			// because nothing hides the icon again.
			holder.check.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		AddressInfo info = mLists.get(position);
		if (info != null) {
			// Hidden on every bind so the shared layout's edit and delete icons never show in this
			// list.
			holder.delete.setVisibility(View.GONE);
			holder.edit.setVisibility(View.GONE);
			holder.memberName.setText(info.getTrue_name());
			holder.memberTel.setText(info.getMob_phone());
			holder.memberAddress.setText(info.getArea_info() + info.getAddress());
			if (info.getIs_default().equals("1")) {
				holder.isDefault.setText("默认地址");
			} else {
				holder.isDefault.setText("");
			}
		}
		// Runs outside the null check, so every row, even one with a null record, resets its check
		// icon. After setSelected(2), only position 2 shows the checked drawable, and a recycled
		// view that was checked earlier is switched back.
		if (this.selectedPosition == position) {
			holder.check.setImageDrawable(getDrawable(R.drawable.checked));
		} else {
			holder.check.setImageDrawable(getDrawable(R.drawable.unchecked));
		}
		return convertView;
	}

	/**
	 * Loads a drawable resource through the context's resources.
	 */
	private Drawable getDrawable(int resId) {
		return mContext.getResources().getDrawable(resId);
	}

	class Holder {
		private TextView memberName;
		private TextView memberTel;
		private TextView memberAddress;
		private TextView isDefault;
		private ImageView delete;
		private ImageView edit;
		private ImageView check;
	}

	public interface onEditAddressListener {
		public void onEditAddress(int position);
	}

}
