/*
 * Shows one order's details entirely from the intent bundle, with no network request of its own.
 * The order JSON under "orderInfo" is parsed into goods rows for a SimpleAdapter list and into the
 * totals shown in a list footer. onResume rebuilds all of it, so each return to the screen
 * re-renders from the same bundle. onResume sets logisticCode, supportCode, derformMoney and
 * mLists, and onClick reads them. The service-state button opens ServerState with the two codes,
 * and both footer links open ClothesDetail with the order id, summed garment count, state, amount
 * and get_id.
 */
package com.elteto.llgx.ui.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.cart.entity.DerformGoodsInfo;
import com.elteto.llgx.ui.cart.entity.DerformOrderInfo;
import com.elteto.llgx.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	订单详情
 *
 */
public class DerformDetail extends BaseActivity implements View.OnClickListener {

	/**
	 * Copied from the bundle in onResume and passed to ServerState when the service-state button
	 * is clicked.
	 */
	String logisticCode;
	private String supportCode;
	/**
	 * The order total as text, forwarded to ClothesDetail under the goodsPrice key.
	 */
	String derformMoney;
	private TextView orderTime;
	private TextView userName;
	private TextView userPhone;
	private TextView userAddress;
	private TextView serverStateTv;
	private TextView clothesDetail;
	private Button serverStateBtn;
	private TextView balance_pay;
	private TextView actual_payment;
	private TextView peisongMoney;
	private TextView derformSumMoney;
	private TextView payState;
	private TextView tv_look;
	private LinearLayout detail1;
	private LinearLayout detail2;
	
	private ListView derformLv;
	/**
	 * Rows for the SimpleAdapter; each map uses the keys goodName, goodNum and goodPrice.
	 */
	private List<Map<String, Object>> goodsLists;
	List<DerformGoodsInfo> mList;
	/**
	 * Goods parsed in onResume; onClick sums their goods_num, and while this list is empty the
	 * clothes-detail links do nothing.
	 */
	List<DerformGoodsInfo> mLists;
	
	SimpleAdapter adapter;
	private View footer;
	
	@Override
	public View initLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.derform_detail, null);
	}

	@Override
	public void initTopBar(View layout, TextView topLeft, TextView topMilldle, TextView topRight) {
		topMilldle.setText(mResoureces.getString(R.string.derform_detail));
	}

	@Override
	public void initData() {
		
	}

	@Override
	protected void initView() {
		orderTime = (TextView) findViewById(R.id.order_time);
		userName = (TextView) findViewById(R.id.user_name);
		userPhone = (TextView) findViewById(R.id.phone_number);
		userAddress = (TextView) findViewById(R.id.order_address);
		serverStateTv = (TextView) findViewById(R.id.server_state);
		serverStateBtn = (Button) findViewById(R.id.server_state_btn);
		derformLv = (ListView) findViewById(R.id.derform_lv);
		goodsLists = new ArrayList<Map<String, Object>>();
		mLists = new ArrayList<DerformGoodsInfo>();
		mList = new ArrayList<DerformGoodsInfo>();
		
		detail1 = (LinearLayout) findViewById(R.id.clothes_detail1);
		detail2 = (LinearLayout) findViewById(R.id.clothes_detail2);
		
		// The payment views are looked up inside this inflated footer, not in the activity layout,
		// because that is where they live.
		footer = LayoutInflater.from(this).inflate(R.layout.derform_lv_fotter, null);
		
		balance_pay = (TextView) footer.findViewById(R.id.balance_pay);
		actual_payment = (TextView) footer.findViewById(R.id.actual_payment);
		peisongMoney = (TextView) footer.findViewById(R.id.peisong_money);
		derformSumMoney = (TextView) footer.findViewById(R.id.sum_money);
		payState = (TextView) footer.findViewById(R.id.pay_state);
		
		clothesDetail = (TextView) footer.findViewById(R.id.clothes_detail_btn);
		tv_look = (TextView) footer.findViewById(R.id.tv_look);
		// The footer is added before setAdapter; on older Android releases, calling addFooterView
		// after setAdapter throws.
		derformLv.addFooterView(footer);
		// The from and to arrays pair by index: goodName goes to good_name, goodNum to good_num
		// and goodPrice to good_price.
		adapter = new SimpleAdapter(this, goodsLists, R.layout.derform_lv_item,
				new String[]{"goodName","goodNum","goodPrice"},
				new int[]{R.id.good_name,R.id.good_num,R.id.good_price});
		derformLv.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		serverStateBtn.setOnClickListener(this);
		clothesDetail.setOnClickListener(this);
		tv_look.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With no network the screen is left blank, even though everything it shows comes from the
		// bundle.
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
		}else{
			Bundle bundle = getIntent().getBundleExtra(Util.BUNDLE);
			// When the intent carries no bundle, every view keeps its layout default.
			if (bundle != null) {
				orderTime.setText(bundle.getString("orderTime"));
				userName.setText(bundle.getString("buyerName"));
				userPhone.setText(bundle.getString("memberTel"));
				userAddress.setText(bundle.getString("orderAddress"));
				logisticCode = bundle.getString("logisticCode");
				supportCode = bundle.getString("supportCode");
				serverStateTv.setText(bundle.getString("serviceState"));
				// Without orderInfo, the goods list and both clothes-detail sections are hidden.
				if(!Util.isNull(bundle.getString("orderInfo"))){
					DerformOrderInfo orderInfo = JSON.parseObject(bundle.getString("orderInfo"), DerformOrderInfo.class);
					// Clearing both lists first stops repeated onResume calls from appending
					// duplicate rows.
					goodsLists.clear();
					mLists.clear();
					mList = JSON.parseArray(orderInfo.getExtend_order_goods(), DerformGoodsInfo.class);
					mLists.addAll(mList);
					mList.clear();
					for(int i=0;i<mLists.size();i++){
						Map<String, Object> map = new HashMap<String,Object>();
						map.put("goodName", mLists.get(i).getGoods_name());
						map.put("goodNum", mLists.get(i).getGoods_num());
						map.put("goodPrice", mLists.get(i).getGoods_price());
						goodsLists.add(map);
					}
					adapter.notifyDataSetChanged();
					derformLv.setVisibility(View.VISIBLE);
					// The shipping fee gets a "¥" prefix here, while the total below is shown as
					// the raw string.
					peisongMoney.setText("¥"+orderInfo.getShipping_fee());
					derformSumMoney.setText(orderInfo.getOrder_amount());
					derformMoney = orderInfo.getOrder_amount();
					balance_pay.setText("余额支付: ¥"+orderInfo.getPd_amount());
					
					try {
						// A null or non-numeric amount throws inside this try, and the
						// actual-payment line then keeps its previous text.
						double total = Double.parseDouble(orderInfo.getOrder_amount());
						double balance = Double.parseDouble(orderInfo.getPd_amount());
						// Amount paid = order total minus balance used, e.g. 30.00 - 10.00 gives
						// "20.00", rounded to two places.
						actual_payment.setText("支付金额: ¥"+Util.m2(total-balance));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				
					// A missing payAmount or exactly "0.00" shows paid; any other text shows
					// unpaid, so "15.00" and even "0" both give 未付款.
					if (bundle.getString("payAmount") == null) {
						payState.setVisibility(View.VISIBLE);
						payState.setText("已付款");
					}else{
						if (bundle.getString("payAmount").equals("0.00")) {
							payState.setVisibility(View.VISIBLE);
							payState.setText("已付款");
						}else{
							payState.setVisibility(View.VISIBLE);
							payState.setText("未付款");
						}
					}
				}else{
					detail1.setVisibility(View.GONE);
					detail2.setVisibility(View.GONE);
					derformLv.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles the click first, then this switch routes by view id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.server_state_btn://进入下一层查看服务状态
			Bundle bundle = new Bundle();
			bundle.putString("logisticCode", logisticCode);
			bundle.putString("supportCode", supportCode);
			Util.changeActivity(DerformDetail.this, ServerState.class, bundle);
			break;
		case R.id.clothes_detail_btn:
		case R.id.tv_look:
			//跳转至衣服详情
			if(mLists!=null&&mLists.size()>0){
				Bundle bundle_clothesDetail = new Bundle();
				// The launch bundle is read again here; it exists whenever mLists is non-empty,
				// because mLists is filled only from it.
				bundle_clothesDetail.putString("derformId", getIntent().getBundleExtra(Util.BUNDLE).getString("derformId"));
				// The garment count is the sum of goods_num, so rows with "2" and "3" send "5"; a
				// non-numeric goods_num throws NumberFormatException.
				int n = 0;
				for(int i=0;i<mLists.size();i++){
					n += Integer.parseInt(mLists.get(i).getGoods_num());
				}
				bundle_clothesDetail.putString("clothesNum",String.valueOf(n));
				bundle_clothesDetail.putString("serviceState", getIntent().getBundleExtra(Util.BUNDLE).getString("serviceState"));
				bundle_clothesDetail.putString("goodsPrice", derformMoney);
				bundle_clothesDetail.putString("get_id", getIntent().getBundleExtra(Util.BUNDLE).getString("get_id"));
				Util.changeActivity(DerformDetail.this, ClothesDetail.class, bundle_clothesDetail);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onNetworkChange(boolean isConnected) {
		
	}

}
