/*
 * Lets the user pick one of their saved addresses and sends it back to the calling screen, with
 * the row the caller passed in already highlighted. The list is reloaded from the server on every
 * resume and on reconnection, and rows cannot be edited or deleted here. The launching intent is
 * kept in initLayout so the later server callback can read its "addressId" and mark that row
 * selected. A static reference to the live instance is set on creation and cleared on destroy.
 */
package com.elteto.llgx.ui.index;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.BaseApplication;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.index.adapter.AddressNoEditAdapter;
import com.elteto.llgx.ui.index.entity.AddressInfo;
import com.elteto.llgx.ui.index.entity.address_list;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AddressNoEditActivity extends BaseActivity implements
		View.OnClickListener{
	private ListView mListView;
	private Button addAddress;
	private List<AddressInfo> mList;
	private List<AddressInfo> mLists;
	AddressNoEditAdapter addressAdapter;
	CustomProgressDialog cDialog;
	private Intent intent;
	/**
	 * Points at the most recently created instance; onDestroy clears it only while it still refers
	 * to that same instance.
	 */
	public static AddressNoEditActivity instance;

	@Override
	public View initLayout(LayoutInflater inflater) {
		// Stored because the asynchronous list callback needs the caller's "addressId" long after
		// creation.
		intent = getIntent();
		instance = this;
		return inflater.inflate(R.layout.activity_address, null);
	}

	@Override
	public void initTopBar(View layout, TextView topLeft,
			TextView topMilldle, TextView topRight) {
		topMilldle.setText(mResoureces.getString(R.string.address_manage));
	}
	@Override
	public void initData() {
		
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.address_lv);
		mLists = new ArrayList<AddressInfo>();
		mList = new ArrayList<AddressInfo>();
		cDialog = CustomProgressDialog.createDialog(this);
		mApplication = (BaseApplication) getApplication();
		addressAdapter = new AddressNoEditAdapter(this, mLists);
		View footer = LayoutInflater.from(mContext).inflate(
				R.layout.address_fotter, null);
		addAddress = (Button) footer.findViewById(R.id.address_add);
		mListView.addFooterView(footer);
		mListView.setAdapter(addressAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();			
				bundle.putString("name", mLists.get(position).getTrue_name());
				bundle.putString("tel", mLists.get(position).getMob_phone());
				bundle.putString("address", mLists.get(position).getArea_info()+mLists.get(position).getAddress());
				bundle.putString("addressId", mLists.get(position).getAddress_id());
				// Unlike the management screen, every row click returns the selection with result
				// code 200.
				Util.finishActivityForResult(mContext, 200, bundle);
			}
		});
	}
	@Override
	protected void setListener() {
		addAddress.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		getAddressList();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.address_add:
			Util.changeActivity(this, AddAddressActivity.class, null);
			break;
		}
	}

	private void getAddressList() {
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
			return;
		} else {
			cDialog.show();
			String url = "https://www.shop.example/mobile/index.php?act=member_address&op=address_list";
			AjaxParams params = new AjaxParams();
			params.put("key",
					getSharedPreferences("loginInfo", MODE_PRIVATE).getString(
							"key", ""));
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					RestReturnInfo info = JSON.parseObject(t,
							RestReturnInfo.class);
					if (Util.isNull(info.getLogin())
							|| info.getLogin().equals("1")) {
						String datas = info.getDatas();
						address_list list = JSON.parseObject(datas,
								address_list.class);
						mLists.clear();
						// Notifying right after clearing ensures an empty server list still
						// empties the view, since the second notify runs only when rows exist.
						addressAdapter.notifyDataSetChanged();
						mList = list.getAddress_list();
						if (mList.size()>0) {
							mLists.addAll(mList);
							String id=intent.getStringExtra("addressId");
							addressAdapter.notifyDataSetChanged();
							// mark the address passed in by the caller as selected
							for (int i = 0; i < mLists.size(); i++) {
								// If the caller gave no "addressId", id is null and equals(null)
								// is false, so no row is selected; the first match wins.
								if(mLists.get(i).getAddress_id().equals(id)){
									addressAdapter.setSelected(i);
									break;
								}
							}
						}
						
					} else {
						SharedPreferences.Editor editor = getSharedPreferences("loginInfo", MODE_PRIVATE).edit();
						editor.putBoolean("loginState", false);
						editor.commit();
						// An expired session clears loginState and opens LoginActivity directly,
						// with no confirmation dialog.
						Util.changeActivity(mContext, LoginActivity.class, null);
					}
					super.onSuccess(t);
					if (cDialog.isShowing()) {
						cDialog.cancel();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (cDialog.isShowing()) {
						cDialog.cancel();
					}
				}
			};
			mApplication.getFh().post(url, params, callBack);
		}
	}
	@Override
	protected void onDestroy() {
		// The check keeps an older instance being destroyed from wiping the reference a newer
		// instance has already set.
		if (instance == this) instance = null;
		super.onDestroy();
	}

	@Override
	public void onNetworkChange(boolean isConnected) {
		if (isConnected) {
			getAddressList();
		}
	}
}
