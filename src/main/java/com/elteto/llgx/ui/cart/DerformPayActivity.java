/*
 * Payment screen. It shows the amount due and either a recharge number or a service number from
 * the intent bundle. On confirm it opens AlipayActivity with a payment URL, either one already
 * passed in the bundle or one requested from the server by pay_sn. hasPayUrl, set in initView,
 * chooses between those two paths. A static instance is published so other screens can finish this
 * one. Leaving through the back key or tv_left also finishes DerformConfirmActivity and
 * HavingActivity when their instances are set.
 */
package com.elteto.llgx.ui.cart;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.personal.AlipayActivity;
import com.elteto.llgx.ui.personal.HavingActivity;
import com.elteto.llgx.utils.Util;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 *	付款界面
 */
public class DerformPayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Assigned in initLayout so other screens can finish this activity; nothing here clears it.
	 */
	public static DerformPayActivity instance = null;
	
	private TextView payId;
	private TextView payAmount;
	private CheckBox apliayPay;
	private TextView derformAmount;
	private Button ok;
	/**
	 * True when the bundle carried a non-empty pay_url, in which case confirm opens that URL
	 * without a request.
	 */
	boolean hasPayUrl = false;
	private TextView orderId;

	@Override
	public View initLayout(LayoutInflater inflater) {
		instance = this;
		return inflater.inflate(R.layout.derform_pay, null);
	}

	@Override
	public void initTopBar(View layout, TextView topLeft, TextView topMilldle, TextView topRight) {
		topMilldle.setText(mResoureces.getString(R.string.goods_pay));
	}

	@Override
	public void initData() {
		
	}

	@Override
	protected void initView() {
		payId = (TextView) findViewById(R.id.order_id_tv);
		payAmount = (TextView) findViewById(R.id.pay_amount_tv);
		apliayPay = (CheckBox) findViewById(R.id.alipay_cb);
		derformAmount = (TextView) findViewById(R.id.goods_sum_tv);
		ok = (Button) findViewById(R.id.confirm_btn);
		orderId = (TextView) findViewById(R.id.order_id);
		if (getIntent().getBundleExtra(Util.BUNDLE) != null) {
			Bundle bundle = getIntent().getBundleExtra(Util.BUNDLE);
			// Both amount views show the same pay_money passed through Util.m2; a null or
			// non-numeric value throws NumberFormatException or NullPointerException from
			// Double.valueOf.
			payAmount.setText(Util.m2(Double.valueOf(bundle.getString("pay_money"))));
			derformAmount.setText(Util.m2(Double.valueOf(bundle.getString("pay_money"))));
			if(!Util.isNull(bundle.getString("pay_url"))){
				hasPayUrl = true;
			}
			// With no support_code the screen is labelled as a recharge and shows pay_sn;
			// otherwise it shows the support_code as a service number.
			if(Util.isNull(bundle.getString("support_code"))){
				orderId.setText("充值单号：");
				payId.setText(getIntent().getBundleExtra(Util.BUNDLE).getString("pay_sn"));
			}else{
				orderId.setText("服务编号：");
				payId.setText(bundle.getString("support_code"));
			}
		}
	}

	@Override
	protected void setListener() {
		ok.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the confirm and having screens when open, then this one, and still
		// passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(DerformConfirmActivity.instance!=null){
				DerformConfirmActivity.instance.finish();
			}
			if(HavingActivity.instance!=null){
				HavingActivity.instance.finish();
			}
			Util.finishActivity(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn://请求支付链接
			if (!Util.checkNetworkAvailable(this)) {
				Util.showMsgConfirm(mContext, "暂无网络连接");
			}else{
				if(hasPayUrl){
					Bundle bundle = new Bundle();
					bundle.putString("pay_url", getIntent().getBundleExtra(Util.BUNDLE).getString("pay_url"));
					Util.changeActivity(mContext, AlipayActivity.class, bundle);
				}else{
					// No URL arrived with the bundle, so one is requested for this pay_sn using
					// the stored session key.
					String url = "https://www.laundry-shop.example/mobile/index.php?act=member_payment&op=pay";
					AjaxParams params = new AjaxParams();
					SharedPreferences sp = getSharedPreferences("loginInfo",MODE_PRIVATE);
					params.put("key",sp.getString("key", ""));
					params.put("pay_sn",getIntent().getBundleExtra(Util.BUNDLE).getString("pay_sn"));
					AjaxCallBack<String> callBack = new AjaxCallBack<String>(){
						@Override
						public void onSuccess(String t) {
							// Here the superclass callback runs before parsing, while the other
							// screens' callbacks call it afterwards.
							super.onSuccess(t);
							RestReturnInfo info = JSON.parseObject(t, RestReturnInfo.class);
							// A non-empty login value other than "1" means the session expired:
							// the stored login flag is cleared and the login screen is offered.
							if(!Util.isNull(info.getLogin())&&!info.getLogin().equals("1")){
								//登录失效
								SharedPreferences.Editor editor = getSharedPreferences("loginInfo", MODE_PRIVATE).edit();
								editor.putBoolean("loginState", false);
								editor.commit();
								Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录", LoginActivity.class, null);
							}else{
								// The datas field of the reply is passed as the payment URL
								// exactly as received.
								String payUrl = info.getDatas();
								Bundle bundle = new Bundle();
								bundle.putString("pay_url", payUrl);
								Util.changeActivity(mContext, AlipayActivity.class, bundle);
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
			break;
		// Same cleanup as the back key: the confirm and having screens close with this one.
		case R.id.tv_left:
			if(DerformConfirmActivity.instance!=null){
				DerformConfirmActivity.instance.finish();
			}
			if(HavingActivity.instance!=null){
				HavingActivity.instance.finish();
			}
			Util.finishActivity(mContext);
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onNetworkChange(boolean isConnected) {
		
	}

}
