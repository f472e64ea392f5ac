/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal), a library no registry serves: loads an image
 * over HTTP on a worker thread (through FinalHttp's "afinal.server" setting) and shows it.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, null, null);
	}

	/** Shows loadingBitmap at once, then the image, or loadfailBitmap when it cannot be had. */
	public void display(final ImageView imageView, final String uri, Bitmap loadingBitmap,
			final Bitmap loadfailBitmap) {
		imageView.setImageBitmap(loadingBitmap);
		imageView.setTag(uri);
		final Handler main = new Handler(Looper.getMainLooper());
		FinalHttp.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(FinalHttp.target(uri)).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap shown = bitmap == null ? loadfailBitmap : bitmap;
				main.post(new Runnable() {
					@Override
					public void run() {
						// a recycled row may already show another image
						if (uri == null || uri.equals(imageView.getTag())) {
							imageView.setImageBitmap(shown);
						}
					}
				});
			}
		});
	}
}
