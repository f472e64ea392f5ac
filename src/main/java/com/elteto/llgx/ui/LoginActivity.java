/*
 * Signs a user in with a phone number and an SMS code, inside the frame that BaseActivity builds.
 * The code button checks the number, starts a 60-second TimeCount that locks and relabels the
 * button, and posts a request for an SMS. The login button checks the number and the code, then
 * posts both. When the reply has status "1", the user data goes into the "loginInfo" preferences,
 * the returned cart goods ids are serialized to a private file, and a cart-count broadcast is
 * sent. The screen then closes, or opens the target chosen by the launching intent's bundle, and
 * the same preferences file fills in the phone field on the next visit.
 */
package com.elteto.llgx.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.BaseApplication;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.CheckWordError;
import com.elteto.llgx.ui.bean.GoodsId;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.bean.UserInfo;
import com.elteto.llgx.ui.cart.CartActivity;
import com.elteto.llgx.ui.index.OrderActivity;
import com.elteto.llgx.ui.index.QuestionActivity;
import com.elteto.llgx.ui.personal.HavingActivity;
import com.elteto.llgx.ui.personal.MyDerformActivity;
import com.elteto.llgx.utils.LogTool;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/** 
 * @Description: 登录和注册
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private final String TAG = LoginActivity.class.getSimpleName();

	/* 手机号码和验证码 */
	private EditText tel, checkWord;
	/* 获取验证码和登录按钮 */
	private Button check, login;
	
	/**
	 * Assigned again in initView, on top of the protected field of the same name in BaseActivity;
	 * both hold the same application object.
	 */
	private BaseApplication mApplication;
	/* 存储登录信息 */
	private SharedPreferences mSharedPreferences;
	/**
	 * One editor is kept for the activity's lifetime, and the login success path writes and
	 * commits through it.
	 */
	private SharedPreferences.Editor mEditor;
	/* 自定义进度条 */
	private CustomProgressDialog dialog;
	/* 自定义定时器 */
	private TimeCount timer;
	/* 手机号码 */
	private String userTel = "";
	
	/**
	 * Points to the most recently inflated LoginActivity, and stays set after that activity is
	 * destroyed.
	 */
	public static LoginActivity instance;
	
	@Override
	public void initTopBar(View mTopView, TextView tvLeft, TextView tvMiddle, TextView tvRight) {
		// The shared top bar is hidden, so this screen shows only its own layout.
		mTopView.setVisibility(View.GONE);
	}

	@Override
	public View initLayout(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.login_register, null);
		// BaseActivity calls initLayout before initView, so instance is already set when the views
		// are looked up.
		instance = this;
		return view;
	}

	@Override
	protected void initView() {
		tel = (EditText) findViewById(R.id.tel_edt);
		checkWord = (EditText) findViewById(R.id.check_edt);
		check = (Button) findViewById(R.id.check_btn);
		login = (Button) findViewById(R.id.login_now);
		mApplication = (BaseApplication) getApplication();
		mSharedPreferences = getSharedPreferences("loginInfo", MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		dialog = CustomProgressDialog.createDialog(this);
		
		// The last phone number stored after a successful login is restored here, and the cursor
		// is put at its end; with nothing stored, the field is empty and the cursor sits at 0.
		String telNum = getSharedPreferences("loginInfo", MODE_PRIVATE).getString("phoneNumber", "");
		tel.setText(telNum);
		tel.setFocusable(true);
		tel.setSelection(telNum.length());
		
		/* 定时器，总共60秒，间隔为1秒 */
		timer = new TimeCount(60000, 1000);
	}
	
	@Override
	protected void setListener() {
		check.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}
	
	@Override
	public void onClick(View v) {
		// The phone number is read on every click, so both buttons validate the text as it is now.
		userTel = tel.getText().toString().trim();
		switch (v.getId()) {
		case R.id.check_btn:
			if (!Util.checkNetworkAvailable(this)) {
				Util.showMsgConfirm(mContext, "暂无网络连接");
			} else if (Util.isNull(userTel)) {
				Util.showMsgConfirm(mContext, "请输入手机号码");	
			} else if (!Util.isPhone(userTel)) {
				/* 验证手机号码 */
				Util.showMsgConfirm(mContext, "请输入正确手机号码");
			} else {
				// The countdown starts before the request goes out and keeps running even if the
				// request fails, so the user can't ask again for 60 seconds.
				timer.start();
				/* 显示进度条 */
				dialog.show();
				String url = "https://www.mall.example/mobile/index.php?act=member_sms&op=sedSMS";
				AjaxParams params = new AjaxParams();
				params.put("member_mobile", userTel);
				AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
					public void onSuccess(String t) {
						LogTool.e(TAG, "获取短信验证码成功, result is " + t);
						// Any parse failure, including a null datas, is only printed, and the
						// dialog is still dismissed below.
						try {
							RestReturnInfo info = JSON.parseObject(t, RestReturnInfo.class);
							String datas = info.getDatas();
							CheckWordError checkError = JSON.parseObject(datas, CheckWordError.class);
							/* 用JavaBean的CheckWordError类解析 */
							if (!TextUtils.isEmpty(checkError.getError())) {
								// An error text from the server is shown; an empty error means the
								// SMS was accepted, and nothing is shown.
								Util.showMsgDia(mContext, checkError.getError());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						/* 获取验证码后，进度条消失 */
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						super.onSuccess(t);
					}

					public void onFailure(Throwable t, int errorNo, String strMsg) {

						super.onFailure(t, errorNo, strMsg);
						if (dialog.isShowing()) {
							dialog.cancel();
						}
					}
				};
				
				// The request runs asynchronously, so control returns at once and the reply
				// arrives in one of the callbacks above.
				mApplication.getFh().post(url, params, callBack);
			}
			break;
		case R.id.login_now:
			// The code is read only for the login button, and declared final so the request can
			// use it.
			final String loginCode = checkWord.getText().toString().trim();
			if (!Util.checkNetworkAvailable(this)) {
				Util.showMsgConfirm(mContext, "暂无网络连接");
			} else if (Util.isNull(userTel)) {
				Util.showMsgConfirm(mContext, "请输入手机号码");	
			} else if (!Util.isPhone(userTel)) {
				Util.showMsgConfirm(mContext, "请输入正确手机号码");
			} else if (Util.isNull(loginCode)) {
				Util.showMsgConfirm(mContext, getResources().getString(R.string.identifying_code));
			} else if (loginCode.length() <= 5) {
				// Codes of five characters or fewer are rejected here without a request: "12345"
				// stops here, while "123456" goes on to the server.
				Util.showMsgConfirm(mContext, "验证码错误");
			} else {
				String url = "https://www.mall.example/mobile/index.php?act=member_login&op=index";
				AjaxParams params = new AjaxParams();
				/* 提交登录号码*/
				params.put("member_mobile", userTel);
				// Tells the server that the login comes from the Android client.
				params.put("client", "android");
				/* 提交验证码*/
				params.put("login_code",loginCode);
				AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
					public void onSuccess(String t) {
						LogTool.e(TAG, "登陆成功");
						// Stays null when parsing fails, and then neither status branch below
						// runs, so the user sees nothing.
						UserInfo user = null;
						try {
							RestReturnInfo info = JSON.parseObject(t, RestReturnInfo.class);
							String datas = info.getDatas();
							/* 用UserInfo类解析 */
							user = JSON.parseObject(datas, UserInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (user != null && "1".equals(user.getStatus())) {
							/* status为1表示登录成功，将用户信息保存起来。 */
							mEditor.putBoolean("loginState", true);
							mEditor.putString("phoneNumber", userTel);
							mEditor.putString("key", user.getKey());
							mEditor.putString("username", user.getMember_name());
							mEditor.putString("havingMoney", user.getAvailable_predeposit());
							mEditor.putString("phone", user.getPhone());
							// The commit is synchronous, so the login state is stored before the
							// broadcast and before any next screen reads it.
							mEditor.commit();
							
							/* 取出返回的购物车商品id */
							List<GoodsId> mList = new ArrayList<GoodsId>();
							List<GoodsId> mLists = new ArrayList<GoodsId>();
							List<String> cartGoodsId = new ArrayList<String>();
							// An empty goods_id leaves cartGoodsId null, so a null object rather
							// than an empty list gets serialized.
							if (!Util.isNull(user.getGoods_id())) {
								mList = JSON.parseArray(user.getGoods_id(), GoodsId.class);
								mLists.addAll(mList);
								for (int i = 0; i < mLists.size(); i++) {
									cartGoodsId.add(mLists.get(i).getGoods_id());
								}
							} else {
								cartGoodsId = null;
							}
							
							//将该用户添加到购物车的商品id存入手机
							try {
								// The file is overwritten on each successful login; if opening or
								// writing it fails, the error is only printed and login still
								// completes.
								FileOutputStream fos = openFileOutput("cartGoodsId", MODE_PRIVATE);
								ObjectOutputStream oos;
								try {
									oos = new ObjectOutputStream(fos);
									oos.writeObject(cartGoodsId);
									oos.close();
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
							/* 用于更新购物车数量的广播 */
							Intent intent = new Intent();
							// Sent after the file is written, so a receiver that reads cartGoodsId
							// sees this user's list.
							intent.setAction(Util.CHANGE_CART_NUM);
							sendBroadcast(intent);
							
							/* 获取Bundle */
							Bundle bundle = getIntent().getBundleExtra(Util.BUNDLE);
							/* 没有携带该Bundle的，验证成功后finish()  */
							if (bundle != null) {
								// getInt returns 0 when the key is absent, so a bundle without
								// toActivity matches no case and the screen just finishes after
								// the delay.
								LogTool.e(TAG, "bundle is not null, toActivity is " + bundle.getInt("toActivity"));
								/* 获取到键值为toActivity的值（类型为int），跳转不同的Activity */
								switch (bundle.getInt("toActivity")) {
								// Values 1 to 5 pick the screen to open after "验证成功" is shown; any
								// other value opens nothing.
								case 1:
									Util.showMsgDiaToA(mContext, "验证成功", MyDerformActivity.class, null);
									break;
								case 2:
									Util.showMsgDiaToA(mContext, "验证成功", QuestionActivity.class, null);
									break;
								case 3:
									Util.showMsgDiaToA(mContext, "验证成功", OrderActivity.class, null);
									break;
								case 4:
									Util.showMsgDiaToA(mContext, "验证成功", HavingActivity.class, null);
									break;
								case 5:
									Util.showMsgDiaToA(mContext, "验证成功", CartActivity.class, null);
									break;
								}
								
								
								// Finishing is delayed by 1000 ms so the message and the next
								// screen are started before this activity goes away.
								Handler handler = new Handler();
								Runnable runnable = new Runnable() {
									@Override
									public void run() {
										finish();
									}
								};
								handler.postDelayed(runnable, 1000);
							} else {
								LogTool.e(TAG, "bundle is null");
								// Without a bundle, the message helper is given the job of
								// finishing this screen.
								Util.showMsgDiaFinishA(mContext, "验证成功");
							}
						}
						// Status "0" carries the server's reason in msg; any status other than "0"
						// or "1" is ignored.
						if (user != null && "0".equals(user.getStatus())) {
							/* status为0说明有错误，通过msg获取错误信息，对话框提示用户 */
							Util.showMsgDia(mContext, user.getMsg());
						}
						
						super.onSuccess(t);
					}

					public void onFailure(Throwable t, int errorNo, String strMsg) {
						
						// Login failures show nothing, because this path never opened the progress
						// dialog.
						super.onFailure(t, errorNo, strMsg);
					}
				};
				
				mApplication.getFh().post(url, params, callBack);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 *  获取验证码的倒计时，总共60秒
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Built with 60000 ms and a 1000 ms interval in initView, which gives about 60 ticks.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			/* 
			 * 参数依次为总时长,和计时的时间间隔。
			 * 即每隔一秒，millisUntilFinished的值就会减少1000毫秒。
			 */
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button is disabled on every tick, so a new request can only be made after
			// onFinish.
			check.setClickable(false);
			// With millisUntilFinished at 59000, the text is "(59秒)后重新获取"; "后" is at index 5, so
			// characters 0 to 4, the bracketed count, turn red.
			String timeStr = "(" + millisUntilFinished / 1000 + "秒)后重新获取";
			SpannableString spannableString = new SpannableString(timeStr);
			int position = timeStr.indexOf("后");
			/* "后"字之前的倒计时部分设为红色 */
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			check.setText(spannableString);
		}

		@Override
		public void onFinish() {
			/* 当60秒走完，按钮可点击并恢复文字 */
			check.setClickable(true);
			// The button gets its original label back, and the red span is dropped because plain
			// text replaces it.
			check.setText("获取验证码");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled so that no tick or finish callback touches the button after the
		// activity is destroyed.
		timer.cancel();
	}
	
	@Override
	public void onNetworkChange(boolean isConnected) {
		
	}
	
}
