/*
 * Shows the garment list for one order: the order number, service state and garment count come
 * from the launching intent's bundle, and the rows are fetched from the server by the order's
 * get_id. The fetch runs only when a network is available. The reply is parsed with fastjson. A
 * login value other than "1" marks the session as expired, clears the stored login flag and offers
 * the login screen. Otherwise the returned array replaces the rows held in mLists, the list the
 * adapter was built on.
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
import com.elteto.llgx.ui.cart.adapter.ClothesDetailAdapter;
import com.elteto.llgx.ui.cart.entity.ClothesDetailList;
import com.elteto.llgx.utils.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 服装详情
 *
 */
public class ClothesDetail extends BaseActivity implements View.OnClickListener {

	private TextView derformId;
	private TextView serverState;
	private TextView goodSum;
	private View header;
	
	private ListView clothesDetailLv;
	/**
	 * mList briefly holds each freshly parsed result; mLists is the instance the adapter keeps, so
	 * it is refilled in place and never reassigned.
	 */
	private List<ClothesDetailList> mList;
	private List<ClothesDetailList> mLists;
	
	ClothesDetailAdapter adapter;
	
	@Override
	public View initLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.closthes_detail, null);
	}

	@Override
	public void initTopBar(View layout, TextView topLeft, TextView topMilldle, TextView topRight) {
		topMilldle.setText(mResoureces.getString(R.string.clothes_detail));
	}

	@Override
	public void initData() {
		
	}

	@Override
	protected void initView() {
		derformId = (TextView) findViewById(R.id.derform_id);
		serverState = (TextView) findViewById(R.id.server_state);
		goodSum = (TextView) findViewById(R.id.clothes_num);
		clothesDetailLv = (ListView) findViewById(R.id.clothes_detail_lv);
		// Without a network, nothing is fetched, and the adapter and header fields are never set
		// up.
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		}else{
			header = LayoutInflater.from(this).inflate(R.layout.closthes_detail_lv_header, null);
			mList = new ArrayList<ClothesDetailList>();
			mLists = new ArrayList<ClothesDetailList>();
			// The adapter is bound to this mLists instance, which is why the callback clears and
			// refills it rather than replacing it.
			adapter = new ClothesDetailAdapter(this, mLists);
			clothesDetailLv.setAdapter(adapter);
			// These keys, including get_id, are filled by DerformDetail.onClick before it starts
			// this screen.
			Bundle bundle = getIntent().getBundleExtra(Util.BUNDLE);
			derformId.setText(bundle.getString("derformId"));
			serverState.setText(bundle.getString("serviceState"));
			goodSum.setText(bundle.getString("clothesNum"));
			String getId = bundle.getString("get_id");
			String url = "https://www.laundry-shop.example/mobile/index.php?act=member_order&op=get_clothes";
			AjaxParams params = new AjaxParams();
			SharedPreferences sp = getSharedPreferences("loginInfo",MODE_PRIVATE);
			// The session key is read from the loginInfo preferences and is an empty string when
			// absent.
			params.put("key",sp.getString("key", ""));
			params.put("get_id", getId);
			AjaxCallBack<String> callBack = new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {
					RestReturnInfo info = JSON.parseObject(t, RestReturnInfo.class);
					// A session counts as expired only when login is non-empty and not "1"; a
					// missing login value falls through to the data branch.
					if(!Util.isNull(info.getLogin())&&!info.getLogin().equals("1")){
						//登录失效
						SharedPreferences.Editor editor = getSharedPreferences("loginInfo", MODE_PRIVATE).edit();
						editor.putBoolean("loginState", false);
						editor.commit();
						Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录", LoginActivity.class, null);
					}else{
						// A reply of exactly "[]" leaves the previously shown rows in place
						// instead of clearing them.
						if (!info.getDatas().equals("[]")) {
							mLists.clear();
							// parseArray builds a new list, so its rows are copied into mLists to
							// keep the adapter's reference valid, and mList is then emptied.
							mList = JSON.parseArray(info.getDatas(), ClothesDetailList.class);
							mLists.addAll(mList);
							mList.clear();
							adapter.notifyDataSetChanged();
						}
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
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
		
	}
	
}
