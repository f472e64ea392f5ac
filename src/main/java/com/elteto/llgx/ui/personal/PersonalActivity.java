/*
 * Shows the personal centre screen. It hides the left top-bar button and titles the bar, finds the
 * user name, the balance and six menu entries, and routes taps on those entries to their screens
 * through Util.changeActivity. The name and balance are read from the shared preference each time
 * the screen resumes, so values saved while another screen was in front show up on return. The
 * hook methods override BaseActivity, which supplies mContext, mResoureces and mSharedPreference.
 */
package com.elteto.llgx.ui.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elteto.llgx.R;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.index.AddressActivity;
import com.elteto.llgx.utils.Util;

/**
 * 我的（个人中心）
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

	/* 用户名和余额 */
	private TextView userName, userHaving;
	/* 我的订单、充值、地址管理、修改手机号码、设置支付密码、更多 */
	private TextView derform, chongzhi, address, changePhone, setPayWord, more;

	@Override
	public void initTopBar(View layout, TextView topLeft, TextView topMilldle,
			TextView topRight) {
		// GONE rather than INVISIBLE, so the hidden left button takes no space in the bar.
		topLeft.setVisibility(View.GONE);
		topMilldle.setText(mResoureces.getString(R.string.tab_personal));
	}

	@Override
	public View initLayout(LayoutInflater inflater) {
		// Inflated with a null parent, so the root layout parameters from the XML are not applied
		// until the caller attaches the view.
		return inflater.inflate(R.layout.activity_personal, null);
	}

	@Override
	protected void initView() {
		// Each id must exist in activity_personal; a missing one yields null, and setListener
		// would then throw.
		userName = (TextView) findViewById(R.id.user_name);
		userHaving = (TextView) findViewById(R.id.user_having);
		derform = (TextView) findViewById(R.id.personal_derform);
		chongzhi = (TextView) findViewById(R.id.personal_chongzhi);
		address = (TextView) findViewById(R.id.personal_address);
		changePhone = (TextView) findViewById(R.id.change_phone);
		setPayWord = (TextView) findViewById(R.id.set_pay_word);
		more = (TextView) findViewById(R.id.tv_more);
	}

	@Override
	protected void setListener() {
		// This activity is the one listener for all six entries; onClick tells them apart by view
		// id.
		derform.setOnClickListener(this);
		chongzhi.setOnClickListener(this);
		address.setOnClickListener(this);
		changePhone.setOnClickListener(this);
		setPayWord.setOnClickListener(this);
		more.setOnClickListener(this);
	}

	/**
	 * Nothing is loaded up front; the shown values come from preferences in onResume instead.
	 */
	@Override
	public void initData() {
	}

	@Override
	protected void onResume() {
		// Runs on first show and on every return from a child screen.
		super.onResume();
		/* 显示登录用户的信息 */
		userName.setText(mSharedPreference.getString("username", ""));
		// Both reads default to an empty string, so a missing key leaves the text blank rather
		// than null.
		userHaving.setText(mSharedPreference.getString("havingMoney", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_derform:
			// A null bundle adds no extra to the Intent.
			Util.changeActivity(mContext, MyDerformActivity.class, null);
			break;
		case R.id.personal_chongzhi:
			// The recharge screen gets the current balance and phone under the keys havingMoney
			// and phone, nested by Util.changeActivity inside the Util.BUNDLE extra.
			Bundle bundle = new Bundle();
			bundle.putString("havingMoney", mSharedPreference.getString("havingMoney", ""));
			bundle.putString("phone", mSharedPreference.getString("phone", ""));
			Util.changeActivity(mContext, HavingActivity.class, bundle);
			break;
		// An empty Bundle is still non-null, so Util puts it under Util.BUNDLE; the address test
		// opens the screen from this Intent in management mode.
		case R.id.personal_address:
			/* 带Bundle打开为地址管理，不带则为选择订单地址 */
			Util.changeActivity(mContext, AddressActivity.class, new Bundle());
			break;
		case R.id.change_phone:
			Util.changeActivity(mContext, ChangePhoneActivity.class, null);
			break;
		case R.id.set_pay_word:
			Util.changeActivity(mContext, SetPayWordActivity.class, null);
			break;
		case R.id.tv_more:
			Util.changeActivity(mContext, MoreActivity.class, null);
			break;
		default:
			break;
		}
	}

	/**
	 * A network change needs no action on this screen.
	 */
	@Override
	public void onNetworkChange(boolean isConnected) {
	}
}
