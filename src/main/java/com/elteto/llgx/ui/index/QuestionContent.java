/*
 * Shows one question's article in a WebView. initView reads article_id from the intent bundle
 * stored under Util.BUNDLE, builds the article URL, enables JavaScript, picks a default zoom from
 * the screen density and loads the page. Without a network it only shows a message, and
 * onNetworkChange calls initView again to retry.
 */
package com.elteto.llgx.ui.index;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.utils.Util;

/**
 * 问题内容
 */
public class QuestionContent extends BaseActivity implements View.OnClickListener{
	private WebView mWebView;
	
	@Override
	public View initLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.question_content, null);
	}

	@Override
	public void initTopBar(View layout, TextView left, TextView middle,
			TextView right) {
		middle.setText(mResoureces.getString(R.string.question));
	}

	@Override
	public void initData() {
	}

	@Override
	protected void initView() {
		mWebView=(WebView)findViewById(R.id.question_content);
		if(!Util.checkNetworkAvailable(this)){
			Util.showMsgConfirm(mContext, "暂无网络连接");
		}else{
			Bundle bundle=getIntent().getBundleExtra(Util.BUNDLE);
			String url="http://www.shop.example/mobile/index.php?act=article&op=show&article_id="+bundle.getString("article_id");
			WebSettings setting = mWebView.getSettings();
			setting.setJavaScriptEnabled(true);
			// 按屏幕密度选择默认缩放
			int densityDpi = getResources().getDisplayMetrics().densityDpi;  
		    // High density maps to FAR, medium to MEDIUM and low to CLOSE. Any other density,
		    // xhdpi for example, falls back to MEDIUM.
		    switch (densityDpi)  
		    {  
		    case DisplayMetrics.DENSITY_HIGH:  
		        setting.setDefaultZoom(ZoomDensity.FAR);  
		        break;  
		    case DisplayMetrics.DENSITY_MEDIUM:  
		        setting.setDefaultZoom(ZoomDensity.MEDIUM);  
		        break;  
		    case DisplayMetrics.DENSITY_LOW:  
		        setting.setDefaultZoom(ZoomDensity.CLOSE);  
		        break;  
		    default:  
		        setting.setDefaultZoom(ZoomDensity.MEDIUM);  
		    }
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onNetworkChange(boolean isNetworkAvalible) {
		if (isNetworkAvalible) {
			initView();
		}
	}
}
