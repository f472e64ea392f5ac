/*
 * Shows a web page full screen. The top bar is hidden, JavaScript is enabled, and a default zoom
 * is picked from screen density. The address is the "url" string in the bundle extra under
 * Util.BUNDLE; it is loaded during setup and again when the network returns.
 */
package com.elteto.llgx.ui.index;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.utils.Util;

public class IndexBannerContent extends BaseActivity{
	
	private WebView mWebView;
	
	@Override
	protected void setListener() {
		
	}
	
	@Override
	public View initLayout(LayoutInflater layoutInflater) {
		return layoutInflater.inflate(R.layout.index_banner_content, null);
	}

	@Override
	public void initTopBar(View layout, TextView topLeft, TextView topMilldle,
			TextView topRight) {
		layout.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		
	}

	@Override
	protected void initView() {
		
		mWebView = (WebView) findViewById(R.id.web_view);
		
		// 获得mWebView的设置对象
		WebSettings settings = mWebView.getSettings();
		// 设置支持js
		settings.setJavaScriptEnabled(true);
		// 设置分辨率
		switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		case DisplayMetrics.DENSITY_LOW:
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		default:
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		}
		
        // Without the bundle extra, nothing is loaded.
        if (getIntent().getBundleExtra(Util.BUNDLE)!=null) {
        	Bundle bundle = getIntent().getBundleExtra(Util.BUNDLE);
        	String url = bundle.getString("url");
        	mWebView.loadUrl(url);
		}
	}
	
	@Override
	public void onNetworkChange(boolean isNetWorkAvailable) {
		if(isNetWorkAvailable){
			// Reloads the address from the intent, so after reconnecting the view returns to the
			// starting page.
			if (getIntent().getBundleExtra(Util.BUNDLE)!=null) {
				Bundle bundle = getIntent().getBundleExtra(Util.BUNDLE);
				String url = bundle.getString("url");
				mWebView.loadUrl(url);
			}
		}
	}
}
