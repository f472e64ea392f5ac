/*
 * Binds a list of AddressInfo records to list rows that show the name, phone, joined area and
 * street address, and a default-address label. Taps on each row's edit and delete icons go to the
 * listeners the caller sets, with the row position. getCount and getItem read the caller's list
 * directly. getView uses the view-holder pattern, so a recycled row skips the child view lookups.
 */
package com.elteto.llgx.ui.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.index.entity.AddressInfo;

import java.util.List;

public class AddressAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stored by reference, so changes the caller makes to this list appear once the adapter is
	 * told its data changed.
	 */
	private List<AddressInfo> mLists;
	private onDeleteAddressListener mOnDeleteAddressListener;
	private onEditAddressListener mOnEditAddressListener;

	public AddressAdapter(Context mContext, List<AddressInfo> mLists) {
		this.mContext = mContext;
		this.mLists = mLists;
	}

	public void setOnDeleteAddressListener(
			onDeleteAddressListener mOnDeleteAddressListener) {
		this.mOnDeleteAddressListener = mOnDeleteAddressListener;
	}

	public void setOnEditAddressListener(
			onEditAddressListener mOnEditAddressListener) {
		this.mOnEditAddressListener = mOnEditAddressListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mLists == null ? 0 : mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists == null ? null : mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is also the id, so ids stay stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder holder;
		// Only a new row inflates the layout and looks up its children; a recycled row gets its
		// Holder back from the tag set below.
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
			holder.editAddress = (ImageView) convertView
					.findViewById(R.id.order_address_edit);
			holder.deleteAddress = (ImageView) convertView
					.findViewById(R.id.address_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		AddressInfo info = mLists.get(position);
		if (info != null) {
			holder.memberName.setText(info.getTrue_name());
			holder.memberTel.setText(info.getMob_phone());
			// Area text and street address are joined with no separator, so area "A" and address
			// "B" show as "AB".
			holder.memberAddress.setText(info.getArea_info() + info.getAddress());
			// Only the value "1" marks the default address. Any other value clears the label so a
			// recycled row does not keep the previous row's label.
			if (info.getIs_default().equals("1")) {
				holder.isDefault.setText("默认地址");
			} else {
				holder.isDefault.setText("");
			}

			// Listeners are reattached on every bind. Otherwise a recycled row's icons would
			// report the position of the row it showed before.
			holder.editAddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnEditAddressListener.onEditAddress(position);
				}
			});

			holder.deleteAddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnDeleteAddressListener.onDeleteAddress(position);
				}
			});
		}

		return convertView;
	}

	/**
	 * Caches one row's child views and is stored as that row view's tag.
	 */
	class Holder {
		private TextView memberName;
		private TextView memberTel;
		private TextView memberAddress;
		private TextView isDefault;
		private ImageView editAddress;
		private ImageView deleteAddress;
	}

	/**
	 * Receives the list position of the row whose delete icon was tapped.
	 */
	public interface onDeleteAddressListener {
		public void onDeleteAddress(int position);
	}

	public interface onEditAddressListener {
		public void onEditAddress(int position);
	}

}
