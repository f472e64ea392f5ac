/*
 * Shows the user's shopping cart. The cart is fetched from the server on every resume and on
 * reconnect, displayed through a CartAdapter, and a running total of the selected items is kept in
 * sumPrice. The adapter reports row actions back through the four listener interfaces: add,
 * subtract, delete and select. Each handler first updates the local CartList entry and the shown
 * total, then posts the change to the server. mLists is shared with the adapter, so every position
 * passed back indexes into it. The list of goods ids in the private file "cartGoodsId" is
 * rewritten after each fetch and trimmed after each delete, and cart-count broadcasts tell other
 * components to refresh.
 */
package com.elteto.llgx.ui.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.BaseApplication;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.cart.adapter.CartAdapter;
import com.elteto.llgx.ui.cart.adapter.CartAdapter.onAddNumListener;
import com.elteto.llgx.ui.cart.adapter.CartAdapter.onDeleteItemListener;
import com.elteto.llgx.ui.cart.adapter.CartAdapter.onGoodStateListener;
import com.elteto.llgx.ui.cart.adapter.CartAdapter.onSubNumListener;
import com.elteto.llgx.ui.cart.entity.CartList;
import com.elteto.llgx.ui.cart.entity.cart_listInfo;
import com.elteto.llgx.ui.category.entity.ErrorInfo;
import com.elteto.llgx.utils.LogTool;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CartActivity extends BaseActivity implements OnClickListener,
		onAddNumListener, onSubNumListener, onDeleteItemListener,
		onGoodStateListener {
	private static final String TAG = "CartActivity";
	private LinearLayout bottom;
	private ListView mListView;
	private CartAdapter adapter;
	private BaseApplication mApplication;
	private CheckBox all;
	private TextView sum;
	/**
	 * Temporary holder for freshly parsed entries; they are copied into mLists and then cleared,
	 * so only mLists is the live data.
	 */
	private List<CartList> mList;
	private List<CartList> mLists;
	private LinearLayout nothing;
	private LinearLayout goods;
	private Button washService;
	/**
	 * Sum of goods_sum over the entries whose flag is set. It is rebuilt from scratch on fetch and
	 * on select-all, and adjusted incrementally by the other handlers.
	 */
	Double sumPrice = 0.0;
	CustomProgressDialog cDialog;
	private Button pay;

	@Override
	public View initLayout(LayoutInflater inflater) {
		// Both lists are created once, and the adapter keeps the mLists reference, so later code
		// must clear and refill mLists rather than assign a new list to it.
		mLists = new ArrayList<CartList>();
		mList = new ArrayList<CartList>();
		return inflater.inflate(R.layout.activity_cart, null);
	}

	@Override
	public void initTopBar(View layout, TextView topLeft, TextView topMilldle,
			TextView topRight) {
		LogTool.e(TAG, "initTopBar");
		topLeft.setVisibility(View.GONE);
		topMilldle.setText(mResoureces.getString(R.string.cart));
	}

	@Override
	public void initData() {

	}

	@Override
	protected void initView() {
		nothing = (LinearLayout) findViewById(R.id.cart_nothing);
		goods = (LinearLayout) findViewById(R.id.cart_goods);
		washService = (Button) findViewById(R.id.wash_service);
		mListView = (ListView) findViewById(R.id.cart_lv);
		all = (CheckBox) findViewById(R.id.cart_cb);
		sum = (TextView) findViewById(R.id.cart_tv_price);
		pay = (Button) findViewById(R.id.cart_bottom_btn);
		bottom = (LinearLayout) findViewById(R.id.bottom_layout);
		mApplication = (BaseApplication) getApplication();
		// The adapter is handed mLists itself, so notifyDataSetChanged after any change to mLists
		// is enough to refresh the rows.
		adapter = new CartAdapter(this, mLists, mApplication.getFb());
		mListView.setAdapter(adapter);
		// A single progress dialog is reused by every cart fetch; getCartList shows it and both
		// callbacks cancel it.
		cDialog = CustomProgressDialog.createDialog(this);
	}

	@Override
	protected void setListener() {
		washService.setOnClickListener(this);
		pay.setOnClickListener(this);
		all.setOnClickListener(this);
		// Registering this activity as the adapter's listener routes each row's plus, minus,
		// delete and checkbox taps to the matching on... method below.
		adapter.setOnAddNumListener(this);
		adapter.setOnDeleteItemListener(this);
		adapter.setOnGoodStateListener(this);
		adapter.setOnSubNumListener(this);
	}

	@Override
	protected void onResume() {
		// Old rows are dropped before the request goes out, so stale items are not shown while the
		// fetch is pending; getCartList refills the list.
		mLists.clear();
		adapter.notifyDataSetChanged();
		getCartList();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.wash_service:
			Intent intent = new Intent();
			intent.setAction("category");
			sendBroadcast(intent);
			break;
		case R.id.cart_cb:
			// Select-all recomputes the total from every entry instead of adjusting it; e.g.
			// goods_sum values "12.5" and "30" give sumPrice 42.5, formatted by Util.m2.
			if (all.isChecked()) {
				sumPrice = 0.0;
				for (int i = 0; i < mLists.size(); i++) {
					mLists.get(i).setFlag(true);
					Double goodsSum = Double.valueOf(mLists.get(i)
							.getGoods_sum());
					sumPrice = sumPrice + goodsSum;
				}
			} else {
				for (int i = 0; i < mLists.size(); i++) {
					mLists.get(i).setFlag(false);
					sumPrice = 0.0;
				}
			}
			adapter.notifyDataSetChanged();
			sum.setText(Util.m2(sumPrice));
			break;
		case R.id.cart_bottom_btn:
			// Each selected entry contributes "cartId|num,"; e.g. cart 7 with quantity 2 and cart
			// 9 with quantity 1 give "7|2,9|1,". payCartGoodsId collects goods ids, each prefixed
			// by a comma, as in ",g1,g2".
			StringBuilder payCartId = new StringBuilder();
			String payCartGoodsId = "";
			for (int i = 0; i < mLists.size(); i++) {
				if (mLists.get(i).isFlag()) {
					String cartId = mLists.get(i).getCart_id();
					payCartGoodsId = (payCartGoodsId + "," + mLists.get(i).getGoods_id());
					String cartNum = mLists.get(i).getGoods_num();
					String data = cartId + "|" + cartNum + ",";
					payCartId.append(data);
				}
			}
			// When nothing is selected the builder is empty, and returning here also keeps the
			// substring below from being called with an end index of -1.
			if (Util.isNull(payCartId.toString())) {
				Util.showMsgConfirm(mContext, "请选择结算商品");
				return;
			}
			Bundle bundle = new Bundle();
			// Strips the trailing comma, turning "7|2,9|1," into "7|2,9|1" before it is passed to
			// the confirm screen.
			String payCartIdData = payCartId.substring(0,
					payCartId.length() - 1);
			bundle.putString("cart_id", payCartIdData);
			bundle.putString("payCartGoodsId", payCartGoodsId);
			Util.changeActivity(mContext, DerformConfirmActivity.class, bundle);
			break;
		}
	}

	@Override
	public void onDeleteItem(final int position) {
		// The confirmation dialog is only offered when a network is available; offline, the user
		// just gets a message.
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		} else {
			final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
			dialog.setContentView(R.layout.delete_confirm_dialog);
			TextView message = (TextView) dialog.findViewById(R.id.message);
			message.setText("确定您要删除吗？");
			dialog.findViewById(R.id.delete_ok).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							String url = "https://shop.example/mobile/index.php?act=member_cart&op=cart_del";
							AjaxParams params = new AjaxParams();
							SharedPreferences sp = getSharedPreferences(
									"loginInfo", Context.MODE_PRIVATE);
							String key = sp.getString("key", "");
							params.put("key", key);
							// position is read from mLists here when the user confirms, and again
							// when the response arrives, so the entry is expected to still sit at
							// that index.
							params.put("cart_id", mLists.get(position)
									.getCart_id());
							AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
								public void onSuccess(String t) {
									RestReturnInfo info = JSON.parseObject(t,
											RestReturnInfo.class);
									// A login field that is present and not "1" means the session
									// is no longer valid. loginState is cleared and the user is
									// sent to LoginActivity; every request callback in this class
									// repeats this check.
									if (!Util.isNull(info.getLogin())
											&& !info.getLogin().equals("1")) {
										SharedPreferences sp = getSharedPreferences(
												"loginInfo",
												Context.MODE_PRIVATE);
										Editor edit = sp.edit();
										edit.putBoolean("loginState", false);
										edit.commit();
										Util.showMsgConfirmToADia(mContext,
												"登录失效，请重新登录",
												LoginActivity.class, null);
									} else {
										String datas = info.getDatas();
										// A datas value of "1" is taken as a successful delete;
										// anything else shows the failure message.
										if (datas.equals("1")) {
											Util.showMsgDia(mContext, "删除衣物成功");
											// The item's sum is only subtracted if it was counted,
											// that is, if its flag was set.
											if (mLists.get(position).isFlag()) {
												sumPrice = sumPrice
														- Double.valueOf(mLists
																.get(position)
																.getGoods_sum());
												sum.setText(Util
														.m2(sumPrice));
											}
											
											// If the saved id file cannot be read, the exception
											// is printed and the empty list created here is used
											// instead.
											List<String> cartGoodsId = new ArrayList<String>();
											try {
												FileInputStream fis = openFileInput("cartGoodsId");
												ObjectInputStream ois = new ObjectInputStream(fis);
												cartGoodsId = (List<String>) ois.readObject();
												ois.close();
												fis.close();
											} catch (Exception e) {
												e.printStackTrace();
											}
											// index starts at 0 and ends on the last position
											// whose id matches the deleted item's goods_id.
											int index = 0;
											for(int i = 0; i < cartGoodsId.size(); i++){
												if(cartGoodsId.get(i).equals(mLists.get(position).getGoods_id())){
													index = i;
												}
											}
											// remove(int) removes by position, not by value.
											cartGoodsId.remove(index);
											try {
												FileOutputStream fos = openFileOutput("cartGoodsId", Context.MODE_PRIVATE);
												ObjectOutputStream oos = new ObjectOutputStream(fos);
												oos.writeObject(cartGoodsId);
												oos.close();
												fos.close();
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											Util.showMsgDia(mContext, "删除衣物失败");
											// Returning here skips the broadcast and leaves the
											// row in the list after a rejected delete.
											return;
										}
										
										Intent intent = new Intent();
										intent.setAction(Util.CHANGE_CART_NUM);
										sendBroadcast(intent);
										// The broadcast goes out before the row is removed. When
										// the last row goes, the empty-cart view replaces the
										// goods view.
										mLists.remove(position);
										adapter.notifyDataSetChanged();
										if (mLists.size() <= 0) {
											goods.setVisibility(View.GONE);
											nothing.setVisibility(View.VISIBLE);
										}
									}
									super.onSuccess(t);
								}

								public void onFailure(Throwable t,
										int errorNo, String strMsg) {
									Util.showMsgDia(mContext, "删除衣物失败");
									super.onFailure(t, errorNo, strMsg);
								}
							};
							mApplication.getFh().post(url, params, callBack);
							// The dialog closes as soon as the request is posted, without waiting
							// for the server's answer.
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.delete_back).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
			// The width is applied after show(), at 75% of the display width; e.g. a 1080 px wide
			// display gives 810 px.
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			params.width = (int) (getWindowManager().getDefaultDisplay()
					.getWidth() * 0.75);
			dialog.getWindow().setAttributes(params);
		}

	}

	@Override
	public void onSubNum(int position) {
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		} else {
			// The quantity is parsed from its string form. At 1 the method returns with nothing
			// changed, so the client never goes below one.
			int num = Integer.parseInt(mLists.get(position).getGoods_num());
			if (num > 1) {
				num--;
			} else {
				return;
			}
			mLists.get(position).setGoods_num(String.valueOf(num));
			// The line sum is recomputed as unit price times quantity; e.g. price "15.0" and num 2
			// store "30.0".
			mLists.get(position).setGoods_sum(
					String.valueOf(Double.valueOf(
							mLists.get(position).getGoods_price()) * num));
			adapter.notifyDataSetChanged();
			if (mLists.get(position).isFlag()) {
				// The quantity changed by exactly one, so a selected item's total drops by one
				// unit price instead of being recomputed.
				sumPrice = sumPrice
						- Double.valueOf(mLists.get(position).getGoods_price());
				sum.setText(Util.m2(sumPrice));
			}
			// The server is told the new quantity only after the local update. A server error is
			// only shown to the user; the local quantity and total are not rolled back.
			String url = "https://shop.example/mobile/index.php?act=member_cart&op=cart_edit_quantity";
			AjaxParams params = new AjaxParams();
			SharedPreferences sp = getSharedPreferences("loginInfo",
					Context.MODE_PRIVATE);
			String key = sp.getString("key", "");
			params.put("key", key);
			params.put("cart_id", mLists.get(position).getCart_id());
			params.put("quantity", String.valueOf(num));
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				public void onSuccess(String t) {
					RestReturnInfo info = JSON
							.parseObject(t, RestReturnInfo.class);
					if (!Util.isNull(info.getLogin())
							&& !info.getLogin().equals("1")) {
						SharedPreferences sp = getSharedPreferences(
								"loginInfo", Context.MODE_PRIVATE);
						Editor edit = sp.edit();
						edit.putBoolean("loginState", false);
						edit.commit();
						Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录",
								LoginActivity.class, null);
					} else {
						String datas = info.getDatas();
						// datas is parsed as an ErrorInfo, and any non-empty error text from the
						// server is shown in a dialog.
						ErrorInfo errorInfo = JSON.parseObject(datas,
								ErrorInfo.class);
						if (!Util.isNull(errorInfo.getError())) {
							Util.showMsgDia(mContext, errorInfo.getError());
						}
					}
					super.onSuccess(t);
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			};
			mApplication.getFh().post(url, params, callBack);
		}
	}

	@Override
	public void onAddNum(int position) {
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		} else {
			// There is no client-side upper limit, so each tap raises the quantity by one.
			int num = Integer.parseInt(mLists.get(position).getGoods_num());
			num++;
			mLists.get(position).setGoods_num(String.valueOf(num));
			mLists.get(position).setGoods_sum(
					String.valueOf(Double.valueOf(
							mLists.get(position).getGoods_price()) * num));
			adapter.notifyDataSetChanged();
			if (mLists.get(position).isFlag()) {
				sumPrice = sumPrice
						+ Double.valueOf(mLists.get(position).getGoods_price());
				sum.setText(Util.m2(sumPrice));
			}
			String url = "https://shop.example/mobile/index.php?act=member_cart&op=cart_edit_quantity";
			AjaxParams params = new AjaxParams();
			SharedPreferences sp = getSharedPreferences("loginInfo",
					Context.MODE_PRIVATE);
			String key = sp.getString("key", "");
			params.put("key", key);
			params.put("cart_id", mLists.get(position).getCart_id());
			params.put("quantity", String.valueOf(num));
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				public void onSuccess(String t) {
					RestReturnInfo info = JSON
							.parseObject(t, RestReturnInfo.class);
					if (!Util.isNull(info.getLogin())
							&& !info.getLogin().equals("1")) {
						SharedPreferences sp = getSharedPreferences(
								"loginInfo", Context.MODE_PRIVATE);
						Editor edit = sp.edit();
						edit.putBoolean("loginState", false);
						edit.commit();
						Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录",
								LoginActivity.class, null);
					} else {
						String datas = info.getDatas();
						ErrorInfo errorInfo = JSON.parseObject(datas,
								ErrorInfo.class);
						if (!Util.isNull(errorInfo.getError())) {
							Util.showMsgDia(mContext, errorInfo.getError());
						}
					}
					super.onSuccess(t);
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			};
			mApplication.getFh().post(url, params, callBack);
		}
	}

	@Override
	public void onGoodState(int position) {
		// The previous flag decides the direction: an item that was unselected is now added to the
		// total, and one that was selected is subtracted.
		boolean flag = mLists.get(position).isFlag();
		mLists.get(position).setFlag(!flag);
		adapter.notifyDataSetChanged();
		if (!flag) {
			sumPrice = sumPrice
					+ Double.valueOf(mLists.get(position).getGoods_sum());
			// After selecting, every entry is scanned so the select-all box is ticked only when no
			// entry remains unselected.
			boolean allCheck = true;
			for (int i = 0; i < mLists.size(); i++) {
				if (!mLists.get(i).isFlag()) {
					allCheck = false;
				}
			}
			if (allCheck) {
				all.setChecked(true);
			}
		} else {
			// Unselecting any single item always clears the select-all box.
			all.setChecked(false);
			sumPrice = sumPrice
					- Double.valueOf(mLists.get(position).getGoods_sum());
		}
		sum.setText(Util.m2(sumPrice));

	}

	private void getCartList() {
		// Offline, the bottom bar is hidden and a "no_cart_num" broadcast is sent instead of
		// fetching.
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
			bottom.setVisibility(View.GONE);
			Intent intent = new Intent();
			intent.setAction("no_cart_num");
			sendBroadcast(intent);
		} else {
			bottom.setVisibility(View.VISIBLE);
			Intent intent = new Intent();
			intent.setAction("yes_cart_num");
			sendBroadcast(intent);
			// The progress dialog stays up until either callback cancels it.
			cDialog.show();
			String url = "https://shop.example/mobile/index.php?act=member_cart&op=cart_list";
			AjaxParams params = new AjaxParams();
			SharedPreferences sp = getSharedPreferences("loginInfo",
					Context.MODE_PRIVATE);
			String key = sp.getString("key", "");
			params.put("key", key);
			AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
				public void onSuccess(String t) {
					RestReturnInfo info = JSON
							.parseObject(t, RestReturnInfo.class);
					if (!Util.isNull(info.getLogin())
							&& !info.getLogin().equals("1")) {
						SharedPreferences sp = getSharedPreferences(
								"loginInfo", Context.MODE_PRIVATE);
						Editor edit = sp.edit();
						edit.putBoolean("loginState", false);
						edit.commit();
						Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录",
								LoginActivity.class, null);
					} else {
						String datas = info.getDatas();
						cart_listInfo cart_list = JSON.parseObject(datas,
								cart_listInfo.class);
						// The list is replaced only when cart_list is not empty according to
						// Util.isNull. Otherwise mLists keeps whatever it held, which is empty
						// after onResume or onNetworkChange.
						if (!Util.isNull(cart_list.getCart_list())) {
							mLists.clear();
							// parseArray returns a new list that is assigned to mList, then copied
							// into the adapter's mLists.
							mList = JSON.parseArray(cart_list.getCart_list(),
									CartList.class);
							mLists.addAll(mList);
							mList.clear();
							adapter.notifyDataSetChanged();
						}
						sumPrice = 0.0;
						// Every fetched item starts out selected, so the initial total is the sum
						// of all goods_sum values, and select-all is ticked below when the cart is
						// non-empty.
						for (int i = 0; i < mLists.size(); i++) {
							mLists.get(i).setFlag(true);
							Double goodsSum = Double.valueOf(mLists.get(i)
									.getGoods_sum());
							sumPrice = sumPrice + goodsSum;
						}
						sum.setText(Util.m2(sumPrice));
						if (mLists.size() > 0) {
							nothing.setVisibility(View.GONE);
							goods.setVisibility(View.VISIBLE);
							all.setChecked(true);
						} else {
							goods.setVisibility(View.GONE);
							nothing.setVisibility(View.VISIBLE);
						}
						// The current goods ids are written to the private file "cartGoodsId" with
						// Java serialization. An empty cart writes an empty list, which
						// onDeleteItem later reads back.
						List<String> cartGoodsId = new ArrayList<String>();
						if(mLists.size() > 0){
							for(int i = 0; i < mLists.size(); i++){
								cartGoodsId.add(mLists.get(i).getGoods_id());
							}
						}
						try {
							FileOutputStream fos = openFileOutput("cartGoodsId", Context.MODE_PRIVATE);
							ObjectOutputStream oos = new ObjectOutputStream(fos);
							oos.writeObject(cartGoodsId);
							oos.close();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent();
						intent.setAction(Util.CHANGE_CART_NUM);
						sendBroadcast(intent);
					}
					super.onSuccess(t);
					// The progress dialog is cancelled after both branches, including the
					// expired-session branch.
					if (cDialog.isShowing()) {
						cDialog.cancel();
					}
				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if (cDialog.isShowing()) {
						cDialog.cancel();
					}
					Util.showMsgDia(mContext, "获取洗衣桶列表失败");
					super.onFailure(t, errorNo, strMsg);
				}
			};
			mApplication.getFh().post(url, params, callBack);
		}
	}
	
	@Override
	public void onNetworkChange(boolean isConnected) {
		// Only a reconnect triggers a fresh fetch; losing the connection leaves the current list
		// on screen.
		if (isConnected) {
			mLists.clear();
			adapter.notifyDataSetChanged();
			getCartList();
		}
	}

}
