/*
 * Lets a logged-in user book an appointment by choosing a delivery address, a day and an hour,
 * then sending it to the shop server. Each time the screen resumes, OrderBackMessage fetches the
 * bookable days and hours plus the default address, fills the date and time fields and builds the
 * per-day hour lists that the wheel picker in showSelectDialog reads. Picking an address opens
 * AddressNoEditActivity for a result. Its extras are kept in mBundle and replace the server's
 * default address on the next load. The commit button posts the chosen day, hour, address and
 * message, then either shows the server's error or moves to MyDerformActivity.
 */
package com.elteto.llgx.ui.index;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.BaseApplication;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.category.entity.ErrorInfo;
import com.elteto.llgx.ui.index.entity.AddressInfo;
import com.elteto.llgx.ui.index.entity.OrderInfo;
import com.elteto.llgx.ui.personal.MyDerformActivity;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;
import com.bratavik.wheelview.views.ArrayWheelAdapter;
import com.bratavik.wheelview.views.OnWheelChangedListener;
import com.bratavik.wheelview.views.WheelView;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 预约页面
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout addressBtn;//收货地址按钮
	private EditText dateEdt,timeEdt;
	private EditText leave_message;
	private Button commitBtn;
	private TextView noAddress;//无收货地址
	private LinearLayout defaultAddress;//默认收货地址
	private TextView orderName,orderTel,orderAddress;//姓名、联系方式、地址
	
	private Dialog mDialog;
	private Button setBtn,cancelBtn;//设置、取消
	
	BaseApplication mApplication;
	CustomProgressDialog cDialog;
	
	Bundle mBundle;
	
	/**
	 * Id of the address to book with. OrderBackMessage sets it from mBundle or from the server
	 * default, it is passed to the address picker, and submitting requires it.
	 */
	String addressId;
	
	/**
	 * dates, times and timeHours are rebuilt from the OrderInfo lists on each successful load.
	 */
	String[] dates;
	String[] times;
	String[] timeHours;
	
	/**
	 * Hour lists indexed by day, so rights[i] fills the right wheel when day i is selected.
	 * OrderBackMessage sets timeHours for the first day and times for the second and third.
	 */
	String[][] rights;
	
	/**
	 * Static handle to the live screen so other screens can reach it; onDestroy clears it.
	 */
	public static OrderActivity instance=null;
	@Override
	public View initLayout(LayoutInflater inflater) {
		instance=this;
		return inflater.inflate(R.layout.activity_index_order, null);
	}

	@Override
	public void initTopBar(View layout, TextView left, TextView middle,
			TextView right) {
		middle.setText(mResoureces.getString(R.string.order));
	}

	@Override
	public void initData() {
	
	}

	/**
	 * Back also finishes a LoginActivity that is still open, then closes this screen through Util
	 * before passing the key on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(LoginActivity.instance!=null)
				LoginActivity.instance.finish();
			Util.finishActivity(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initView() {
		addressBtn=(LinearLayout)findViewById(R.id.order_address_btn);
		dateEdt=(EditText)findViewById(R.id.date_edt);
		timeEdt=(EditText)findViewById(R.id.time_edt);
		commitBtn=(Button)findViewById(R.id.order_commit);
		
		noAddress=(TextView)findViewById(R.id.no_address);
		defaultAddress=(LinearLayout)findViewById(R.id.order_address);
		orderName=(TextView)findViewById(R.id.order_address_name);
		orderTel=(TextView)findViewById(R.id.order_address_tel);
		orderAddress=(TextView)findViewById(R.id.order_address_address);
		leave_message = (EditText) findViewById(R.id.leave_message);
		mApplication=(BaseApplication) this.getApplication();
		cDialog=CustomProgressDialog.createDialog(mContext);
	}

	/**
	 * When returning from the address picker this runs after onActivityResult, so the reload
	 * already sees the newly stored mBundle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		OrderBackMessage();
	}
	
	/**
	 * Request code 200 matches the one used to open AddressNoEditActivity. The extras carry the
	 * name, tel, address and addressId that OrderBackMessage reads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==200&&data!=null){
			mBundle=data.getExtras();
		}
	}

	@Override
	protected void setListener() {
		addressBtn.setOnClickListener(this);
		dateEdt.setOnClickListener(this);
		timeEdt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		
	}
	
	/**
	 * First day and first hour from the last load. Both must be non-empty before the picker opens,
	 * so it stays closed until data has arrived.
	 */
	String mDate,mTime;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.order_address_btn:
			Bundle bundle=new Bundle();
			bundle.putString("addressId", addressId);
			Util.changeActivityForResult(mContext, AddressNoEditActivity.class, bundle, 200);

			break;

		case R.id.date_edt:
			if(!Util.checkNetworkAvailable(this)){
				Util.showMsgConfirm(mContext, "暂无网络连接");
			}else{
				// The date field and the time field open the same picker, and confirming it sets
				// both fields together.
				if(!Util.isNull(mDate)&&!Util.isNull(mTime)){
					showSelectDialog(mContext, "haode", dates, rights);
				}
			}
			break;
		case R.id.time_edt:
			if(!Util.checkNetworkAvailable(this)){
				Util.showMsgConfirm(mContext,"暂无网络连接");
			}else{
				if(!Util.isNull(mDate)&&!Util.isNull(mTime)){
					showSelectDialog(mContext, "haode", dates, rights);
				}	
			}
			break;
		case R.id.order_commit:
			if(!Util.checkNetworkAvailable(this)){
				Util.showMsgConfirm(mContext,"暂无网络连接");
			}else{
				// Submitting needs an address id and both fields filled, checked in that order, so
				// only the first missing item is reported.
				if(Util.isNull(addressId)){
					Util.showMsgConfirm(mContext, "还没有您的地址信息，请添加");
				}else if(Util.isNull(timeEdt.getText().toString())||Util.isNull(dateEdt.getText().toString())){
					Util.showMsgConfirm(mContext, "请选择日期时间！");
				}else{
					final Dialog dialog=new Dialog(mContext,R.style.MyDialogStyle);
					dialog.setContentView(R.layout.custom_toast);
					TextView toastText=(TextView)dialog.findViewById(R.id.toast_message);
					toastText.setText("提交中...");
					dialog.show();
					// Only the first two characters of the time text are sent as the hour, e.g. a
					// text beginning "14" sends "14". The text must therefore have at least two
					// characters.
					String time=timeEdt.getText().toString().substring(0,2);
					String url="https://www.shop.example/mobile/index.php?act=online_booking&op=get_set";
					AjaxParams params=new AjaxParams();
					// The session key stored in the loginInfo preferences identifies the user; if
					// none is stored, an empty string is sent.
					params.put("key", getSharedPreferences("loginInfo", MODE_PRIVATE).getString("key", ""));
					params.put("time_day", dateEdt.getText().toString());
					params.put("time_hour", time);
					params.put("address_id", addressId);
					params.put("leave", leave_message.getText().toString().trim());
					AjaxCallBack<String> callBack=new AjaxCallBack<String>(){

						@Override
						public void onSuccess(String t) {
							dialog.dismiss();
							RestReturnInfo nInfo=JSON.parseObject(t, RestReturnInfo.class);
							// A non-empty login flag other than "1" means the session has expired.
							// loginState is then cleared and the user is sent to LoginActivity.
							if(!Util.isNull(nInfo.getLogin())&&!nInfo.getLogin().equals("1")){
								//失效登录信息
								SharedPreferences.Editor editor=getSharedPreferences("loginInfo",MODE_PRIVATE).edit();
								editor.putBoolean("loginState", false);
								editor.commit();
								Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录", LoginActivity.class, null);
							}else{
								// A datas value of "1" means the booking was accepted. Any other
								// value is parsed as an ErrorInfo and its message is shown.
								if(nInfo.getDatas().equals("1")){
									dialog.dismiss();
									Util.showMsgDiaToA(mContext, "预约提交成功！", MyDerformActivity.class, null);
								}else{
									ErrorInfo eInfo=JSON.parseObject(nInfo.getDatas(), ErrorInfo.class);
									Util.showMsgDia(mContext, eInfo.getError());
								}
							}
							super.onSuccess(t);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							dialog.dismiss();
							Util.showMsgDia(mContext, "预约提交失败！");
							super.onFailure(t, errorNo, strMsg);
						}
						
					};
					mApplication.getFh().post(url, params, callBack);
				}
				
			}
			
			break;
		case R.id.tv_left:
			if(LoginActivity.instance!=null)
				LoginActivity.instance.finish();
			if(AddressNoEditActivity.instance!=null)
				AddressNoEditActivity.instance.finish();
			Util.finishActivity(mContext);
			break;
		}
	}
	
	/**
	 * Builds a two-wheel dialog. The left wheel lists left, and the right wheel lists right[i] for
	 * the selected left index i, starting at right[0]. Confirming writes the chosen day and hour
	 * into dateEdt and timeEdt.
	 */
	private void showSelectDialog(Context context,String title,final String[] left,final String[][] right){
		mDialog=new Dialog(this,R.style.MyDialogStyle);
		mDialog.setContentView(R.layout.dialog_date_chose);
		
		final WheelView wheelLeft=(WheelView) mDialog.findViewById(R.id.view_left);
		wheelLeft.setVisibleItems(5);
		wheelLeft.setCyclic(false);
		wheelLeft.setCurrentItem(0);
		wheelLeft.setAdapter(new ArrayWheelAdapter<String>(left));

		
		final WheelView wheelRight=(WheelView) mDialog.findViewById(R.id.view_right);
		wheelRight.setVisibleItems(5);
		wheelRight.setCyclic(false);
		wheelRight.setCurrentItem(0);
		wheelRight.setAdapter(new ArrayWheelAdapter<String>(right[0]));
		// The adapter is swapped on each day change and the wheel reset to item 0, which keeps the
		// right index inside the new day's list; moving to day 1, for example, shows right[1] from
		// its first entry.
		wheelLeft.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheelRight.setAdapter(new ArrayWheelAdapter<String>(right[newValue]));
				wheelRight.setCurrentItem(0);
			}
		});
		
		setBtn=(Button)mDialog.findViewById(R.id.set_btn);
		setBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				int dayIndex=wheelLeft.getCurrentItem();
				String day=left[dayIndex];
				// The hour is read using the same day index that chose the right wheel's adapter,
				// so the pair matches what was on screen.
				String hour=right[dayIndex][wheelRight.getCurrentItem()];
				dateEdt.setText(day);
				timeEdt.setText(hour);
				mDialog.dismiss();
			}
		});
		
		cancelBtn=(Button)mDialog.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		mDialog.show();
		// The width is set after show so that the window exists. The factor 0.85 gives 85% of the
		// display width, e.g. 612 px on a 720 px screen.
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.85); // 宽度
		mDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Loads the booking options and the default address. It broadcasts the yes_cart_num action,
	 * shows the progress dialog and posts the session key; the dialog is cancelled on both success
	 * and failure.
	 */
	private void OrderBackMessage(){
		if(!Util.checkNetworkAvailable(this)){
			Util.showMsgConfirm(mContext, "暂无网络连接");
		}else{
			Intent intent = new Intent();
			intent.setAction("yes_cart_num");
			sendBroadcast(intent);
			cDialog.show();
			String url="https://www.shop.example/mobile/index.php?act=online_booking&op=ret_set";
			AjaxParams params=new AjaxParams();
			params.put("key", getSharedPreferences("loginInfo", MODE_PRIVATE).getString("key", ""));
			AjaxCallBack<String> callBack=new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String t) {
					try{
					RestReturnInfo nInfo=JSON.parseObject(t, RestReturnInfo.class);
					if(!Util.isNull(nInfo.getLogin())&&!nInfo.getLogin().equals("1")){
						//失效登录信息
						SharedPreferences.Editor editor=getSharedPreferences("loginInfo",MODE_PRIVATE).edit();
						editor.putBoolean("loginState", false);
						editor.commit();
						Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录", LoginActivity.class, null);
					}else{
						// The lists are copied into arrays. When a list is empty, mDate or mTime
						// becomes "" and the picker stays closed.
						OrderInfo oInfo=JSON.parseObject(nInfo.getDatas(), OrderInfo.class);
						dates=new String[oInfo.getDate().size()];
						for(int i=0;i<oInfo.getDate().size();i++)
							dates[i]=oInfo.getDate().get(i);
						times=new String[oInfo.getHour().size()];
						for(int i=0;i<oInfo.getHour().size();i++)
							times[i]=oInfo.getHour().get(i);
						timeHours=new String[oInfo.getTime_hour().size()];
						for(int i=0;i<oInfo.getTime_hour().size();i++)
							timeHours[i]=oInfo.getTime_hour().get(i);
						mDate=dates.length>0?dates[0]:"";
						mTime=timeHours.length>0?timeHours[0]:"";
						dateEdt.setText(mDate);
						timeEdt.setText(mTime);
						// An address_info string of "[]" means the user has no address; in that
						// case addressId keeps its previous value.
						if(oInfo.getAddress_info().equals("[]")){
							defaultAddress.setVisibility(View.GONE);
							noAddress.setVisibility(View.VISIBLE);
						}else{
							// An address chosen in the picker takes precedence over the server
							// default.
							if(mBundle!=null){
								noAddress.setVisibility(View.GONE);
								defaultAddress.setVisibility(View.VISIBLE);
								orderName.setText(mBundle.getString("name"));
								orderTel.setText(mBundle.getString("tel"));
								orderAddress.setText(mBundle.getString("address"));
								addressId=mBundle.getString("addressId");
							}else{
								noAddress.setVisibility(View.GONE);
								defaultAddress.setVisibility(View.VISIBLE);
								AddressInfo aInfo=JSON.parseObject(oInfo.getAddress_info(), AddressInfo.class);
								orderName.setText(aInfo.getTrue_name());
								orderTel.setText(aInfo.getMob_phone());
								orderAddress.setText(aInfo.getArea_info()+aInfo.getAddress());
								addressId=aInfo.getAddress_id();
							}
						}
						
						rights=new String[][]{
								timeHours,times,times
						};
					}
					}catch(Exception e){
						// Any parse or missing-field error ends up here and shows a load-failure
						// message instead of escaping the callback.
						e.printStackTrace();
						Util.showMsgDia(mContext, "获取预约信息失败");
					}
					if(cDialog.isShowing())
						cDialog.cancel();
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					if(cDialog.isShowing())
						cDialog.cancel();
					super.onFailure(t, errorNo, strMsg);
				}
				
			};
			mApplication.getFh().post(url, params, callBack);
		}
	}

	@Override
	protected void onDestroy() {
		// The static handle is cleared only if it still points at this screen, so a newer instance
		// keeps its reference.
		if(instance==this) instance=null;
		super.onDestroy();
	}

	/**
	 * Reloads the booking options when the connection returns.
	 */
	@Override
	public void onNetworkChange(boolean isNetworkAvalible) {
		if (isNetworkAvalible) {
			OrderBackMessage();
		}
	}

}
