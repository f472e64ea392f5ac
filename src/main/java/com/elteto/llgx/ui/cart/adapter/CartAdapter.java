/*
 * Binds a list of CartList entries to list rows, inflating the row layout only when no recycled
 * view is offered and caching its child views in a Holder stored as the view's tag. Each bind
 * fills in the name, price, count and sum text, sets the checkbox from the entry's flag and loads
 * the image through the shared FinalBitmap. The add, subtract, delete and checkbox controls never
 * touch the list themselves; they pass the row position to the matching callback registered
 * through the four setters, so any change to the data is up to that callback's owner.
 */
package com.elteto.llgx.ui.cart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.cart.entity.CartList;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 购物车适配器
 * 
 */
public class CartAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list is kept by reference, so this adapter and its owner work on the same list
	 * object.
	 */
	private List<CartList> mLists;

	private FinalBitmap fb;

	private onAddNumListener mOnAddNumListener;// 增加商品数量
	private onSubNumListener mOnSubNumListener;// 减少商品数量

	private onDeleteItemListener mOnDeleteItemListener;// 删除商品
	private onGoodStateListener mOnGoodStateListener;// 改变商品选中状态

	public CartAdapter(Context context, List<CartList> lists, FinalBitmap fb) {
		mContext = context;
		mLists = lists;
		this.fb = fb;
	}

	public void setOnAddNumListener(onAddNumListener mOnAddNumListener) {
		this.mOnAddNumListener = mOnAddNumListener;
	}

	public void setOnSubNumListener(onSubNumListener mOnSubNumListener) {
		this.mOnSubNumListener = mOnSubNumListener;
	}

	public void setOnDeleteItemListener(
			onDeleteItemListener mOnDeleteItemListener) {
		this.mOnDeleteItemListener = mOnDeleteItemListener;
	}

	public void setOnGoodStateListener(
			onGoodStateListener mOnGoodStateListener) {
		this.mOnGoodStateListener = mOnGoodStateListener;
	}

	public int getCount() {
		// A null list counts as zero rows, so getView is only asked for rows of a non-null list.
		return mLists == null ? 0 : mLists.size();
	}

	public Object getItem(int position) {
		return mLists == null ? null : mLists.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and shift when entries are
		// added or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// children are looked up once, then cached in the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_cart_lv_item, null);
			holder.delete = (ImageView) convertView
					.findViewById(R.id.goods_delete);

			holder.sub = (ImageButton) convertView.findViewById(R.id.btn_sub);
			holder.add = (ImageButton) convertView.findViewById(R.id.btn_add);
			holder.choose_goods = (CheckBox) convertView
					.findViewById(R.id.cart_lv_item_ck);
			holder.goods_img = (ImageView) convertView
					.findViewById(R.id.cart_lv_item);
			holder.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.goods_price = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.goods_num = (TextView) convertView
					.findViewById(R.id.goods_num);
			holder.goods_sum = (TextView) convertView
					.findViewById(R.id.goods_sum);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		CartList info = mLists.get(position);
		// For a null entry nothing is rebound, so a recycled row keeps the text, image and click
		// listeners from the position it last showed.
		if (info != null) {
			holder.goods_name.setText(info.getGoods_name());
			holder.goods_price.setText(info.getGoods_price());
			holder.goods_num.setText(info.getGoods_num());
			holder.goods_sum.setText(info.getGoods_sum());
			// The check state is set from the entry on every bind because a recycled row may still
			// show another row's check.
			holder.choose_goods.setChecked(info.isFlag());
			fb.display(holder.goods_img,info.getGoods_image_url());
			
			// New listeners are attached on each bind so that each one captures this call's
			// position rather than the position the recycled view first held.
			holder.delete.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The callback is called without a null check, so setOnDeleteItemListener has
					// to be called before a delete button can be clicked.
					mOnDeleteItemListener.onDeleteItem(position);
				}
			});

			holder.add.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mOnAddNumListener.onAddNum(position);
				}
			});

			holder.sub.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mOnSubNumListener.onSubNum(position);
				}
			});
			// A click listener is used instead of a checked-change listener, so the setChecked
			// call above does not fire the callback while rows are bound.
			holder.choose_goods.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The box has already toggled on screen when this runs; the next bind resets
					// it from isFlag, so the callback has to update the entry's flag for the new
					// state to stay.
					mOnGoodStateListener.onGoodState(position);
				}
			});
		}

		return convertView;
	}

	public interface onAddNumListener {
		void onAddNum(int position);
	}

	public interface onSubNumListener {
		void onSubNum(int position);
	}

	public interface onDeleteItemListener {
		void onDeleteItem(int peisition);
	}

	public interface onGoodStateListener {
		void onGoodState(int position);
	}

	/**
	 * Holds the looked-up child views of one row so that rebinding a recycled row skips the
	 * findViewById calls.
	 */
	class Holder {
		public CheckBox choose_goods;
		public ImageView goods_img;
		public TextView goods_name;
		public TextView goods_price;
		public TextView goods_num;
		public TextView goods_sum;

		public ImageButton add;
		public ImageButton sub;

		public ImageView delete;
	}
}
