/*
 * Shows the service agreement page in a WebView with JavaScript enabled. initView loads it only
 * when the network check passes and otherwise shows a no-network message.
 */
package com.elteto.llgx.ui.personal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.utils.Util;

public class ProtocalActivity extends BaseActivity implements OnClickListener {

    private WebView webview;

	@Override
	public View initLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.activity_protocal, null);
	}

	@Override
	public void initTopBar(View layout, TextView topLeft, TextView topMilldle,
			TextView topRight) {
		topMilldle.setText(mResoureces.getString(R.string.protacal));
	}

	@Override
	public void initData() {

	}

	@Override
	protected void initView() {
		webview = (WebView) findViewById(R.id.protocal_wv);
		// Without a network the WebView stays empty, and the page loads on the next reconnect
		// instead.
		if (!Util.checkNetworkAvailable(ProtocalActivity.this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		} else {
			String url = "http://www.shop.example/mobile/index.php?act=article&op=show&article_id=act=article&op=show_doc_user_fuwu";
            // 启用JavaScript
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadUrl(url);
	    }
	 }

	@Override
	protected void setListener() {

	}

	
	@Override
	public void onNetworkChange(boolean isNetConnect) {
		if(isNetConnect){
			// Reruns initView, which looks up the WebView again and reloads the page each time the
			// connection returns.
			initView();
		}
	}

}
