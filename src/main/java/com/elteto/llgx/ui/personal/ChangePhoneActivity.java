/*
 * Lets a logged-in user replace the phone number on the account in two server calls. Tapping the
 * code link validates the number and posts it with the session key from the loginInfo preferences;
 * a reply of 1 starts a 60-second countdown that disables the link. Tapping confirm validates the
 * number and the code again and posts both. On success the new number is saved to loginInfo, or,
 * if the server reports the login as lost, the stored login state is cleared and the login screen
 * is opened.
 */
package com.elteto.llgx.ui.personal;

import android.content.Context;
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
import com.elteto.llgx.ui.bean.UserInfo;
import com.elteto.llgx.utils.Util;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener{
	private EditText phoneNum;
	private EditText checkWord;
	private Button sureChange;
	private TextView getCheck;
	/**
	 * newPhone is reread from the input on each tap, so the number confirmed may differ from the
	 * one that received the code.
	 */
	String newPhone;
	String newCheckWord;
	/**获得验证码计时器*/
	TimeCount timer;
	
	@Override
	public View initLayout(LayoutInflater inflate) {
		// 初始化布局
		return inflate.inflate(R.layout.phone_change, null);
	}

	@Override
	public void initTopBar(View topBar, TextView topLeft, TextView topMilldle,
			TextView topRight) {
		// 初始化头部
		topMilldle.setText("修改手机号码");
	}

	@Override
	public void initData() {
	}

	@Override
	protected void initView() {
		// 初始化控件
		phoneNum = (EditText) findViewById(R.id.phone_number);
		checkWord = (EditText) findViewById(R.id.check_word);
		getCheck=(TextView) findViewById(R.id.get_check_word);
		sureChange=(Button) findViewById(R.id.sure_change);
		// Built with a total of 60000 ms and a 1000 ms interval, so onTick fires about once a
		// second while the label counts down from about 60.
		timer=new TimeCount(60000, 1000);

	}

	@Override
	protected void setListener() {
		// 设置事件监听
		getCheck.setOnClickListener(this);
		sureChange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first, and the switch then routes by view id.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.get_check_word:
				if (!Util.checkNetworkAvailable(this)) {
					Util.showMsgConfirm(mContext, "暂无网络连接");
				}else {
					newPhone=phoneNum.getText().toString().trim();
					if (Util.isNull(newPhone)) {
						Util.showMsgConfirm(mContext, "请输入手机号码");
					}else if (!Util.isPhone(newPhone)) {
						Util.showMsgConfirm(mContext, "请输入正确手机号码");
					}else {
						String url = "https://www.mall.example/mobile/index.php?act=member_set&op=update_mobile_sed_msg";
						AjaxParams params = new AjaxParams();
						SharedPreferences sf =getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
						// The key from loginInfo identifies the session; if none is stored, an
						// empty string is sent.
						params.put("key", sf.getString("key", ""));
						params.put("member_mobile", newPhone);
						AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
							@Override
							public void onSuccess(String t) {
								RestReturnInfo rri=JSON.parseObject(t, RestReturnInfo.class);
								String s = rri.getDatas();
								// A datas value of 1 means the code was sent. Any other value is
								// parsed as an error object whose message is shown, and the timer
								// is not started.
								if (s.equals("1")) {
									timer.start();
								}else {
									CheckWordError cwe=JSON.parseObject(s, CheckWordError.class);
									Util.showMsgConfirm(mContext, cwe.getError());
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
				break;
			case R.id.sure_change:
				if (!Util.checkNetworkAvailable(this)) {
					Util.showMsgConfirm(mContext, "暂无网络连接");
				}else {
					newPhone=phoneNum.getText().toString().trim();
					if (Util.isNull(newPhone)) {
						Util.showMsgConfirm(mContext, "请输入手机号码");
					}else if (!Util.isPhone(newPhone)) {
						Util.showMsgConfirm(mContext, "请输入正确手机号码");
					}else {
						newCheckWord=checkWord.getText().toString().trim();
						if (Util.isNull(newCheckWord)) {
							Util.showMsgConfirm(mContext, getResources().getString(R.string.identifying_code));
						}else if (newCheckWord.length()<6) {
							Util.showMsgConfirm(mContext, "请输入正确验证码");
						}else {
							String url = "https://www.mall.example/mobile/index.php?act=member_set&op=update_mobile";
							AjaxParams params = new AjaxParams();
							SharedPreferences sf =getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
							params.put("key", sf.getString("key", ""));
							params.put("member_mobile", newPhone);
							params.put("code", newCheckWord);
							params.put("client", "android");
							AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String t) {
									RestReturnInfo rri=JSON.parseObject(t, RestReturnInfo.class);
									if (rri==null) {
										Util.showMsgConfirm(mContext,"操作失败!");
									}else {
										// 修改结果返回的userinfo
										UserInfo userInfo=JSON.parseObject(rri.getDatas(), UserInfo.class);
										// 判断返回结果 +提示信息
										String status = userInfo.getStatus();
										String msg = userInfo.getMsg();
										// Status 0 reports failure with the server's message. Any
										// other status continues, but only 1 shows the success
										// dialog.
										if (status.equals("0")) {// 失败
											Util.showMsgConfirm(mContext, msg + ",手机号码修改失败");
										} else {
											if (status.equals("1")) {// 成功
												Util.showMsgDiaFinishA(mContext, "手机号码修改成功");
											}
											// An empty or 1 login flag is treated as a still valid
											// session, so the new number is cached under
											// phoneNumber. Any other value clears loginState and
											// sends the user to log in again.
											if (Util.isNull(rri.getLogin()) || rri.getLogin().equals("1")) {
												SharedPreferences sf = getSharedPreferences("loginInfo",
														Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = sf.edit();
												editor.putString("phoneNumber", newPhone);
												editor.commit();
											} else {
												SharedPreferences sf = getSharedPreferences("loginInfo",
														Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = sf.edit();
												editor.putBoolean("loginState", false);
												editor.commit();
												Util.changeActivity(mContext, LoginActivity.class, null);
												Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录",
														LoginActivity.class, null);
											}
											super.onSuccess(t);
										}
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
				break;

			default:
				break;
		}

	}
	
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {// 计时完毕时触发  
			// When the countdown ends, the link becomes clickable again with its original text.
			getCheck.setClickable(true);
			getCheck.setText("获取验证码");
			getCheck.setTextColor(Color.RED);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示  
			getCheck.setClickable(false);
			// Example: 42500 ms remaining shows (42秒)后重新获取, since integer division drops the
			// fraction.
			getCheck.setText("(" + millisUntilFinished / 1000 + "秒)" + "后重新获取");
			getCheck.setTextColor(Color.GRAY);  
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from touching the label after the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onNetworkChange(boolean isConnected) {
	}
	
}
