package com.elteto.llgx.ui.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.category.entity.GcInfo;

import java.util.List;

/**
 * Binds second-level category rows, each showing only the category name, and reuses views through
 * a Holder tag.
 */
public class SecondAdapter extends BaseAdapter {
	private Context mContext;
	private List<GcInfo> sLists;
	
	public SecondAdapter(Context mContext,List<GcInfo> sLists){
		this.mContext=mContext;
		this.sLists=sLists;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return sLists==null?0:sLists.size();
	}

	@Override
	public Object getItem(int position) {
		return sLists==null?null:sLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.second_gc_item, null);
			holder=new Holder();
			holder.secondTitle=(TextView)convertView.findViewById(R.id.second_title);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		// A null entry leaves the reused row's previous title in place, since only non-null
		// entries update the text.
		GcInfo info=sLists.get(position);
		if(info!=null){
			holder.secondTitle.setText(info.getGc_name());
		}
		return convertView;
	}
	
	class Holder{
		private TextView secondTitle;
	}

}
