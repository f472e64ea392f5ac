/*
 * Shows the signed-in user's saved addresses and lets them add, edit, delete or pick one. The list
 * is fetched from the server on every resume and on network reconnection, parsed with fastjson and
 * copied into the list the adapter draws from. Row clicks return the chosen address to the caller
 * with result code 200, but only when the launching intent carries no bundle under Util.BUNDLE.
 * Edit and delete arrive as adapter callbacks; delete asks for confirmation, posts the removal and
 * then drops the row locally.
 */
package com.elteto.llgx.ui.index;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.elteto.llgx.ui.index.adapter.AddressAdapter;
import com.elteto.llgx.ui.index.entity.AddressInfo;
import com.elteto.llgx.ui.index.entity.address_list;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 地址管理
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener,
		AddressAdapter.onDeleteAddressListener, AddressAdapter.onEditAddressListener {
	private ListView mListView;
	private Button addAddress;
	private List<AddressInfo> mList;
	/**
	 * Backing list owned by the adapter; it is cleared and refilled in place so the adapter keeps
	 * seeing the same object, while mList only holds the latest parsed server list.
	 */
	private List<AddressInfo> mLists;
	AddressAdapter addressAdapter;
	CustomProgressDialog cDialog;

	@Override
	public View initLayout(LayoutInflater inflater) {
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
	protected void setListener() {
		addAddress.setOnClickListener(this);
		// Relies on initView having already created addressAdapter; registering here before that
		// would dereference null.
		addressAdapter.setOnDeleteAddressListener(this);
		addressAdapter.setOnEditAddressListener(this);
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.address_lv);
		mLists = new ArrayList<AddressInfo>();
		mList = new ArrayList<AddressInfo>();
		cDialog = CustomProgressDialog.createDialog(this);
		mApplication = (BaseApplication) getApplication();
		addressAdapter = new AddressAdapter(this, mLists);
		View footer = LayoutInflater.from(mContext).inflate(
				R.layout.address_fotter, null);
		addAddress = (Button) footer.findViewById(R.id.address_add);
		mListView.addFooterView(footer);
		mListView.setAdapter(addressAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// When the screen was opened with a Util.BUNDLE extra, row clicks do nothing, so
				// it acts as a plain management screen rather than a picker.
				if (AddressActivity.this.getIntent().getBundleExtra(Util.BUNDLE)==null) {
					Bundle bundle = new Bundle();			
					bundle.putString("name", mLists.get(position).getTrue_name());
					bundle.putString("tel", mLists.get(position).getMob_phone());
					// The returned address is area_info and street concatenated with no separator.
					bundle.putString("address", mLists.get(position).getArea_info()+mLists.get(position).getAddress());
					bundle.putString("addressId", mLists.get(position).getAddress_id());
					Intent intent = new Intent();
					intent.putExtra("orderAddress", bundle);
					setResult(200, intent);
					Util.finishActivity(AddressActivity.this);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloading on every resume makes additions or edits made in AddAddressActivity appear on
		// return.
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
			// The session key comes from the "loginInfo" preferences; an absent key is sent as an
			// empty string.
			params.put("key",
					getSharedPreferences("loginInfo", MODE_PRIVATE).getString(
							"key", ""));
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					RestReturnInfo info = JSON.parseObject(t,
							RestReturnInfo.class);
					// A missing login field or the value "1" counts as a valid session; any other
					// value is treated as an expired login.
					if (Util.isNull(info.getLogin())
							|| info.getLogin().equals("1")) {
						String datas = info.getDatas();
						address_list list = JSON.parseObject(datas,
								address_list.class);
						mLists.clear();
						mList = list.getAddress_list();
						mLists.addAll(mList);
						addressAdapter.notifyDataSetChanged();
					} else {
						// Marks the user logged out before the dialog offers the way to
						// LoginActivity.
						SharedPreferences.Editor editor = getSharedPreferences("loginInfo", MODE_PRIVATE).edit();
						editor.putBoolean("loginState", false);
						editor.commit();
						Util.showMsgConfirmToADia(mContext,
								"登录失效，请重新登录", LoginActivity.class, null);
					}
					super.onSuccess(t);
					// The progress dialog is cancelled only after the response has been handled,
					// on both success and failure paths.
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
	public void onEditAddress(int position) {
		Bundle bundle = new Bundle();
		// Passes every field AddAddressActivity needs to prefill the form; the row's address_id is
		// what lets that screen edit instead of add.
		bundle.putString("addressId", mLists.get(position).getAddress_id());
		bundle.putString("name", mLists.get(position).getTrue_name());
		bundle.putString("tel", mLists.get(position).getMob_phone());
		bundle.putString("street", mLists.get(position).getAddress());
		bundle.putString("area_info", mLists.get(position).getArea_info());
		bundle.putString("area_id", mLists.get(position).getArea_id());
		bundle.putString("city_id", mLists.get(position).getCity_id());
		bundle.putString("isDefault", mLists.get(position).getIs_default());
		Util.changeActivity(this, AddAddressActivity.class, bundle);
	}

	@Override
	public void onDeleteAddress(final int position) {
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
			return;
		} else {
			final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
			dialog.setContentView(R.layout.delete_confirm_dialog);
			TextView hint = (TextView) dialog.findViewById(R.id.message);
			hint.setText("确定您要删除吗？");
			dialog.findViewById(R.id.delete_ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = "https://www.shop.example/mobile/index.php?act=member_address&op=address_del";
							AjaxParams params = new AjaxParams();
							params.put(
									"key",
									getSharedPreferences("loginInfo",
											MODE_PRIVATE).getString("key", ""));
							// position is captured when the delete is requested, so the id is read
							// from whichever row sits at that index when OK is pressed.
							params.put("address_id", mLists.get(position)
									.getAddress_id());
							AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String t) {
									RestReturnInfo info = JSON.parseObject(t,
											RestReturnInfo.class);
									if (Util.isNull(info.getLogin())
											|| info.getLogin().equals("1")) {
										Util.showMsgDia(mContext, "删除地址成功！");
										// On success the row is removed locally by index instead
										// of reloading the whole list from the server.
										mLists.remove(position);
										addressAdapter.notifyDataSetChanged();
									} else {
										SharedPreferences.Editor editor = getSharedPreferences("loginInfo", MODE_PRIVATE).edit();
										editor.putBoolean("loginState", false);
										editor.commit();
										// Unlike the list load, an expired session here goes
										// straight to LoginActivity without a confirmation dialog.
										Util.changeActivity(mContext,
												LoginActivity.class, null);
									}
									super.onSuccess(t);
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									Util.showMsgDia(mContext, "删除地址失败！");
									super.onFailure(t, errorNo, strMsg);
								}
							};
							mApplication.getFh().post(url, params, callBack);
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.delete_back).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			// Widens the dialog to three quarters of the display width, e.g. 1080 px gives 810 px;
			// it is applied after show() so the window exists.
			params.width = (int) (getWindowManager().getDefaultDisplay()
					.getWidth() * 0.75);
			dialog.getWindow().setAttributes(params);
		}
	}

	@Override
	public void onNetworkChange(boolean isConnected) {
		if (isConnected) {
			// Only reconnection triggers a reload; losing the connection leaves the current list
			// as it is.
			getAddressList();
		}
	}
}
