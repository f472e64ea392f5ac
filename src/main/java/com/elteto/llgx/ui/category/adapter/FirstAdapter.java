package com.elteto.llgx.ui.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.category.entity.GcInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Binds first-level category rows with a name, an image and a highlighted background for the
 * chosen entry. Images are loaded through the global ImageLoader instance, which the constructor
 * sets up with the default configuration. Each image address is built from the category's gc_id.
 */
public class FirstAdapter extends BaseAdapter {
	private Context mContext;
	private List<GcInfo> fLists;
	private FinalBitmap fb;

	public FirstAdapter(Context mContext,List<GcInfo> fLists,FinalBitmap fb){
		this.mContext=mContext;
		this.fLists=fLists;
		this.fb=fb;
		ImageLoaderConfiguration configuration=ImageLoaderConfiguration.createDefault(mContext);
		// Runs each time an adapter is built, initializing the shared ImageLoader instance with
		// its default configuration.
		ImageLoader.getInstance().init(configuration);
	}
	
	@Override
	public int getCount() {
		return fLists==null?0:fLists.size();
	}

	@Override
	public Object getItem(int position) {
		return fLists==null?null:fLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.gc_first_item, null);
			holder=new Holder();
			holder.first=(TextView)convertView.findViewById(R.id.gc_first_title);
			holder.img=(ImageView)convertView.findViewById(R.id.gc_first_img);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		GcInfo info=fLists.get(position);
		if(info!=null){
			holder.first.setText(info.getGc_name());
			// The image address is a fixed category-picture prefix plus the gc_id and ".jpg", so
			// gc_id 7 ends in category-pic-7.jpg.
			ImageLoader.getInstance().displayImage("http://www.shop.example/data/upload/shop/common/category-pic-"+info.getGc_id()+".jpg", holder.img);
			// Both branches set a background, so a reused row never keeps the highlight of a
			// previously chosen category.
			if(info.isChoose()){
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_bg));
			}else{
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.trans));
			}
		}
		return convertView;
	}
	
	public class Holder{
		private TextView first;
		private ImageView img;
	}

}
