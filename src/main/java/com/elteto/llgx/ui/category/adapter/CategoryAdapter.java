package com.elteto.llgx.ui.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.category.entity.CategoryList;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Binds product rows, each with an image loaded through FinalBitmap, a name, market and current
 * prices, and a cart icon. Views are reused through a Holder tag. A tap on the cart icon hands the
 * whole list and the row position to the listener registered with setOnAddCartListener, which must
 * be set before any icon is tapped because the click calls it directly.
 */
public class CategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<CategoryList> mLists;
	private FinalBitmap fb;
	
	public CategoryAdapter(List<CategoryList> mLists,Context mContext,FinalBitmap fb){
		this.mContext=mContext;
		this.mLists=mLists;
		this.fb=fb;
	}
	
	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
		return mLists==null?0:mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists==null?null:mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated only when none is offered for reuse; a reused row gives back its
		// Holder from the tag.
		if(convertView==null){
			holder=new Holder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.activity_category_lv_item, null);
			holder.goods_img=(ImageView)convertView.findViewById(R.id.category_item_img);
			holder.goods_name=(TextView)convertView.findViewById(R.id.category_item_good_name);
			holder.goods_business_prices=(TextView)convertView.findViewById(R.id.business_price);
			holder.goods_now_prices=(TextView)convertView.findViewById(R.id.now_price);
			holder.cart_img=(ImageView)convertView.findViewById(R.id.category_item_cart_img);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		final CategoryList info=mLists.get(position);
		if(info!=null){
			//添加内容
			fb.display(holder.goods_img, info.getGoods_image_url());
			holder.goods_name.setText(info.getGoods_name());
			holder.goods_business_prices.setText(info.getGoods_marketPrice());
			holder.goods_now_prices.setText(info.getGoods_price());
			//添加加入购物车事件
			holder.cart_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnAddCartListener.onAddCart(mLists, position);
				}
			});
		}
		return convertView;
	}
	
	class Holder{
		public ImageView goods_img;
		public TextView goods_name;
		public TextView goods_business_prices;
		public TextView goods_now_prices;
		public ImageView cart_img;
	}
	
	public interface onAddCartListener{
		void onAddCart(List<CategoryList> lists,int position);
	}
	
	private onAddCartListener mOnAddCartListener;

	public void setOnAddCartListener(onAddCartListener mOnAddCartListener) {
		this.mOnAddCartListener = mOnAddCartListener;
	}

}
