/*
 * Supplies one DisplayImageOptions instance for Universal Image Loader, built on the first request
 * and reused after that. Stub, empty-URI and failure images all use the banner drawable, and
 * images are cached in memory and on disk without scaling.
 */
package com.elteto.llgx.utils;

import android.graphics.Bitmap;

import com.elteto.llgx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoaderUtils {

	private static DisplayImageOptions options;

	private ImageLoaderUtils() {

	}

	/**
	 * Lazily builds the shared display options, using the banner image as placeholder.
	 * 
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		if (options == null) {

			// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, which halves bitmap
			// memory but drops alpha.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.home_image_banner)
			.showImageForEmptyUri(R.drawable.home_image_banner)
			.showImageOnFail(R.drawable.home_image_banner)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}

		return options;
	}

}
