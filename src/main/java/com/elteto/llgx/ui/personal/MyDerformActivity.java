/*
 * Shows the member's orders in two tabs, in progress and finished, each with its own list, adapter
 * and ListView, plus one footer with a load-more button. initView builds both lists and loads page
 * 1 of the in-progress tab. A tab click resets curpage to 1, clears that tab's list and fetches
 * again. The footer button increments curpage and appends the next page to whichever tab is
 * selected. Both fetch methods post the stored login key with status 0 or 1. The adapter calls
 * back into onPayDerform and onCancelDerform with in-progress row positions.
 */
package com.elteto.llgx.ui.personal;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.cart.DerformConfirmActivity;
import com.elteto.llgx.ui.cart.DerformDetail;
import com.elteto.llgx.ui.cart.DerformPayActivity;
import com.elteto.llgx.ui.index.OrderActivity;
import com.elteto.llgx.ui.personal.adapter.MyDerformAdapter;
import com.elteto.llgx.ui.personal.adapter.MyDerformAdapter.onCancelDerformListener;
import com.elteto.llgx.ui.personal.adapter.MyDerformAdapter.onPayDerformListener;
import com.elteto.llgx.ui.personal.entity.DerformInfo;
import com.elteto.llgx.ui.personal.entity.MyDerformOrderInfo;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 类描述：我的订单
 */
public class MyDerformActivity extends BaseActivity implements OnClickListener,onPayDerformListener,onCancelDerformListener {
	/** 进行中 **/
	private TextView servingBtn;
	/** 已完成 **/
	private TextView doneBtn;
	/**
	 * Only one of these is visible at a time; the tab branches of onClick toggle them.
	 */
	private ListView servingListView,doneListView;
	/**
	 * Scratch buffers: mList receives one parsed page, mLists gets a copy of it, and that copy is
	 * appended to the selected tab's list.
	 */
	List<DerformInfo> mList,mLists;
	/** 服务中的装载数据 **/
	List<DerformInfo>servingLists;
	/** 维修完成的装载数据 **/
	List<DerformInfo>doneLists;
	/** 状态改变的背景 **/
	GradientDrawable drawable;
	/**
	 * Each adapter wraps servingLists or doneLists directly, so any change to those lists must be
	 * followed by notifyDataSetChanged.
	 */
	MyDerformAdapter servingAdapter,doneAdapter;
	/**
	 * addMore and liner sit in the single footer view added to both ListViews, so their visibility
	 * is shared by the two tabs.
	 */
	private Button addMore;
	private TextView noData;
	private LinearLayout liner;
	/**
	 * Shown before each list request and cancelled in its success or failure callback.
	 */
	CustomProgressDialog dialog;
	// 记录当前页码
	private int curpage = 1;
	public static MyDerformActivity instance;
	@Override
	public void initTopBar(View layout, TextView topLeft, TextView topMilldle,
			TextView topRight) {
		topMilldle.setText(mResoureces.getString(R.string.myDerform));
	}

	@Override
	public View initLayout(LayoutInflater inflater) {
		// Set when the layout is inflated, which happens before initView runs.
		instance = this;
		return inflater.inflate(R.layout.my_derform, null);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: finishes the login, order, confirm and pay screens if their static instance is
		// set, then this screen; the tv_left click does the same. super.onKeyDown still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (LoginActivity.instance != null) {
				LoginActivity.instance.finish();
			}
			if (DerformPayActivity.instance != null) {
				DerformPayActivity.instance.finish();
			}
			if (OrderActivity.instance != null) {
				OrderActivity.instance.finish();
			}
			if (DerformConfirmActivity.instance != null) {
				DerformConfirmActivity.instance.finish();
			}
			Util.finishActivity(mContext);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void initView() {
		servingBtn = (TextView) findViewById(R.id.derform_serving);
		doneBtn = (TextView) findViewById(R.id.derform_done);
		servingListView = (ListView) findViewById(R.id.derform_serving_lv);
		doneListView = (ListView) findViewById(R.id.derform_done_lv);
		noData = (TextView) findViewById(R.id.no_data);
		dialog = CustomProgressDialog.createDialog(MyDerformActivity.this);
		// The selected state of the two tab views is how onClick (add_more) and onNetworkChange
		// know which tab is current.
		servingBtn.setSelected(true);
		doneBtn.setSelected(false);
		mLists = new ArrayList<DerformInfo>();
		mList = new ArrayList<DerformInfo>();
		servingLists = new ArrayList<DerformInfo>();
		doneLists = new ArrayList<DerformInfo>();
		servingAdapter = new MyDerformAdapter(this,servingLists);
		doneAdapter = new MyDerformAdapter(this,doneLists);
		// 添加listview的底部视图
		final View footer = LayoutInflater.from(mContext).inflate(R.layout.derform_list_fotter, null);
		addMore = (Button) footer.findViewById(R.id.add_more);
		liner = (LinearLayout) footer.findViewById(R.id.footer_liner);
		// 底部行不是订单，不可点选
		servingListView.addFooterView(footer, null, false);
		// The same footer view is added to both lists.
		doneListView.addFooterView(footer, null, false);
		servingListView.setAdapter(servingAdapter);
		doneListView.setAdapter(doneAdapter);
		// Opening the screen loads page 1 of the in-progress tab only.
		getWaitingDerformList(curpage);
	}

	@Override
	protected void setListener() {
		addMore.setOnClickListener(this);
		servingBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		//传递接口当给适配器
		servingAdapter.setOnPayDerformListener(this);
		// Only the in-progress adapter gets the pay and cancel listeners, so the positions those
		// callbacks receive index servingLists.
		servingAdapter.setOnCancelDerformListener(this);
		// The list has no header view and its footer cannot be selected, so position indexes
		// servingLists directly.
		servingListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// orderTime joins day and hour with two spaces; orderAddress below joins area info
				// and address with no separator.
				bundle.putString("orderTime", servingLists.get(position).getTime_day()+"  "+servingLists.get(position).getTime_hour());
				bundle.putString("buyerName", servingLists.get(position).getTrue_name());
				bundle.putString("memberTel", servingLists.get(position).getMob_phone());
				bundle.putString("orderAddress", servingLists.get(position).getArea_info()+servingLists.get(position).getAddress());
				bundle.putString("serviceState", servingLists.get(position).getNowstatus_str());
				bundle.putString("orderInfo", servingLists.get(position).getOrder_info());
				bundle.putString("payAmount", servingLists.get(position).getPay_amount());
				bundle.putString("logisticCode", servingLists.get(position).getLogistic_code());
				bundle.putString("supportCode", servingLists.get(position).getSupport_code());
				bundle.putString("orderId", servingLists.get(position).getSupport_code());
				bundle.putString("derformId", servingLists.get(position).getSupport_code());
				bundle.putString("get_id", servingLists.get(position).getGet_id());
				bundle.putString("pd_amount", servingLists.get(position).getPd_amount());
				Util.changeActivity(MyDerformActivity.this, DerformDetail.class, bundle);
			}
		});
		
		// Same as the in-progress click handler, except that no orderId key is put.
		doneListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("orderTime", doneLists.get(position).getTime_day()+"  "+doneLists.get(position).getTime_hour());
				bundle.putString("buyerName", doneLists.get(position).getTrue_name());
				bundle.putString("memberTel", doneLists.get(position).getMob_phone());
				bundle.putString("orderAddress", doneLists.get(position).getArea_info()+doneLists.get(position).getAddress());
				bundle.putString("serviceState", doneLists.get(position).getNowstatus_str());
				bundle.putString("orderInfo", doneLists.get(position).getOrder_info());
				bundle.putString("payAmount", doneLists.get(position).getPay_amount());
				bundle.putString("logisticCode", doneLists.get(position).getLogistic_code());
				bundle.putString("supportCode", doneLists.get(position).getSupport_code());
				bundle.putString("derformId", doneLists.get(position).getSupport_code());
				bundle.putString("get_id", doneLists.get(position).getGet_id());
				bundle.putString("pd_amount", doneLists.get(position).getPd_amount());
				Util.changeActivity(MyDerformActivity.this, DerformDetail.class, bundle);
			}
		});

	}

	@Override
	public void initData() {
		
	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_more:
			// curpage is shared by both tabs; each tab click resets it to 1. Example: page 1 is
			// loaded in the finished tab, so one click here asks for page 2 with status 1.
			curpage++;
			// The success callbacks set the text back to "点击查看更多".
			addMore.setText("加载中...");
			if (servingBtn.isSelected()){
				getWaitingDerformList(curpage);
			}else{
				getDoneDerformList(curpage);
			}
			break;
		case R.id.tv_left:
			if (LoginActivity.instance != null) {
				LoginActivity.instance.finish();
			}
			if (DerformPayActivity.instance != null) {
				DerformPayActivity.instance.finish();
			}
			if (OrderActivity.instance != null) {
				OrderActivity.instance.finish();
			}
			if (DerformConfirmActivity.instance != null) {
				DerformConfirmActivity.instance.finish();
			}
			Util.finishActivity(mContext);
			break;
		case R.id.derform_serving:
			// Both footer controls stay hidden until the response decides whether more pages
			// exist.
			addMore.setVisibility(View.GONE);
			liner.setVisibility(View.GONE);
			doneBtn.setSelected(false);
			servingBtn.setSelected(true);
			// Resetting the page and clearing the list before fetching makes the result replace
			// the tab's contents instead of being appended.
			curpage = 1;
			servingLists.clear();
			getWaitingDerformList(curpage);
			doneListView.setVisibility(View.GONE);
			servingListView.setVisibility(View.VISIBLE);
			break;
		case R.id.derform_done:
			addMore.setVisibility(View.GONE);
			liner.setVisibility(View.GONE);
			servingBtn.setSelected(false);
			doneBtn.setSelected(true);
			curpage = 1;
			doneLists.clear();
			getDoneDerformList(curpage);
			servingListView.setVisibility(View.GONE);
			doneListView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 功能：获取/我的服务/待维修服务列表
	 * @param curpage 页码
	 */
	private void getWaitingDerformList(int curpage){
		if (!Util.checkNetworkAvailable(MyDerformActivity.this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		} else {
			
			Intent it=new Intent();
			it.setAction("yes_cart_num");
			// A broadcast with action "yes_cart_num" is sent before every list fetch.
			sendBroadcast(it);
			dialog.show();
			String url = "https://www.shop.example/mobile/index.php?act=member_order&op=order_list&curpage="+ curpage;
			AjaxParams params = new AjaxParams();
			SharedPreferences sp_userinfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
			String key = sp_userinfo.getString("key", "");
			// Login key from the loginInfo preferences, or an empty string if none is stored.
			params.put("key", key);
			//status=0
			params.put("status","0");
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					addMore.setText("点击查看更多");
					RestReturnInfo okInfo = JSON.parseObject(t,RestReturnInfo.class);
					// A non-empty login field other than "1" means the session was rejected:
					// loginState is set to false and a prompt leads to LoginActivity, and nothing
					// is appended.
					if (!Util.isNull(okInfo.getLogin()) && !okInfo.getLogin().equals("1")) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						SharedPreferences login_sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
						Editor editor = login_sp.edit();
						editor.putBoolean("loginState", false);
						editor.commit();
						Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录",LoginActivity.class, null);
					} else {
						// A page is appended only when Util.isNull rejects datas; otherwise the
						// list keeps what it already had.
						if(!Util.isNull(okInfo.getDatas())){
							mList = JSON.parseArray(okInfo.getDatas(), DerformInfo.class);
							mLists.clear();
							mLists.addAll(mList);
							mList.clear();
							servingLists.addAll(mLists);
							servingAdapter.notifyDataSetChanged();
						}
						// If the tab's list is empty after the response, both ListViews are hidden
						// and the no-data text is shown.
						if(servingLists.size()<=0){
							servingListView.setVisibility(View.GONE);
							doneListView.setVisibility(View.GONE);
							noData.setVisibility(View.VISIBLE);
						}else{
							noData.setVisibility(View.GONE);
							// Paging rule. Example: a first page of 10 rows with non-null datas
							// shows the button. If the next request returns null datas, the list
							// stays at 10, so the button is hidden and liner is shown. Seven rows
							// hide the button at once.
							if (servingLists.size() < 10) {
								addMore.setVisibility(View.GONE);
							}else{
								// This tests the raw field for null, unlike the Util.isNull test
								// above.
								if (okInfo.getDatas()==null) {
									addMore.setVisibility(View.GONE);
									liner.setVisibility(View.VISIBLE);
								}else{
									addMore.setVisibility(View.VISIBLE);
									liner.setVisibility(View.GONE);
								}
							}
						}
						if (dialog.isShowing()) {
							dialog.cancel();
						}
					}
					super.onSuccess(t);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failure only dismisses the progress dialog; the lists and footer are left
					// as they were.
					if (dialog.isShowing()) {
						dialog.cancel();
					}

				}
			};
			// The request is posted through the application's getFh() object, and the callback
			// above handles the reply.
			mApplication.getFh().post(url, params, callBack);
		}
	}
	
	/**
	 * 功能：获取/我的服务/完成服务列表
	 * @param curpage 页码
	 */
	private void getDoneDerformList(int curpage){
		if (!Util.checkNetworkAvailable(MyDerformActivity.this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		} else {
			Intent it=new Intent();
			it.setAction("yes_cart_num");
			sendBroadcast(it);
			dialog.show();
			String url = "https://www.shop.example/mobile/index.php?act=member_order&op=order_list&curpage="+ curpage;
			AjaxParams params = new AjaxParams();
			SharedPreferences sp_userinfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
			String key = sp_userinfo.getString("key", "");
			params.put("key", key);
			//status=1
			params.put("status","1");
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					addMore.setText("点击查看更多");
					RestReturnInfo okInfo = JSON.parseObject(t,RestReturnInfo.class);
					if (!Util.isNull(okInfo.getLogin()) && !okInfo.getLogin().equals("1")) {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
						SharedPreferences login_sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
						Editor editor = login_sp.edit();
						editor.putBoolean("loginState", false);
						editor.commit();
						Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录",LoginActivity.class, null);
					} else {
						if(!Util.isNull(okInfo.getDatas())){
							mList = JSON.parseArray(okInfo.getDatas(), DerformInfo.class);
							mLists.clear();
							mLists.addAll(mList);
							mList.clear();
							// Appended to the finished tab's list, so pages accumulate until a tab
							// click clears it.
							doneLists.addAll(mLists);
							doneAdapter.notifyDataSetChanged();
						}
						if(doneLists.size()<=0){
							servingListView.setVisibility(View.GONE);
							doneListView.setVisibility(View.GONE);
							noData.setVisibility(View.VISIBLE);
						}else{
							noData.setVisibility(View.GONE);
							if (doneLists.size() < 10) {
								addMore.setVisibility(View.GONE);
							}else{
								if (okInfo.getDatas()==null) {
									addMore.setVisibility(View.GONE);
									liner.setVisibility(View.VISIBLE);
								}else{
									addMore.setVisibility(View.VISIBLE);
									liner.setVisibility(View.GONE);
								}
							}
						}
						if (dialog.isShowing()) {
							dialog.cancel();
						}
					}
					super.onSuccess(t);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (dialog.isShowing()) {
						dialog.cancel();
					}

				}
			};
			mApplication.getFh().post(url, params, callBack);
		}
	}
	
	/**
	 * 功能：点击支付的接口回调---付款
	 */
	@Override
	public void onPayDerform(int position) {
		// Rows without order_info do nothing when Pay is tapped.
		if (servingLists.get(position).getOrder_info() != null) {
			// order_info is a JSON string that is parsed into MyDerformOrderInfo for the pay
			// serial number and amounts.
			MyDerformOrderInfo info = JSON.parseObject(servingLists.get(position).getOrder_info(),MyDerformOrderInfo.class);
			Bundle bundle = new Bundle();
			bundle.putString("pay_sn", info.getPay_sn());
			try {
				// The amount to pay is the order amount minus pd_amount. Example: "120.5" and "20"
				// give 100.5, put as "100.5". If either string fails to parse, pay_money is left
				// out, but the payment screen still opens.
				double total = Double.parseDouble(info.getOrder_amount());
				double balance = Double.parseDouble(info.getPd_amount());
				bundle.putString("pay_money", String.valueOf((total - balance)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			bundle.putString("support_code", servingLists.get(position).getSupport_code());
			Util.changeActivity(mContext, DerformPayActivity.class, bundle);
		}
	}

	
	/**
	 * 功能：取消订单
	 * @param position 选择的item位置
	 */
	@Override
	public void onCancelDerform(final int position) {
		if (!Util.checkNetworkAvailable(MyDerformActivity.this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		} else {
			// key and get_id are read now, as finals, so the confirm handler sends the values that
			// were current when the dialog opened.
			final String key = getSharedPreferences("loginInfo",MODE_PRIVATE).getString("key", "");				
			final String get_id = servingLists.get(position).getGet_id();
			// This local confirm dialog shadows the progress dialog field, so no progress dialog
			// is shown during a cancel.
			final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
			dialog.setContentView(R.layout.delete_confirm_dialog);
			TextView content = (TextView) dialog.findViewById(R.id.message);
			content.setText("确定您要取消吗？");
			dialog.findViewById(R.id.delete_ok).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = "https://www.shop.example/mobile/index.php?act=member_order&op=order_cancel";
							AjaxParams params = new AjaxParams();
							params.put("key", key);
							params.put("get_id", get_id);
							AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									RestReturnInfo okInfo = JSON.parseObject(t,RestReturnInfo.class);
									// The expired-login check matches the list fetches. Otherwise
									// a datas value of "1" means the cancel worked and the row at
									// the captured position is removed.
									if (!Util.isNull(okInfo.getLogin()) && !okInfo.getLogin().equals("1")) {
										SharedPreferences login_sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
										Editor editor = login_sp.edit();
										editor.putBoolean("loginState", false);
										editor.commit();
										Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录",LoginActivity.class, null);
									} else if ("1".equals(okInfo.getDatas())) {
										//请求成功,移除position位置的item
										servingLists.remove(position);
										servingAdapter.notifyDataSetChanged();
										Util.showMsgDia(mContext, "订单取消成功");
									} else {
										// Any other datas value, including null, is reported as a
										// failed cancel.
										Util.showMsgDia(mContext, "订单取消失败");
									}
								}
								@Override
								public void onFailure(Throwable t, int errorNo,String strMsg) {
									// A network failure shows no message to the user.
									super.onFailure(t, errorNo, strMsg);
								}
							};
							mApplication.getFh().post(url, params, callBack);						
							// The confirm dialog closes as soon as the request is posted, before
							// any reply arrives.
							dialog.dismiss();
						}
			});
			dialog.findViewById(R.id.delete_back).setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();// dismiss为隐藏
				}
			});
			dialog.show();
			WindowManager.LayoutParams l = dialog.getWindow().getAttributes();
			// The dialog width is set after show(), to 75% of the display width. Example: on a
			// 1080-pixel-wide display, (int)(1080 * 0.75) = 810.
			l.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.75);
			dialog.getWindow().setAttributes(l);
		}
	}
	
	
	@Override
	public void onNetworkChange(boolean isNetConnect) {
		// Only a reconnect triggers a reload; losing the connection changes nothing on screen.
		if (isNetConnect) {
			// 与点选标签相同：当前标签从第一页重新加载
			onClick(servingBtn.isSelected() ? servingBtn : doneBtn);
		}
	}


}
