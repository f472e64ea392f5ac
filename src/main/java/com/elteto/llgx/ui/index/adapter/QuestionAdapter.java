/*
 * Binds a list of QuestionInfo articles to rows that show the title, the time and an icon. The
 * icon is loaded through the FinalBitmap instance the caller supplies. Rows reuse their child
 * views through a holder stored in the row's tag, so only newly inflated rows look the children
 * up.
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
import com.elteto.llgx.ui.index.entity.QuestionInfo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class QuestionAdapter extends BaseAdapter {

	private Context mContext;
	private List<QuestionInfo> mLists;
	/**
	 * Loader supplied by the caller; each bind hands it the row's image view and the icon address.
	 */
	private FinalBitmap fb;

	public QuestionAdapter(Context mContext, List<QuestionInfo> mLists,
			FinalBitmap fb) {
		this.mContext = mContext;
		this.mLists = mLists;
		this.fb = fb;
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
		// The row position is also the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.question_lv_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.question_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.question_time);
			holder.titleImg = (ImageView) convertView
					.findViewById(R.id.title_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Text and icon are set on every bind so a recycled row replaces the previous row's
		// content.
		QuestionInfo info = mLists.get(position);
		if (info != null) {
			holder.title.setText(info.getArticle_title());
			holder.time.setText(info.getArticle_time());
			fb.display(holder.titleImg, info.getIcon());
		}
		return convertView;
	}

	/**
	 * Caches one row's title, time and icon views and is stored as that row view's tag.
	 */
	class Holder {
		private TextView title;
		private TextView time;
		private ImageView titleImg;
	}

}
