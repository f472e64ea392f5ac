/*
 * Pages a list of banner entries in a ViewPager. It inflates one image page per position and maps
 * the large page count back onto the real list with a modulo. Each page loads its picture from the
 * entry's image URL through the shared ImageLoader. When tapped, a page opens the banner content
 * screen with the entry's link. instantiateItem adds each page to the container and destroyItem
 * removes it, with the page view itself serving as the key object.
 */
package com.elteto.llgx.ui.index.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.index.IndexBannerContent;
import com.elteto.llgx.ui.index.entity.IndexBannerEntity;
import com.elteto.llgx.utils.ImageLoaderUtils;
import com.elteto.llgx.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FocusImageAdapter extends PagerAdapter {
	private List<IndexBannerEntity> imageInfos;
	private Context context;
	private ImageLoader imageLoader;

	public FocusImageAdapter(Context context, List<IndexBannerEntity> imageInfos) {
		this.context = context;
		this.imageInfos = imageInfos;
		imageLoader = ImageLoader.getInstance();
	}

	public void setItems(List<IndexBannerEntity> imageInfos) {
		// Replaces the list that later instantiateItem calls read; pages already built keep their
		// old content.
		this.imageInfos = imageInfos;
	}

	// Large page count so the banner appears to loop endlessly
	@Override
	public int getCount() {
		return (imageInfos != null && imageInfos.size() > 0) ? 32767
				: 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page view itself as its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.item_viewpager_focus_image,
				null);
		ImageView iv_focus_image = (ImageView) view
				.findViewById(R.id.iv_focus_image);
		// Wraps the page index onto the list, so with 3 entries page 7 shows entry 1. getCount
		// returns 0 for an empty or null list, so that case yields no pages.
		position = position % imageInfos.size();
		IndexBannerEntity indexBannerEntity = imageInfos.get(position);
		final String url = indexBannerEntity.getNavigation_url();
		iv_focus_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank link makes the tap do nothing; otherwise the link goes to the new screen
				// under the key "url".
				if (!TextUtils.isEmpty(url)) {
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					Util.changeActivity(context, IndexBannerContent.class,
							bundle);
				}
			}
		});
		String url_image = indexBannerEntity.getNavigation_img();
		imageLoader.displayImage(url_image, iv_focus_image,
				ImageLoaderUtils.getDisplayImageOptions());
		container.addView(view);
		return view;
	}

}
