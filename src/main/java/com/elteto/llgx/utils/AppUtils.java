/*
 * Returns the screen width or height in pixels of the default display, measured once and kept in
 * static fields that both methods share.
 */
package com.elteto.llgx.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 
 * Gets some common display parameters for the application.
 * 
 */
public class AppUtils {
	
	private static WindowManager wm;
	
	private static Point outSize = new Point();

	private AppUtils() {
		
	}

	@SuppressLint("NewApi")
	public static int getWidth(Context context) {
		// Only the first call to either method measures the display; every later call returns the
		// size stored then.
		if (wm == null) {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getSize(outSize);
		}
		return outSize.x;
	}

	@SuppressLint("NewApi")
	public static int getHeight(Context context) {
		if (wm == null) {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getSize(outSize);
		}
		return outSize.y;
	}
}
