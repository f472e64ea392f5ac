/*
 * Runs the order confirmation screen in two server steps. Each onResume calls getOrderData, which
 * posts the cart ids to step one and keeps the parsed reply in payInfo. It then fills the address
 * header, refills the goods list, and stores the order total in sum and the balance in having for
 * showPayMoney and showPayWord. An address picked in AddressActivity arrives in mBundle and wins
 * over the default on the next load. commitDerform posts step two with the address, payment
 * options and payInfo's hashes, then prunes the saved cart goods ids, broadcasts a cart change and
 * opens either the payment screen or the order list.
 */
package com.elteto.llgx.ui.cart;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.cart.adapter.DerformGoodsDetailAdapter;
import com.elteto.llgx.ui.cart.entity.CartPayBackInfo;
import com.elteto.llgx.ui.cart.entity.DerfermPayBack;
import com.elteto.llgx.ui.cart.entity.DerformGoodDetail;
import com.elteto.llgx.ui.category.entity.ErrorInfo;
import com.elteto.llgx.ui.index.AddressActivity;
import com.elteto.llgx.ui.index.entity.AddressInfo;
import com.elteto.llgx.ui.personal.MyDerformActivity;
import com.elteto.llgx.ui.personal.SetPayWordActivity;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 确认订单：收货地址、商品、运费、余额支付，提交订单
 */
public class DerformConfirmActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in initLayout, so it refers to the most recently laid-out confirmation screen.
	 */
	public static DerformConfirmActivity instance = null;

	private ListView goodsListView;
	private LinearLayout orderAddress;
	private TextView noAddress;
	private TextView orderName, orderTel, orderAddressTv;
	private TextView freightMoney, sumMoney, payMoney;
	private CheckBox payHaving;
	/* 货到付款、支付密码、未设置支付密码的提示和立即设置 */
	private CompoundButton payOffline;
	private TextView setNow;
	private EditText payWord;
	private View noPayWord;
	private Button commit;
	private DerformGoodsDetailAdapter adapter;
	/**
	 * mLists is the list the adapter was built on and is refilled in place; mList only carries
	 * each freshly parsed array.
	 */
	private List<DerformGoodDetail> mList, mLists;
	private CustomProgressDialog cDialog;

	/* 结算的购物车商品 "cartId|num,cartId|num" */
	private String cartId;
	/* 结算的商品id，逗号分隔 */
	private String payCartGoodsId;
	/**
	 * Null when there is no address; commitDerform refuses to post without one.
	 */
	private String addressId;
	/* 选择的收货地址 */
	private Bundle mBundle;
	/* 订单总额（商品+运费）和可用余额 */
	private double sum, having;
	/* 第一步返回的订单信息，其中的hash提交订单时原样带回 */
	private CartPayBackInfo payInfo;

	@Override
	public View initLayout(LayoutInflater inflater) {
		instance = this;
		return inflater.inflate(R.layout.derform_confirm, null);
	}

	@Override
	public void initTopBar(View layout, TextView topLeft, TextView topMilldle, TextView topRight) {
		topMilldle.setText(mResoureces.getString(R.string.derform_confirm));
	}

	@Override
	public void initData() {
	}

	@Override
	protected void initView() {
		goodsListView = (ListView) findViewById(R.id.goods_detail_lv);
		sumMoney = (TextView) findViewById(R.id.derform_sum_money);
		commit = (Button) findViewById(R.id.derform_commit);
		View header = LayoutInflater.from(this).inflate(R.layout.derform_confirm_lv_header, null);
		orderAddress = (LinearLayout) header.findViewById(R.id.derform_order_address);
		orderName = (TextView) header.findViewById(R.id.order_address_name);
		orderTel = (TextView) header.findViewById(R.id.order_address_tel);
		orderAddressTv = (TextView) header.findViewById(R.id.order_address_address);
		noAddress = (TextView) header.findViewById(R.id.derform_no_address);
		View footer = LayoutInflater.from(this).inflate(R.layout.derform_confirm_lv_footer, null);
		freightMoney = (TextView) footer.findViewById(R.id.freight_money);
		payHaving = (CheckBox) footer.findViewById(R.id.pay_having);
		payMoney = (TextView) footer.findViewById(R.id.pay_money);
		payOffline = (CompoundButton) footer.findViewById(R.id.payway_cb2);
		payWord = (EditText) footer.findViewById(R.id.pay_word);
		noPayWord = footer.findViewById(R.id.no_payWord);
		setNow = (TextView) footer.findViewById(R.id.set_now);
		// Header and footer are added before setAdapter, an order that older Android versions
		// require for ListView.
		goodsListView.addHeaderView(header);
		goodsListView.addFooterView(footer);
		mList = new ArrayList<DerformGoodDetail>();
		mLists = new ArrayList<DerformGoodDetail>();
		adapter = new DerformGoodsDetailAdapter(this, mLists, mApplication.getFb());
		goodsListView.setAdapter(adapter);
		cDialog = CustomProgressDialog.createDialog(this);

		// The starting intent must carry this bundle: cart_id is sent unchanged to both steps, and
		// payCartGoodsId is used only after a successful order.
		Bundle bundle = getIntent().getBundleExtra(Util.BUNDLE);
		cartId = bundle.getString("cart_id");
		payCartGoodsId = bundle.getString("payCartGoodsId");
	}

	@Override
	protected void setListener() {
		orderAddress.setOnClickListener(this);
		noAddress.setOnClickListener(this);
		commit.setOnClickListener(this);
		setNow.setOnClickListener(this);
		// Toggling the balance changes both the amount left to pay and whether the password row
		// shows.
		payHaving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showPayMoney();
				showPayWord();
			}
		});
	}

	@Override
	protected void onResume() {
		// Reloads on every return, after onActivityResult has run, so a newly picked address shows
		// right away.
		super.onResume();
		getOrderData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 200 is the address picker; a result without data, such as leaving the picker
		// with back, keeps the earlier choice.
		if (requestCode == 200 && data != null) {
			mBundle = data.getBundleExtra("orderAddress");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.derform_order_address:
		case R.id.derform_no_address:
			// Both the filled address and the empty-address hint open the picker with request code
			// 200.
			Util.changeActivityForResult(mContext, AddressActivity.class, null, 200);
			break;
		case R.id.set_now:
			Util.changeActivity(mContext, SetPayWordActivity.class, null);
			break;
		case R.id.derform_commit:
			commitDerform();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取订单信息：默认地址、商品、可用余额
	 */
	private void getOrderData() {
		// Without a connection nothing is posted and the screen keeps its current content.
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
			return;
		}
		cDialog.show();
		String url = "https://shop.example/mobile/index.php?act=member_buy&op=buy_step1";
		AjaxParams params = new AjaxParams();
		// An empty key is sent when none is stored.
		params.put("key", mSharedPreference.getString("key", ""));
		params.put("cart_id", cartId);
		params.put("ifcart", "1");
		AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				RestReturnInfo info = JSON.parseObject(t, RestReturnInfo.class);
				// Only when Util.isNull(login) is false and login differs from "1" is the session
				// treated as lost; the datas text is then not parsed.
				if (!Util.isNull(info.getLogin()) && !info.getLogin().equals("1")) {
					loginLost();
				} else {
					// Kept for commitDerform, which sends its hashes back, and for showPayWord.
					payInfo = JSON.parseObject(info.getDatas(), CartPayBackInfo.class);
					if (!Util.isNull(payInfo.getError())) {
						Util.showMsgDia(mContext, payInfo.getError());
					} else {
						showAddress(payInfo.getAddress_info());
						// The adapter's own list is cleared and refilled rather than replaced, so
						// notifyDataSetChanged sees the new rows.
						mLists.clear();
						mList = JSON.parseArray(payInfo.getStore_cart_list(), DerformGoodDetail.class);
						mLists.addAll(mList);
						mList.clear();
						adapter.notifyDataSetChanged();
						// Example: rows with totals 20.00 and 30.50 and freights 5 and 0 give
						// goodsSum 50.5, freight 5 and sum 55.5.
						double goodsSum = 0, freight = 0;
						for (DerformGoodDetail goods : mLists) {
							goodsSum += Double.parseDouble(goods.getGoods_total());
							freight += Double.parseDouble(goods.getGoods_freight());
						}
						sum = goodsSum + freight;
						having = Double.parseDouble(payInfo.getAvailable_predeposit());
						freightMoney.setText("¥" + Util.m2(freight));
						sumMoney.setText("¥" + Util.m2(sum));
						payHaving.setText("使用余额（可用¥" + Util.m2(having) + "）");
						payHaving.setEnabled(having > 0);
						/* 支持货到付款时才显示支付方式 */
						((View) payOffline.getParent()).setVisibility(payInfo.isIfshow_offpay() ? View.VISIBLE : View.GONE);
						// These run only after sum, having and payInfo are set, since both read
						// them.
						showPayMoney();
						showPayWord();
					}
				}
				// The progress dialog closes on the error path and the success path alike, and
				// after loginLost.
				if (cDialog.isShowing()) {
					cDialog.cancel();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (cDialog.isShowing()) {
					cDialog.cancel();
				}
				Util.showMsgDia(mContext, "获取订单信息失败");
				super.onFailure(t, errorNo, strMsg);
			}
		};
		mApplication.getFh().post(url, params, callBack);
	}

	/**
	 * 显示收货地址：选择的地址优先，其次是默认地址
	 */
	private void showAddress(String addressInfo) {
		// mBundle stays set once an address is picked, so later reloads keep the picked address
		// over the server default.
		if (mBundle != null) {
			orderName.setText(mBundle.getString("name"));
			orderTel.setText(mBundle.getString("tel"));
			orderAddressTv.setText(mBundle.getString("address"));
			addressId = mBundle.getString("addressId");
		} else if (Util.isNull(addressInfo) || addressInfo.equals("[]")) {
			addressId = null;
		} else {
			AddressInfo aInfo = JSON.parseObject(addressInfo, AddressInfo.class);
			orderName.setText(aInfo.getTrue_name());
			orderTel.setText(aInfo.getMob_phone());
			orderAddressTv.setText(aInfo.getArea_info() + aInfo.getAddress());
			addressId = aInfo.getAddress_id();
		}
		// Exactly one of the address block and the no-address hint is visible, chosen by whether
		// addressId is null.
		orderAddress.setVisibility(addressId == null ? View.GONE : View.VISIBLE);
		noAddress.setVisibility(addressId == null ? View.VISIBLE : View.GONE);
	}

	/**
	 * 使用余额时，余额抵扣后还需在线支付的金额
	 */
	private void showPayMoney() {
		// The balance covers at most the whole sum: sum 55.5 with balance 20 leaves 35.5, and with
		// balance 80 it leaves 0 rather than -24.5.
		double pay = payHaving.isChecked() ? Math.max(sum - having, 0) : sum;
		payMoney.setText("¥" + Util.m2(pay));
	}

	/**
	 * 使用余额时：已设置支付密码的输入密码，未设置的提示去设置
	 */
	private void showPayWord() {
		// Before the first reply payInfo is null and both rows stay hidden. A member_paypwd of 0
		// shows the set-password hint; any other value shows the password field.
		boolean usePredeposit = payHaving.isChecked() && payInfo != null;
		payWord.setVisibility(usePredeposit && payInfo.getMember_paypwd() != 0 ? View.VISIBLE : View.GONE);
		noPayWord.setVisibility(usePredeposit && payInfo.getMember_paypwd() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 提交订单
	 */
	private void commitDerform() {
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
			return;
		}
		if (Util.isNull(addressId)) {
			Util.showMsgConfirm(mContext, "还没有您的地址信息，请添加");
			return;
		}
		// Disabled until a reply or failure re-enables it, so repeated taps do not post the order
		// twice.
		commit.setEnabled(false);
		String url = "https://shop.example/mobile/index.php?act=member_buy&op=buy_step2";
		AjaxParams params = new AjaxParams();
		params.put("key", mSharedPreference.getString("key", ""));
		params.put("cart_id", cartId);
		params.put("ifcart", "1");
		params.put("address_id", addressId);
		params.put("pd_pay", payHaving.isChecked() ? "1" : "0");
		// The password is sent only when the balance is used.
		if (payHaving.isChecked()) {
			params.put("password", payWord.getText().toString());
		}
		// Read even when the payment-way row is hidden.
		params.put("pay_name", payOffline.isChecked() ? "offline" : "online");
		// These hashes come from step one and are returned unchanged, so a successful getOrderData
		// must come before a commit.
		params.put("freight_hash", payInfo.getFreight_hash());
		params.put("vat_hash", payInfo.getVat_hash());
		params.put("offpay_hash", payInfo.getOffpay_hash());
		params.put("offpay_hash_batch", payInfo.getOffpay_hash_batch());
		AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				commit.setEnabled(true);
				RestReturnInfo info = JSON.parseObject(t, RestReturnInfo.class);
				if (!Util.isNull(info.getLogin()) && !info.getLogin().equals("1")) {
					loginLost();
				} else {
					// datas is parsed twice: first as ErrorInfo to test for an error message, then
					// as DerfermPayBack for the payment details.
					ErrorInfo errorInfo = JSON.parseObject(info.getDatas(), ErrorInfo.class);
					if (!Util.isNull(errorInfo.getError())) {
						Util.showMsgDia(mContext, errorInfo.getError());
					} else {
						DerfermPayBack payBack = JSON.parseObject(info.getDatas(), DerfermPayBack.class);
						// The local cart ids are pruned and the cart-count broadcast is sent
						// before moving to the next screen.
						removeCartGoodsId();
						Intent intent = new Intent();
						intent.setAction(Util.CHANGE_CART_NUM);
						sendBroadcast(intent);
						// A positive online_pay opens the payment screen with the pay number,
						// amount and support code; otherwise the order is reported as placed and
						// the user goes to the order list.
						if (payBack.getOnline_pay() > 0) {
							Bundle bundle = new Bundle();
							bundle.putString("pay_sn", payBack.getPay_sn());
							bundle.putString("pay_money", String.valueOf(payBack.getOnline_pay()));
							bundle.putString("support_code", payBack.getSupport_code());
							Util.changeActivity(mContext, DerformPayActivity.class, bundle);
						} else {
							Util.showMsgDiaToA(mContext, "下单成功", MyDerformActivity.class, null);
						}
					}
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				commit.setEnabled(true);
				Util.showMsgDia(mContext, "提交订单失败");
				super.onFailure(t, errorNo, strMsg);
			}
		};
		mApplication.getFh().post(url, params, callBack);
	}

	/**
	 * 从手机中保存的洗衣桶商品id里删除已下单的商品
	 */
	private void removeCartGoodsId() {
		// Reads the serialized List<String> in the private file "cartGoodsId"; a missing or
		// unreadable file yields an empty list.
		List<String> cartGoodsId = null;
		try {
			FileInputStream fis = openFileInput("cartGoodsId");
			ObjectInputStream ois = new ObjectInputStream(fis);
			cartGoodsId = (List<String>) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cartGoodsId == null) {
			cartGoodsId = new ArrayList<String>();
		}
		// List.remove drops one occurrence per id: a stored [12, 15, 12] with payCartGoodsId
		// "12,15" leaves [12].
		for (String goodsId : payCartGoodsId.split(",")) {
			cartGoodsId.remove(goodsId);
		}
		try {
			// MODE_PRIVATE overwrites the whole file with the pruned list.
			FileOutputStream fos = openFileOutput("cartGoodsId", MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(cartGoodsId);
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录失效
	 */
	private void loginLost() {
		SharedPreferences.Editor editor = mSharedPreference.edit();
		editor.putBoolean("loginState", false);
		// commit writes loginState synchronously, before the dialog leading to LoginActivity
		// shows.
		editor.commit();
		Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录", LoginActivity.class, null);
	}

	@Override
	public void onNetworkChange(boolean isConnected) {
		// Only a regained connection triggers a reload; losing it changes nothing here.
		if (isConnected) {
			getOrderData();
		}
	}
}
