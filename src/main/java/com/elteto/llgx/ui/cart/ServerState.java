/*
 * Shows the logistics log for one order. It displays the supportCode from the intent bundle and
 * sends the logisticCode to the server. A progress dialog stays up while the request runs. The
 * reply's array replaces the rows in mLists, the list the adapter was built on. getServerStateList
 * runs once from initView and again whenever onNetworkChange reports a connection. An expired
 * session clears the stored login flag and offers the login screen.
 */
package com.elteto.llgx.ui.cart;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.cart.adapter.ServerStateAdapter;
import com.elteto.llgx.ui.cart.entity.LogInfo;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 *	服务状态
 *
 */
public class ServerState extends BaseActivity {

	private TextView derformId;
	private ListView mListView;
	/**
	 * mList briefly holds each parsed reply; mLists is the instance the adapter keeps and is
	 * refilled in place.
	 */
	List<LogInfo> mList;
	List<LogInfo> mLists;
	ServerStateAdapter adapter;
	/**
	 * Created once in initView and reused for every fetch, including fetches started by
	 * reconnects.
	 */
	CustomProgressDialog cDialog;
	List<Map<String,Object>> logLists;
	
	@Override
	public View initLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.server_state, null);
	}

	@Override
	public void initTopBar(View layout, TextView topLeft, TextView topMilldle, TextView topRight) {
		topMilldle.setText(mResoureces.getString(R.string.server_state));
	}

	@Override
	public void initData() {
		
	}

	@Override
	protected void initView() {
		derformId = (TextView) findViewById(R.id.derform_id);
		mListView = (ListView) findViewById(R.id.serverState_lv);
		cDialog = CustomProgressDialog.createDialog(mContext);
		// The launch bundle is assumed present here; ServerState is started by DerformDetail with
		// supportCode and logisticCode.
		derformId.setText(getIntent().getBundleExtra(Util.BUNDLE).getString("supportCode"));
		mList = new ArrayList<LogInfo>();
		mLists = new ArrayList<LogInfo>();
		
		adapter = new ServerStateAdapter(mContext, mLists);
		mListView.setAdapter(adapter);
		// The first fetch starts as soon as the views and adapter exist.
		getServerStateList();
	}

	private void getServerStateList() {
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		}else{
			Bundle bundle = getIntent().getBundleExtra(Util.BUNDLE);
			logLists = new ArrayList<Map<String,Object>>();
			// The dialog is shown only when a request is actually sent, so the offline branch
			// never leaves it open.
			cDialog.show();
			String url = "https://www.laundry-shop.example/mobile/index.php?act=member_order&op=get_logistic";
			AjaxParams params = new AjaxParams();
			SharedPreferences sp = getSharedPreferences("loginInfo",MODE_PRIVATE);
			params.put("key",sp.getString("key", ""));
			params.put("logistic_code",bundle.getString("logisticCode"));
			AjaxCallBack<String> callBack = new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {
					RestReturnInfo info = JSON.parseObject(t, RestReturnInfo.class);
					// Only a non-empty login value other than "1" counts as expired; otherwise the
					// reply is treated as log data.
					if(!Util.isNull(info.getLogin())&&!info.getLogin().equals("1")){
						//登录失效
						SharedPreferences.Editor editor = getSharedPreferences("loginInfo", MODE_PRIVATE).edit();
						editor.putBoolean("loginState", false);
						editor.commit();
						Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录", LoginActivity.class, null);
					}else{
						mLists.clear();
						// A reply that parses to null becomes an empty list, so addAll does not
						// throw and any earlier rows are cleared from view.
						mList = JSON.parseArray(info.getDatas(), LogInfo.class);
						if(mList==null){
							mList = new ArrayList<LogInfo>();
						}
						mLists.addAll(mList);
						mList.clear();
						adapter.notifyDataSetChanged();
					}
					
					super.onSuccess(t);
					// The dialog is dismissed on both success and failure, so it never outlives
					// the request.
					if(cDialog.isShowing()){
						cDialog.dismiss();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(cDialog.isShowing()){
						cDialog.dismiss();
					}
				}
				
			};
			mApplication.getFh().post(url, params, callBack);
		}
	
	}

	@Override
	protected void setListener() {
		
	}
	
	@Override
	public void onNetworkChange(boolean isConnected) {
		// Each reconnect issues a fresh request, which replaces the shown log with the latest
		// reply.
		if(isConnected){
			getServerStateList();
		}
	}

}
