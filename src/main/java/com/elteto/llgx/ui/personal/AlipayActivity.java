/*
 * Hosts a payment page in a WebView. The page address arrives in the launching intent's bundle
 * under pay_url, and every link the page opens is loaded inside the same view. When the page
 * navigates to the app's own return scheme, the activity destroys the view, goes home, broadcasts
 * an index action and finishes. Pressing back walks the WebView history first; once no history
 * remains, it also closes any still-open order confirmation, payment and having screens.
 */
package com.elteto.llgx.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.cart.DerformConfirmActivity;
import com.elteto.llgx.ui.cart.DerformPayActivity;
import com.elteto.llgx.utils.Util;

/** 
 * 
 * Description:支付宝
 */
public class AlipayActivity extends BaseActivity {
	private WebView webview;
	@Override
	public View initLayout(LayoutInflater inflate) {
		// 初始化布局
		return inflate.inflate(R.layout.alipay_activity, null);
	}

	@Override
	public void initTopBar(View topBar, TextView topLeft, TextView topMilldle,
			TextView topRight) {
		// 初始化头部
		topBar.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
	}

	@Override
	protected void initView() {
		// 初始化控件
		if (!Util.checkNetworkAvailable(AlipayActivity.this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		}else {
			webview=(WebView) findViewById(R.id.webview);
			webview.setVisibility(View.VISIBLE);
			WebSettings ws=webview.getSettings();
			ws.setJavaScriptEnabled(true);
			webview.getSettings().setDefaultTextEncodingName("utf-8");
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.setWebViewClient(new HelloWebViewClient());
			Intent intent = getIntent();
			Bundle bun = intent.getBundleExtra(Util.BUNDLE);
			String url=bun.getString("pay_url");
			
			webview.loadUrl(url);
		}
	}


	/**
     * 
     * WebViewClient主要帮助WebView处理各种通知、请求事件的
     */  
    private class HelloWebViewClient extends WebViewClient {  
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        	// Returning true tells the WebView that the client handled the navigation, so links
        	// stay in this view instead of opening an external browser.
        	webview.loadUrl(url);
        	if (url.equals("mallappuser://")) {
        		webview.destroy();
        		Util.changeActivity(mContext, HomeActivity.class, null);
        		Intent intent = new Intent();
				intent.setAction("index");
				sendBroadcast(intent);
        		finish();
			}
            return true;  
        }  
    }  
  

	/**keycode从下到上依次为
	 *返回键：4 menu键：82  home键：3  搜索键：84
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Only the back key with no page history left reaches here. These screens are closed
	        // through their static instance fields, and the default back handling below then runs.
	        if (keyCode == KeyEvent.KEYCODE_BACK && (webview == null || !webview.canGoBack())) {  
	        	if (DerformPayActivity.instance!=null) {
	        		DerformPayActivity.instance.finish();
				}
	        	if (DerformConfirmActivity.instance!=null) {
	        		DerformConfirmActivity.instance.finish();
				}
	        	if (HavingActivity.instance!=null) {
					HavingActivity.instance.finish();
				}

	        }	
	        // webview为空表示无网络时未初始化
	        if (webview != null && webview.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
	        	webview.goBack();
	        	return true;
	        }else {
	        	return super.onKeyDown(keyCode, event);
			}
	}  
	@Override
	protected void setListener() {
	}

	@Override
	public void onNetworkChange(boolean isConnected) {
	}
	
	

}
