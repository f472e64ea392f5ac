/*
 * Builds, once per process at application start, the FinalHttp client and FinalBitmap loader that
 * screens fetch through getFh and getFb. It also sets up the universal ImageLoader with its
 * default configuration and starts listening for connectivity changes through the
 * NetworkBroadcastReceiver singleton.
 */
package com.elteto.llgx;

import android.app.Application;

import com.elteto.llgx.receiver.NetworkBroadcastReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;

/**
 * 应用程序：提供全局的网络请求和图片加载对象
 */
public class BaseApplication extends Application {

	/* 所有界面共用的网络请求 */
	private FinalHttp fh;
	/* 所有界面共用的图片加载 */
	private FinalBitmap fb;

	@Override
	public void onCreate() {
		super.onCreate();
		fh = new FinalHttp();
		fb = FinalBitmap.create(this);
		/* 首页轮播图在其它代码初始化图片加载器之前就要用到 */
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		/* 监听网络状态 */
		NetworkBroadcastReceiver.getInstance().registerReceiver(this);
	}

	public FinalHttp getFh() {
		return fh;
	}

	public FinalBitmap getFb() {
		return fb;
	}
}
