/*
 * Shows the shop's about-us article in a WebView. initView loads the page only when the network is
 * available, and otherwise shows a no-network dialog. onNetworkChange reloads the page once
 * connectivity returns.
 */
package com.elteto.llgx.ui.personal;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.utils.Util;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
	private WebView webview;
	@Override
	public View initLayout(LayoutInflater inflate) {
		// 初始化布局
		return inflate.inflate(R.layout.activity_about_us, null);
	}

	@Override
	public void initTopBar(View topBar, TextView topLeft, TextView topMilldle,
			TextView topRight) {
		// 初始化头部
		topMilldle.setText(mResoureces.getString(R.string.about_us));
	}

	@Override
	public void initData() {
	}

	@Override
	protected void initView() {
		// 初始化控件
		webview=(WebView) findViewById(R.id.about_wv);
		// The WebView is looked up before this check, so onNetworkChange can still reload it later
		// even when the first load was skipped.
		if (!Util.checkNetworkAvailable(AboutUsActivity.this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		}else{
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl("http://www.mall.example/mobile/index.php?act=article&op=show&article_id=42");
		}
			
	}


	@Override
	protected void setListener() {
	}

	@Override
	public void onNetworkChange(boolean isConnected) {
		// A disconnect does nothing, and the page already shown stays.
		if (isConnected) {
			webview.loadUrl("http://www.mall.example/mobile/index.php?act=article&op=show&article_id=42");
		}
		
	}
	
	

}
