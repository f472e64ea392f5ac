/*
 * Hosts the app's four main screens (home, category, cart, personal) as activities inside a
 * TabHost and drives a custom bottom bar of four TextView buttons that mirrors which tab is
 * current. onCreate reads the views, builds the tabs, highlights the first button and registers
 * one broadcast receiver; clicks, that receiver and onResume then switch tabs with
 * setCurrentTabByTag and repaint the bar with setChangeBarIcon. The cart badge shows the size of a
 * serialized list of goods ids kept in the private file "cartGoodsId" and is hidden whenever the
 * "loginState" flag in the "loginInfo" preferences is false. Back and menu keys are intercepted to
 * exit the app.
 */
package com.elteto.llgx.ui;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.elteto.llgx.AppManager;
import com.elteto.llgx.R;
import com.elteto.llgx.receiver.NetworkBroadcastReceiver;
import com.elteto.llgx.ui.cart.CartActivity;
import com.elteto.llgx.ui.category.CategoryActivity;
import com.elteto.llgx.ui.index.IndexActivity;
import com.elteto.llgx.ui.personal.PersonalActivity;
import com.elteto.llgx.utils.LogTool;
import com.elteto.llgx.utils.Util;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页(四个界面的切换。首页，分类，购物车，我的)
 *
 */
public class HomeActivity extends TabActivity implements OnClickListener {

	public static final String TAG = HomeActivity.class.getSimpleName();
	/**
	 * The TextViews carry each button's icon and text colour; the RelativeLayouts behind them get
	 * the selected background.
	 */
	private TextView index, category, cart, personal;// 四个切换按钮
	private RelativeLayout rl_home_tab_main,rl_home_tab_category,rl_home_tab_cart,rl_home_tab_personal;// 四个切换按钮布局

	/**
	 * These tags are both the tab indicator labels and the keys that onResume and dispatchKeyEvent
	 * compare with getCurrentTabTag.
	 */
	public static final String TAB_MAIN = "MAIN_ACTIVITY";
	public static final String TAB_CATEGORY = "CATEGORY_ACTIVITY";
	public static final String TAB_CART = "CART_ACTIVITY";
	public static final String TAB_PERSONAL = "PERSONAL_ACTIVITY";

	private TextView cartNum;// 购物车中商品数目
	private TabHost mTabHost;// TabHost

	private Dialog dialog;
	public static final String CHANGE_TAB_TO_INDEX = "change_tab_to_index";// 切换Tab关键字

	/**
	 * keyDown and mClickTime together implement the press-back-twice exit in dispatchKeyEvent;
	 * keyDown 1 means a first press is waiting for its second.
	 */
	private int keyDown = 0;// 按下按钮的次数(0表示未按下，1表示按下)
	private long mClickTime = 0;// 按下按钮的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogTool.e(TAG, "onCreate");

		// Order matters: setContentView must come before the view lookups, initView needs cartNum
		// from findViewById, and setChangeBarIcon(1) matches the TAB_MAIN tab that initView makes
		// current.
		initUMengConfig();
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_home);
		findViewById();
		initView();
		setChangeBarIcon(1);
		registerBroadCastReceiver();
	}

	/**
	 * 初始化友盟数据分析的配置信息
	 */
	private void initUMengConfig() {
		LogTool.e(TAG, "initUMengConfig");
		AnalyticsConfig.setAppkey(this, "YOUR_UMENG_APP_KEY");
	}

	/**
	 * Takes no arguments, so it overloads Activity.findViewById(int) rather than overriding it;
	 * the calls inside resolve to the framework's int version.
	 */
	private void findViewById() {
		index = (TextView) findViewById(R.id.home_tab_main);
		category = (TextView) findViewById(R.id.home_tab_category);
		cart = (TextView) findViewById(R.id.home_tab_cart);
		personal = (TextView) findViewById(R.id.home_tab_personal);

		index.setOnClickListener(this);
		category.setOnClickListener(this);
		personal.setOnClickListener(this);
		cart.setOnClickListener(this);

		cartNum = (TextView) findViewById(R.id.cart_num);

		rl_home_tab_main = (RelativeLayout) findViewById(R.id.rl_home_tab_main);
		rl_home_tab_category = (RelativeLayout) findViewById(R.id.rl_home_tab_category);
		rl_home_tab_cart = (RelativeLayout) findViewById(R.id.rl_home_tab_cart);
		rl_home_tab_personal = (RelativeLayout) findViewById(R.id.rl_home_tab_personal);
	}

	/**
	 * Sets the initial cart badge, then creates the four tabs. If the file is missing or
	 * unreadable, the exception is printed and the empty list is kept, so the badge ends hidden.
	 */
	private void initView() {
		List<String> cartGoodsId = new ArrayList<String>();
		// 获取购物车中商品的Id
		try (FileInputStream fis = openFileInput("cartGoodsId");
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			cartGoodsId = (List<String>) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 设置购物车的商品数目
		if (Util.checkNetworkAvailable(this)) {
			// readObject can return null if null was written, hence this separate check.
			if (null == cartGoodsId) {
				cartNum.setVisibility(View.INVISIBLE);
			} else if (cartGoodsId.size() <= 0) {
				cartNum.setVisibility(View.INVISIBLE);
			} else {
				cartNum.setVisibility(View.VISIBLE);
				cartNum.setText(String.valueOf(cartGoodsId.size()));
			}
			// 判断是否登录
			SharedPreferences shared = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			boolean loginState = shared.getBoolean("loginState", false);
			if (loginState == false) {
				cartNum.setVisibility(View.INVISIBLE);
			}
		} else {
			cartNum.setVisibility(View.INVISIBLE);
		}

		// TabActivity finds the TabHost by the framework id android:id/tabhost, so activity_home
		// must provide it.
		mTabHost = getTabHost();// 获取TabHost
		// 前往首页主页面
		Intent i_main = new Intent(this, IndexActivity.class);
		// 跳转至分类商品界面
		Intent i_category = new Intent(this, CategoryActivity.class);
		// 前往购物车界面
		Intent i_cart = new Intent(this, CartActivity.class);
		// 前往"我"界面
		Intent i_personal = new Intent(this,PersonalActivity.class);

		// Tabs are added in the same order that setChangeBarIcon numbers 1 to 4.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MAIN).setIndicator(TAB_MAIN).setContent(i_main));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CATEGORY).setIndicator(TAB_CATEGORY).setContent(i_category));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_CART).setIndicator(TAB_CART).setContent(i_cart));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_PERSONAL).setIndicator(TAB_PERSONAL).setContent(i_personal));
		mTabHost.setCurrentTabByTag(TAB_MAIN);// 设置当前显示的Tab
	}

	/**
	 * Re-syncs the bar with the tab that is actually current, because some paths change one
	 * without the other: the set_tab_tag_main broadcast switches the tab without repainting, and a
	 * logged-out click on cart or personal repaints the bar but leaves the tab unchanged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LogTool.e(TAG, "onResume");
		SharedPreferences shared = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		boolean loginState = shared.getBoolean("loginState", false);
		// Only ever hides the badge here; showing it again is left to the broadcast receiver.
		if (!loginState) {
			cartNum.setVisibility(View.INVISIBLE);
		}

		//设置当前页应该显示哪个按钮
		String curTag = mTabHost.getCurrentTabTag();
		LogTool.e(TAG, "curTag is " + curTag);

		if(TAB_MAIN.equals(curTag)){
			setChangeBarIcon(1);
		}
		else if(TAB_CATEGORY.equals(curTag)){
			setChangeBarIcon(2);
		}
		else if(TAB_CART.equals(curTag)){
			setChangeBarIcon(3);
		}
		else if(TAB_PERSONAL.equals(curTag)){
			setChangeBarIcon(4);
		}
	}

	//注册广播接收者
	public void registerBroadCastReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Util.CHANGE_CART_NUM);
		registerReceiver(mBroadcastReceiver, mIntentFilter);

		IntentFilter cIntentFilter = new IntentFilter();
		cIntentFilter.addAction("category");
		registerReceiver(mBroadcastReceiver, cIntentFilter);

		IntentFilter pIntentFilter = new IntentFilter();
		pIntentFilter.addAction("change_to_personal");
		registerReceiver(mBroadcastReceiver, pIntentFilter);

		IntentFilter nIntentFilter = new IntentFilter();
		nIntentFilter.addAction("no_cart_num");
		registerReceiver(mBroadcastReceiver, nIntentFilter);

		IntentFilter yIntentFilter = new IntentFilter();
		yIntentFilter.addAction("yes_cart_num");
		registerReceiver(mBroadcastReceiver, yIntentFilter);

		IntentFilter changeTagIntentFilter = new IntentFilter();
		changeTagIntentFilter.addAction("com.elteto.llgx.config.set_tab_tag_main");
		registerReceiver(mBroadcastReceiver,changeTagIntentFilter);
	}

	/**
	 * Reads loginState once at the start, so the check at the end applies to every action: any
	 * broadcast received while logged out leaves the badge hidden.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			List<String> cartGoodsId = new ArrayList<String>();
			SharedPreferences shared = getSharedPreferences("loginInfo",	Context.MODE_PRIVATE);
			boolean loginState = shared.getBoolean("loginState", false);
			String action = intent.getAction();
			// 改变购物车中中商品数目
			if (action.equals(Util.CHANGE_CART_NUM)|| action.equals("yes_cart_num")) {
				try (FileInputStream fis = openFileInput("cartGoodsId");
						ObjectInputStream ois = new ObjectInputStream(fis)) {
					cartGoodsId = (List<String>) ois.readObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cartGoodsId == null || cartGoodsId.size() <= 0) {
					cartNum.setVisibility(View.INVISIBLE);
				} else {
					cartNum.setVisibility(View.VISIBLE);
					cartNum.setText(String.valueOf(cartGoodsId.size()));
				}
			} else if (action.equals("category")) {
				// Unlike the set_tab_tag_main branch below, these branches also repaint the bar.
				setChangeBarIcon(2);
				mTabHost.setCurrentTabByTag(TAB_CATEGORY);
			} else if (action.equals("change_to_personal")) {
				setChangeBarIcon(4);
				mTabHost.setCurrentTabByTag(TAB_PERSONAL);
			} else if (action.equals("no_cart_num")) {
				cartNum.setVisibility(View.INVISIBLE);

			}
			else if("com.elteto.llgx.config.set_tab_tag_main".equals(action)){
				LogTool.e(TAG,"接收到将TabTag设置为TAB_MAIN的广播");
				// The bar highlight is not changed here; onResume realigns it the next time this
				// activity resumes.
				mTabHost.setCurrentTabByTag(TAB_MAIN);
			}

			if (!loginState) {
				cartNum.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		NetworkBroadcastReceiver.getInstance().unregisterReceiver(this);
	}

	/**
	 * 拦截返回键(连按两次退出)和菜单键(弹出退出对话框)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		String curTabTag = mTabHost.getCurrentTabTag();
		if(TAB_CATEGORY.equals(curTabTag)) {
			LinearLayout gc_first_lv = (LinearLayout) mTabHost.getCurrentView().findViewById(R.id.gc_first_lv);
			if (gc_first_lv.isShown()) { //分类页面的一级列表显示时，按键交给默认处理
				return super.dispatchKeyEvent(event);
			}
		}

		// 判断是否按下返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Traced: a press at t=0 sets keyDown to 1 and records 0; a press at t=1500 takes the
			// else branch and exits because 1500 < 2000; a press at t=2500 instead satisfies this
			// condition and starts a new two-second window.
			if (keyDown == 0 || System.currentTimeMillis() - mClickTime >= 2000) {// 若还未按下，或上次按下已超过2s，则计数并记录按下按钮的时间
				keyDown = 1;
				mClickTime = System.currentTimeMillis();
				Util.showToast(this,"再按一次退出溜溜干洗！");
			} else { //若keyDown不为0，说明之前已经按下退出过了，这里是二次按下
				// The press count is reset before the time check, so a late second press here does
				// not exit and leaves keyDown at 0.
				keyDown = 0;//重置退出次数
				long now = System.currentTimeMillis();//记录二次按下的时间
				if (now - mClickTime < 2000) { //如果第一次和第二次按下的时间还小于2s之内
					// Lets the analytics library record the exit before the process kills itself.
					MobclickAgent.onKillProcess(this);//友盟数据分析退出程序
					android.os.Process.killProcess(android.os.Process.myPid());
					AppManager.getInstance().appExit(getApplicationContext());
				}
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Handled down events of back and menu fall through to return true, consuming them;
			// all other events go to the default dispatcher.
			showDialog();
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * 展示退出活动的Dialog
	 */
	private void showDialog() {
		dialog = new Dialog(this, R.style.MyDialogStyle);// 生成对话框
		dialog.setContentView(R.layout.exit_dialog);//展示布局
		// 设置对话框内容
		((TextView) dialog.findViewById(R.id.message)).setText("退出溜溜干洗？");
		dialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {// 对话框确定
			public void onClick(View v) {
				dialog.cancel();
				// 退出软件
				MobclickAgent.onKillProcess(HomeActivity.this);
				android.os.Process.killProcess(android.os.Process.myPid());
				AppManager.getInstance().appExit(getApplicationContext());
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show(); // 显示对话框
		// 设置对话框宽度
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog is 75% of the display width, truncated by the int cast; e.g. 1080 px gives
		// 810 px.
		params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.75);
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Home and category switch at once. Cart and personal need a logged-in user: when logged out,
	 * the bar still highlights the clicked button but the tab stays and LoginActivity starts
	 * instead, cart passing toActivity = 5 and personal passing no bundle.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_tab_main:
				setChangeBarIcon(1);
				mTabHost.setCurrentTabByTag(TAB_MAIN);
				break;
			case R.id.home_tab_category:
				setChangeBarIcon(2);
				mTabHost.setCurrentTabByTag(TAB_CATEGORY);
				break;
			case R.id.home_tab_cart:
				setChangeBarIcon(3);
				SharedPreferences shared = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
				boolean loginState = shared.getBoolean("loginState", false);
				if(loginState == true){
					mTabHost.setCurrentTabByTag(TAB_CART);
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("toActivity", 5);
					Util.changeActivity(this, LoginActivity.class, bundle);
				}
				break;
			case R.id.home_tab_personal:
				setChangeBarIcon(4);
				SharedPreferences shares = getSharedPreferences("loginInfo",
						Context.MODE_PRIVATE);
				boolean loginState4mine = shares.getBoolean("loginState", false);
				if (loginState4mine == true) {
					mTabHost.setCurrentTabByTag(TAB_PERSONAL);
				} else {
					Util.changeActivity(this, LoginActivity.class, null);
				}
				break;
		}
	}

	/**
	 * 切换底部标签栏的选中状态
	 */
	public void setChangeBarIcon(int tab) {
		switch (tab) {
			case 1: {
				rl_home_tab_main.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
				index.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_main_selected, 0, 0);
				index.setTextColor(Color.WHITE);
				rl_home_tab_category.setBackgroundDrawable(null);
				category.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_category_default, 0, 0);
				category.setTextColor(getResources().getColor(R.color.grey));
				rl_home_tab_cart.setBackgroundDrawable(null);
				cart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_cart_default, 0, 0);
				cart.setTextColor(getResources().getColor(R.color.grey));
				rl_home_tab_personal.setBackgroundDrawable(null);
				personal.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_personal_default, 0, 0);
				personal.setTextColor(getResources().getColor(R.color.grey));
			}
			break;
			case 2: {
				rl_home_tab_main.setBackgroundDrawable(null);
				index.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_main_default, 0, 0);
				index.setTextColor(getResources().getColor(R.color.grey));
				rl_home_tab_category.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
				category.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_category_selected, 0, 0);
				category.setTextColor(Color.WHITE);
				rl_home_tab_cart.setBackgroundDrawable(null);
				cart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_cart_default, 0, 0);
				cart.setTextColor(getResources().getColor(R.color.grey));
				rl_home_tab_personal.setBackgroundDrawable(null);
				personal.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_personal_default, 0, 0);
				personal.setTextColor(getResources().getColor(R.color.grey));
			}
			break;
			case 3: {

				rl_home_tab_main.setBackgroundDrawable(null);
				index.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_main_default, 0, 0);
				index.setTextColor(getResources().getColor(R.color.grey));
				rl_home_tab_category.setBackgroundDrawable(null);
				category.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_category_default, 0, 0);
				category.setTextColor(getResources().getColor(R.color.grey));
				rl_home_tab_cart.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
				cart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_cart_selected, 0, 0);
				cart.setTextColor(getResources().getColor(R.color.white));
				rl_home_tab_personal.setBackgroundDrawable(null);
				personal.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_personal_default, 0, 0);
				personal.setTextColor(getResources().getColor(R.color.grey));
			}
			break;
			case 4: {
				rl_home_tab_main.setBackgroundDrawable(null);
				index.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_main_default, 0, 0);
				index.setTextColor(getResources().getColor(R.color.grey));
				rl_home_tab_category.setBackgroundDrawable(null);
				category.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_category_default, 0, 0);
				category.setTextColor(getResources().getColor(R.color.grey));
				rl_home_tab_cart.setBackgroundDrawable(null);
				cart.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_cart_default, 0, 0);
				cart.setTextColor(getResources().getColor(R.color.grey));
				rl_home_tab_personal.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
				personal.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tab_personal_selected, 0, 0);
				personal.setTextColor(getResources().getColor(R.color.white));
			}
			break;
		}
	}
}
