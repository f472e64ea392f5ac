/*
 * Binds service-order records to list rows showing creation time, status text, code, order type
 * and payment state, plus pay and cancel buttons. Row views are cached in a Holder stored in the
 * view tag. Button taps are not handled here: each is passed by row position to the pay or cancel
 * listener that the owner registers through the setters. Because the listeners are called
 * directly, both must be set before any button can be tapped.
 */
package com.elteto.llgx.ui.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.personal.entity.DerformInfo;
import com.elteto.llgx.ui.personal.entity.MyDerformOrderInfo;

import java.util.List;

public class MyDerformAdapter extends BaseAdapter {

	private Context mContext;

	private List<DerformInfo> mLists;

	private onPayDerformListener mOnpayDerformListener;

	private onCancelDerformListener mOnCancelDerformListener;

	public void setOnPayDerformListener(onPayDerformListener onPayDerformListener) {
		this.mOnpayDerformListener = onPayDerformListener;
	}

	public void setOnCancelDerformListener(onCancelDerformListener onCancelDerformListener) {
		this.mOnCancelDerformListener = onCancelDerformListener;
	}

	public MyDerformAdapter(Context context, List<DerformInfo> lists) {
		mContext = context;
		mLists = lists;
	}

	@Override
	public int getCount() {

		// A null list shows no rows.
		return mLists == null ? 0 : mLists.size();
	}

	@Override
	public Object getItem(int position) {

		return mLists == null ? null : mLists.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_derform_lv_item, null);
			holder = new Holder();
			holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
			holder.serviceState = (TextView) convertView.findViewById(R.id.derform_state);
			holder.derformId = (TextView) convertView.findViewById(R.id.derform_id);
			holder.payState = (TextView) convertView.findViewById(R.id.pay_state);
			holder.pay = (Button) convertView.findViewById(R.id.derform_pay);
			holder.cancel = (Button) convertView.findViewById(R.id.derform_cancel);
			holder.not = (Button) convertView.findViewById(R.id.derform_not);
			holder.leixing = (TextView) convertView.findViewById(R.id.derform_leixing);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}


		DerformInfo info = mLists.get(position);
		if (info != null) {
			holder.orderTime.setText(info.getCreate_time());
			holder.serviceState.setText(info.getNowstatus_str());
			holder.derformId.setText(info.getSupport_code());
			
			// Order type 0 is labelled as a home-visit appointment (预约上门); any other value is
			// labelled as online service (在线服务).
			if(info.getOrder_type().equals("0")){
				holder.leixing.setText("预约上门");
			}else{
				holder.leixing.setText("在线服务");
			}
			
			// Without order info, the pay state and pay button are hidden and the not button is
			// shown in their place.
			if(info.getOrder_info() == null){
				holder.payState.setVisibility(View.GONE);
				holder.pay.setVisibility(View.GONE);
				holder.not.setVisibility(View.VISIBLE);
			}else{
				// A missing pay amount, or exactly the text 0.00, counts as paid (已支付); the check
				// compares text, so 0.0 or 0 falls through to the unpaid branch.
				if(info.getPay_amount() == null){
					holder.payState.setVisibility(View.VISIBLE);
					holder.payState.setText("已支付");
					holder.pay.setVisibility(View.GONE);
					holder.not.setVisibility(View.GONE);
				}else{					
					if(info.getPay_amount().equals("0.00")){
						holder.payState.setVisibility(View.VISIBLE);
						holder.payState.setText("已支付");
						holder.pay.setVisibility(View.GONE);
						holder.not.setVisibility(View.GONE);
					}else{
						holder.payState.setVisibility(View.VISIBLE);
						holder.payState.setText("未支付");
						holder.not.setVisibility(View.GONE);
						holder.pay.setVisibility(View.VISIBLE);
						// The red outline, label, text colour and clickable state are set on every
						// bind of an unpaid row, so a recycled view shows the pay button styled
						// this way whatever it displayed before.
						holder.pay.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_red_stroke));
						holder.pay.setText("支付");
						holder.pay.setTextColor(mContext.getResources().getColor(R.color.red));
						holder.pay.setClickable(true);
						// The order info string is parsed as JSON; when its payment name is cash
						// payment (现金支付), the pay button is hidden again and the not button is
						// shown instead.
						MyDerformOrderInfo orderInfo = JSON.parseObject(info.getOrder_info(), MyDerformOrderInfo.class);
						if(orderInfo.getPayment_name().equals("现金支付")){
							holder.pay.setVisibility(View.GONE);
							holder.not.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}		
		
		// Listeners are reattached on every bind so the captured position matches the row's
		// current item; otherwise a recycled view would report the position it was first built
		// for.
		holder.pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mOnpayDerformListener.onPayDerform(position);
			}
		});
		// Cancel is offered only when mstatus equals the text 0.
		if (info.getMstatus().equals("0")) {
			holder.cancel.setVisibility(View.VISIBLE);
		} else {
			holder.cancel.setVisibility(View.GONE);
		}
		holder.cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mOnCancelDerformListener.onCancelDerform(position);
			}
		});

		return convertView;
	}

	class Holder {
		public TextView orderTime;
		public TextView serviceState;
		public TextView derformId;
		public TextView payState;
		public Button pay;
		public Button cancel;
		public Button not;
		public TextView leixing;
	}

	/**
	 * Receives the adapter position of the tapped pay button; the owner can fetch that record with
	 * getItem.
	 */
	public interface onPayDerformListener {
		public void onPayDerform(int position);
	}

	public interface onCancelDerformListener {
		public void onCancelDerform(int position);
	}
}
