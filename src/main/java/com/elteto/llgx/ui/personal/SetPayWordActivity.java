/*
 * Sets a payment password in two steps: request an SMS code, then submit the code together with
 * the new password twice. The phone field starts with the number stored in the loginInfo
 * preferences. Requesting a code starts TimeCount, which locks the get-code field and counts down
 * on it. Submitting checks that the three fields are not empty, posts them with the stored login
 * key, and then shows a success or error message. If the reply reports that the login is no longer
 * valid, it clears the login state and sends the user to the login screen.
 */
package com.elteto.llgx.ui.personal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.CheckWordError;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.personal.entity.SetPayWordBack;
import com.elteto.llgx.utils.Util;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 设置支付密码
 * 
 */
public class SetPayWordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText phoneNumber;
	private EditText checkWord;
	private EditText getCheck;
	private EditText payWord;
	private EditText payWordSure;
	private Button commit;
	/**
	 * A single countdown, created in initView, serves every code request and is cancelled in
	 * onDestroy.
	 */
	TimeCount timer;
	String phoneStr;// 获取验证码的电话号码
	String checkStr;// 验证码
	String password;// 密码
	String passwordSure;// 重复密码

	@Override
	public View initLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.set_pay_word, null);
	}

	@Override
	protected void initView() {
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		checkWord = (EditText) findViewById(R.id.check_word);
		getCheck = (EditText) findViewById(R.id.get_check_word);
		payWord = (EditText) findViewById(R.id.pay_word);
		payWordSure = (EditText) findViewById(R.id.pay_word_sure);
		commit = (Button) findViewById(R.id.commit);
		// Runs for 60 s with a tick each second. The label shows the whole seconds left, so 59999
		// ms displays as 59.
		timer = new TimeCount(60000, 1000);
		SharedPreferences sp = SetPayWordActivity.this
				.getSharedPreferences("loginInfo",
						Activity.MODE_PRIVATE);
		// The stored number is only a default. Whatever is in the field when the code is requested
		// gets trimmed and sent.
		phoneNumber.setText(sp.getString("phoneNumber", ""));
	}

	@Override
	protected void setListener() {
		// getCheck is an EditText, but here it acts as the button that requests a code.
		getCheck.setOnClickListener(this);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.get_check_word:
			// 发送验证码
			if (!Util.checkNetworkAvailable(this)) {
				Util.showMsgConfirm(mContext,
						"\u6682\u65e0\u7f51\u7edc\u8fde\u63a5");
				return;
			}
			phoneStr = phoneNumber.getText().toString().trim();
			// The countdown starts before the request is sent, so the button is locked for 60
			// seconds unless the server answers with an error.
			timer.start();
			String smsUrl = "https://www.mall.example/mobile/"
					+ "index.php?act=member_sms&op=sedSMS";
			AjaxParams smsParams = new AjaxParams();
			smsParams.put("member_mobile", phoneStr);

			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					try {
						RestReturnInfo rInfo = JSON.parseObject(t,
								RestReturnInfo.class);
						// datas is read as a CheckWordError object, and a non-empty error field
						// counts as a failed send.
						String datas = rInfo.getDatas();
						// An error in the reply stops the countdown and is shown. Parse failures are
						// only printed.
						CheckWordError checkWordError = JSON.parseObject(datas,
								CheckWordError.class);
						if (checkWordError != null && !Util.isNull(checkWordError.getError())) {
							// cancel() does not call onFinish(), so onFinish is called directly to
							// unlock the field and reset its label at once.
							timer.cancel();
							timer.onFinish();
							Util.showMsgConfirm(mContext, checkWordError.getError());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {

					super.onFailure(t, errorNo, strMsg);
				}

			};
			mApplication.getFh().post(smsUrl, smsParams, callBack); // post提交方式
			break;
		case R.id.commit:
			if (!Util.checkNetworkAvailable(this)) {
				Util.showMsgConfirm(mContext,
						"\u6682\u65e0\u7f51\u7edc\u8fde\u63a5");
				return;
			}
			checkStr = checkWord.getText().toString().trim();
			password = payWord.getText().toString().trim();
			passwordSure = payWordSure.getText().toString().trim();
			// Fields are checked in order, and only the first missing one is reported. Whether the
			// two passwords match is left to the server, which receives both.
			if (Util.isNull(checkStr)) {
				Util.showMsgConfirm(mContext,
						getResources().getString(R.string.identifying_code));
				return;
			}
			if (Util.isNull(password)) {
				Util.showMsgConfirm(mContext, "请输入支付密码");
				return;
			}
			if (Util.isNull(passwordSure)) {
				Util.showMsgConfirm(mContext, "请确认支付密码");
				return;
			}
			
			String url = "https://www.mall.example/mobile/"
					+ "index.php?act=member_set&op=set_pay_password";
			AjaxParams params = new AjaxParams();
			String keyStr = SetPayWordActivity.this.getSharedPreferences(
					"loginInfo", Activity.MODE_PRIVATE)
					.getString("key", "");
			params.put("key", keyStr);
			params.put("pay_password", password);
			params.put("confirm_password", passwordSure);
			params.put("code", checkStr);
			AjaxCallBack<String> passwordCallBack = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					RestReturnInfo rInfo = JSON.parseObject(t,
							RestReturnInfo.class);
					// An empty login flag or "1" means the session is still valid. Any other value
					// takes the logged-out branch.
					if (Util.isNull(rInfo.getLogin()) || rInfo.getLogin().equals("1")) {
						// Only the exact text "修改成功" counts as success. Any other datas is parsed
						// as SetPayWordBack, and its msg is shown.
						if (rInfo.getDatas().equals("修改成功")) {
							Util.showMsgDiaFinishA(mContext, "密码修改成功");
						} else {
							SetPayWordBack setPayWordBack = JSON
									.parseObject(rInfo.getDatas(),
											SetPayWordBack.class);
							Util.showMsgConfirm(mContext,
									setPayWordBack.getMsg());
						}
					} else {
						SharedPreferences sp = SetPayWordActivity.this
								.getSharedPreferences("loginInfo",
										Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// commit() writes the logged-out state synchronously, before the dialog
						// leading to LoginActivity appears.
						editor.putBoolean("loginState", false);
						editor.commit();
						Util.showMsgConfirmToADia(SetPayWordActivity.this.mContext,
								"登录失效，请重新登录",
								LoginActivity.class, null);
					}

					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}

			};
			mApplication.getFh().post(url, params, passwordCallBack); // post提交方式

			break;

		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Unlocks the field and marks it red, both when time runs out and after a failed send.
			getCheck.setClickable(true);
			getCheck.setText("获取验证码");
			getCheck.setTextColor(Color.RED);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the field unclickable and grey while showing the seconds left.
			getCheck.setClickable(false);
			getCheck.setText("(" + millisUntilFinished / 1000 + "秒)后重新获取");
			getCheck.setTextColor(Color.GRAY);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks, which would otherwise keep updating getCheck after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onNetworkChange(boolean isConnected) {

	}

	@Override
	public void initTopBar(View topBar, TextView tv_topBarLeftBtn,
			TextView tv_topBarMiddleText, TextView tv_topBarRightBtn) {
		tv_topBarMiddleText.setText("设置支付密码");

	}

	@Override
	public void initData() {
	}

}
