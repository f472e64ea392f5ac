/*
 * Lists DerformGoodDetail entries as rows showing an image, name, market price, price, count and
 * total. The image is loaded through the shared FinalBitmap, with a bitmap decoded from a local
 * drawable given as its extra bitmap arguments. The market price alone is parsed to a double and
 * passed through Util.m2, with "暂无" shown when it can't be parsed; the other values are shown as
 * received. Rows use the holder pattern: inflate once, cache child views in a Holder tag, rebind
 * on every call.
 */
package com.elteto.llgx.ui.cart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.cart.entity.DerformGoodDetail;
import com.elteto.llgx.utils.LogTool;
import com.elteto.llgx.utils.Util;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 商品详情适配器
 * 
 */
public class DerformGoodsDetailAdapter extends BaseAdapter {
	
	/**
	 * Tag used for the LogTool output in getView.
	 */
	private final String TAG = "DerformGoodsDetailAdapter";
	private Context mContext;
	private List<DerformGoodDetail> mLists;
	private FinalBitmap fb;

	public DerformGoodsDetailAdapter(Context context,
			List<DerformGoodDetail> lists,FinalBitmap fb) {
		mContext = context;
		mLists = lists;
		this.fb = fb;
	}

	/**
	 * A null list counts as zero rows.
	 */
	public int getCount() {
		return mLists == null ? 0 : mLists.size();
	}

	public Object getItem(int position) {
		return mLists == null ? null : mLists.get(position);
	}

	/**
	 * The row position is used as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goods_detail_lv_item, null);
			holder = new Holder();
			holder.goodsImg = (ImageView) convertView
					.findViewById(R.id.derform_goods_img);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.derform_goods_name);
			holder.goodsMarketPrice = (TextView) convertView
					.findViewById(R.id.derform_business_price);
			holder.goodsPrice = (TextView) convertView
					.findViewById(R.id.derform_price);
			holder.goodsNum = (TextView) convertView
					.findViewById(R.id.derform_goods_num);
			holder.goodsTotal = (TextView) convertView
					.findViewById(R.id.derform_goods_sum);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		DerformGoodDetail info = mLists.get(position);

		if (info != null) {
			
			// The drawable is decoded again on every bind of a non-null entry, so each call makes
			// a new Bitmap.
			Bitmap bitFail = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.images_chothes);
			
			// The same decoded bitmap is given for both extra bitmap arguments of display.
			fb.display(holder.goodsImg,info.getGoods_image_url(),bitFail,bitFail);
			holder.goodsName.setText(info.getGoods_name());
			// Logs the raw market price once per bound row, before it is parsed.
			LogTool.e(TAG, "goods market price is " + info.getGoods_marketprice());
			// A null, empty or non-numeric market price falls back to "暂无".
			if (info.getGoods_marketprice() == null) {
				holder.goodsMarketPrice.setText("暂无");
			} else {
				// Double.parseDouble trims surrounding spaces and also accepts "NaN" and
				// "Infinity", so " 12.5 " reaches Util.m2 as 12.5 and those words reach it without
				// an exception.
				try {
					holder.goodsMarketPrice.setText(Util.m2(Double.parseDouble(info
							.getGoods_marketprice())));
				} catch (NumberFormatException e) {
					holder.goodsMarketPrice.setText("暂无");
				}
			}

			// Price, count and total are shown exactly as received, unlike the market price above.
			holder.goodsPrice.setText(info.getGoods_price());
			holder.goodsNum.setText(info.getGoods_num());
			holder.goodsTotal.setText(info.getGoods_total());
		}

		return convertView;
	}

	/**
	 * Caches the child views of one row so that rebinding a recycled row skips the lookups.
	 */
	class Holder {
		public ImageView goodsImg;
		public TextView goodsName;
		public TextView goodsMarketPrice;
		public TextView goodsPrice;
		public TextView goodsNum;
		public TextView goodsTotal;
	}
}
