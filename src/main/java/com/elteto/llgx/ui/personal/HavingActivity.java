/*
 * Shows the user's available prepaid balance and a grid of recharge offers, and lets the user
 * recharge either by picking an offer or by typing an amount. initData calls getActive, which
 * fills the offer grid and the balance from one server reply. A typed amount is checked against
 * the server one second after typing stops, and the returned price is shown in tv_money. recharge
 * chains two posts: the first creates a recharge record and returns a pay serial, and the second
 * asks for payment data for that serial before opening DerformPayActivity. The field position is
 * shared by the grid click handler and the text watcher: -1 means the amount is typed, and any
 * other value is the index of the selected offer.
 */
package com.elteto.llgx.ui.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.cart.DerformPayActivity;
import com.elteto.llgx.ui.personal.adapter.RechargeActivitiesAdapter;
import com.elteto.llgx.ui.personal.entity.ChongZhiDerform;
import com.elteto.llgx.ui.personal.entity.RechargeCardInfo;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 余额
 */

public class HavingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Grid of recharge offers, drawn by activiesAdapter from the same list object held in
	 * rechargeCardInfos.
	 */
	private CustomGridView gridview;
	private TextView tv_activity;
	private Button chongzhiNow;
	/* 充值记录 */
	private Button record;

	private RechargeActivitiesAdapter activiesAdapter;
	/**
	 * Replaced as a whole in getActive and read by index on grid clicks, so it must stay the same
	 * list that the adapter was last given.
	 */
	private List<RechargeCardInfo> rechargeCardInfos;

	private EditText et_money;
	/**
	 * Shows either the server's price for a typed amount or the count price of the chosen offer.
	 */
	private TextView tv_money;
	private TextView tv_phone;
	private TextView prepaid_phone_cards;
	private TextView usefulHaving;// 余额

	/* 记录选中的项 */
	private int position = -1;
	/**
	 * Set by the delayed check: true when the field was blank at check time, so a checkRecharge
	 * reply that arrives later cannot refill tv_money.
	 */
	private boolean isEmpty;
	
	/**
	 * Static handle to the live screen, set in initLayout and cleared in onDestroy.
	 */
	public static HavingActivity instance;

	@Override
	public void onNetworkChange(boolean isNetConnect) {

	}

	@Override
	public View initLayout(LayoutInflater inflater) {
		instance = this;
		return inflater.inflate(R.layout.activity_personal_having, null);
	}

	@Override
	protected void onDestroy() {
		// Clears the handle only if it still points here, so destroying an older instance never
		// nulls a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void initTopBar(View view, final TextView tvTopLeft,
			TextView tvTopMilldle, TextView tvTopRight) {
		tvTopMilldle.setText(mResoureces.getString(R.string.yue));
	}

	@Override
	protected void initView() {

		usefulHaving = (TextView) findViewById(R.id.useful_having);

		chongzhiNow = (Button) findViewById(R.id.chongzhi_now_btn);

		record = (Button) findViewById(R.id.record);
		et_money = (EditText) findViewById(R.id.et_money);
		tv_money = (TextView) findViewById(R.id.tv_money);

		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// Phone number comes from the base class preferences and is an empty string if none was
		// saved.
		tv_phone.setText(mSharedPreference.getString("phone", ""));

		tv_activity = (TextView) findViewById(R.id.tv_activity);
		// Stays hidden until getActive returns at least one offer.
		tv_activity.setVisibility(View.GONE);

		gridview = (CustomGridView) findViewById(R.id.gridview);

		// Starts empty so the grid has an adapter before the network reply arrives.
		rechargeCardInfos = new ArrayList<RechargeCardInfo>();
		activiesAdapter = new RechargeActivitiesAdapter(this,
				rechargeCardInfos);
		gridview.setAdapter(activiesAdapter);
	}

	@Override
	protected void setListener() {
		chongzhiNow.setOnClickListener(this);
		record.setOnClickListener(this);
		et_money.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focusing the field switches back to typed mode: -1 removes the grid
					// highlight and lets the next text change trigger a server check.
					activiesAdapter.setSelected(position = -1);
				}
			}
		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				et_money.clearFocus();
				position = index;
				activiesAdapter.setSelected(position);
				// Setting the text fires the watcher, but position is already the offer index, so
				// the delayed check skips and tv_money keeps the offer's count price.
				et_money.setText(rechargeCardInfos.get(position).getRecord());
				tv_money
						.setText(rechargeCardInfos.get(position).getCount_price());
			}
		});

		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入停止一秒后再校验金额
				handler.removeCallbacksAndMessages(null);
				// Pending runnables are removed just before this, so each keystroke restarts the
				// one-second wait; typing "1", "0", "0" quickly gives one check, for "100".
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Only typed amounts are checked, because a selected offer already
						// supplied its own price.
						if (position == -1) {
							String str = et_money.getText().toString().trim();
							if (!TextUtils.isEmpty(str)) {
								isEmpty = false;
								checkRecharge(str);
							} else {
								isEmpty = true;
								tv_money.setText("");
							}
						}
					}
				}, 1000);

			}

		});
	}

	@Override
	public void initData() {
		getActive();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chongzhi_now_btn:
			recharge();
			break;
		case R.id.record:
			Util.changeActivity(mContext, RecordList.class, null);
			break;
		}
	}

	/**
	 * Receives no messages; it serves as a main-thread queue for the delayed runnable, so run()
	 * can update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

		};
	};

	/**
	 * 校验充值金额
	 *
	 * @param price
	 */
	private void checkRecharge(final String price) {

		// Posts the login key and the field's current trimmed text as the price to check.
		String url = "https://www.laundry-shop.example/mobile/index.php?act=payment&op=price";
		AjaxParams params = new AjaxParams();
		SharedPreferences preferences = getSharedPreferences(
				"loginInfo", MODE_PRIVATE);
		String key = preferences.getString("key", "");
		params.put("key", key);
		params.put("price", et_money.getText().toString().trim());
		AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject json = JSON.parseObject(t);
					if (json != null) {
						String code = json.getString("code");
						String msg = json.getString("datas");
						// Only code "200" with non-empty datas updates tv_money; other codes,
						// parse errors and failures leave the previous text.
						if (!TextUtils.isEmpty(code) && "200".equals(code)) {
							if (!TextUtils.isEmpty(msg) && !isEmpty) {
								tv_money.setText(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		};
		mApplication.getFh().post(url, params, callBack);
	}

	/**
	 * 预存 & 充值
	 */
	private void recharge() {

		// With no network, shows a message and broadcasts the "no_cart_num" action, and no request
		// is sent.
		if (!Util.checkNetworkAvailable(HavingActivity.this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
			Intent mIntent = new Intent();
			mIntent.setAction("no_cart_num");
			HavingActivity.this.sendBroadcast(mIntent);

		} else {

			String chongzhiMoney = et_money.getText().toString().trim();
			if (Util.isNull(chongzhiMoney)) {

				Util.showMsgConfirm(mContext, "请输入充值金额");

			} else {

				try {
					// Parsing only validates the text; the trimmed string is sent as pdr_amount,
					// so "50" passes while "5o" shows an error and returns.
					Double.parseDouble(chongzhiMoney);
				} catch (NumberFormatException e) {
					Util.showMsgConfirm(mContext, "请输入正确的充值金额");
					return;
				}

				String url = "https://www.laundry-shop.example/mobile/index.php?act=predeposit&op=recharge_add";
				AjaxParams params = new AjaxParams();
				SharedPreferences preferences = getSharedPreferences(
						"loginInfo", MODE_PRIVATE);
				String key = preferences.getString("key", "");
				params.put("key", key);
				params.put("pdr_amount", chongzhiMoney);

				AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						try {

							RestReturnInfo mRestReturnInfo = JSON.parseObject(
									t, RestReturnInfo.class);
							// A login field that is present and not "1" means the session was
							// rejected: loginState is cleared and the user is sent to log in. A
							// missing login field is treated as success.
							if (!Util.isNull(mRestReturnInfo.getLogin())
									&& !mRestReturnInfo.getLogin().equals("1")) {
								SharedPreferences preferences = getSharedPreferences(
										"loginInfo", MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putBoolean("loginState", false);
								editor.commit();// 提交修改
								Util.showMsgConfirmToADia(
										mContext,
										"登录失效，请重新登录",
										LoginActivity.class, null);
							} else {

								// datas holds the new recharge record, and its pay serial links
								// this reply to the second request.
								ChongZhiDerform derform = JSON.parseObject(
										mRestReturnInfo.getDatas(),
										ChongZhiDerform.class);
								final String sn = derform.getPay_sn();
								// An empty serial ends the flow with no message.
								if (!Util.isNull(sn)) {

									String url = "https://www.laundry-shop.example/mobile/index.php?act=member_payment&op=pd_order";

									AjaxParams params = new AjaxParams();
									SharedPreferences preferences = getSharedPreferences(
											"loginInfo", MODE_PRIVATE);
									String key = preferences.getString("key", "");
									params.put("key", key);
									params.put("pdr_sn", sn);

									// The payment code is fixed; the user is never asked to choose
									// one.
									String paymenCode = "alipay";
									params.put("payment_code", paymenCode);

									AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

										@Override
										public void onSuccess(String t) {

											RestReturnInfo mRestReturnInfo = JSON
													.parseObject(
															t,
															RestReturnInfo.class);

											if (!Util
													.isNull(mRestReturnInfo
															.getLogin())
													&& !mRestReturnInfo
															.getLogin().equals(
																	"1")) {
												SharedPreferences preferences = getSharedPreferences(
														"loginInfo", MODE_PRIVATE);
												SharedPreferences.Editor editor = preferences
														.edit();
												editor.putBoolean(
														"loginState", false);
												editor.commit();// 提交修改
												Util.showMsgConfirmToADia(
														mContext,
														"登录失效，请重新登录",
														LoginActivity.class,
														null);
											} else {

												// In this reply datas is the pay URL; the amount
												// passed along is read from the field again when
												// this reply arrives.
												String payurl = mRestReturnInfo
														.getDatas();

												Bundle bundle = new Bundle();
												bundle.putString("pay_url",
														payurl);
												bundle.putString("pay_sn", sn);
												bundle.putString("pay_money",
														et_money.getText()
																.toString()
																.trim());
												Util.changeActivity(mContext,
														DerformPayActivity.class,
														bundle);
												super.onSuccess(t);
											}
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
										}

									};
									mApplication.getFh().post(url, params,
											callBack);

								}

							}
						} catch (Exception e) {
							// Any parse failure in the first reply is printed, and no payment
							// screen opens.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				};
				mApplication.getFh().post(url, params, callBack);
			}
		}
	}

	/**
	 * Loads the recharge offers and the available balance with the stored login key, and applies
	 * the same login-state check as recharge.
	 */
	private void getActive() {
		String url = "https://www.laundry-shop.example/mobile/index.php?act=predeposit&op=record_active";
		AjaxParams params = new AjaxParams();
		SharedPreferences preferences = getSharedPreferences(
				"loginInfo", MODE_PRIVATE);
		String key = preferences.getString("key", "");
		params.put("key", key);

		AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {

				try {

					RestReturnInfo mRestReturnInfo = JSON.parseObject(t,
							RestReturnInfo.class);

					if (!Util.isNull(mRestReturnInfo.getLogin())
							&& !mRestReturnInfo.getLogin().equals("1")) {
						SharedPreferences preferences = getSharedPreferences(
								"loginInfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("loginState", false);
						editor.commit();// 提交修改
						Util.showMsgConfirmToADia(mContext,
								"登录失效，请重新登录", LoginActivity.class, null);
					} else {

						if (mRestReturnInfo != null) {
							String datas = mRestReturnInfo.getDatas();

							// Parses datas into a new list and hands it to the adapter below, so
							// grid clicks and the adapter keep reading the same list.
							rechargeCardInfos = JSON.parseArray(datas,
									RechargeCardInfo.class);
							if (rechargeCardInfos != null
									&& rechargeCardInfos.size() > 0) {
								tv_activity.setVisibility(View.VISIBLE);
							} else {
								tv_activity.setVisibility(View.GONE);
							}

							// The balance comes from the same reply as the offers.
							usefulHaving.setText(mRestReturnInfo
									.getAvailable_predeposit());
							activiesAdapter.setItems(rechargeCardInfos);
							activiesAdapter.notifyDataSetChanged();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		};
		mApplication.getFh().post(url, params, callBack);

	}
}
