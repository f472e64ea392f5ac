/*
 * Lets the user create a new address, or edit one passed in through an intent bundle. On start,
 * initView fills the fields from that bundle when it is present, builds two list adapters over the
 * city and district name lists, and asks the server for the area lists. The response refills those
 * name lists in place. Tapping the city or district field opens a dialog list, and the chosen row
 * sets both the shown name and its area id. The confirm button validates the input, disables
 * itself and posts an edit request or an add request, choosing by whether the bundle exists. A
 * network-restored event loads the area data again.
 */
package com.elteto.llgx.ui.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.index.entity.area;
import com.elteto.llgx.ui.index.entity.area_data;
import com.elteto.llgx.utils.LogTool;
import com.elteto.llgx.utils.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AddAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText name;
	private EditText tel;
	/**
	 * City names shown in the city dialog; index i matches element i of area1, which supplies the
	 * id.
	 */
	List<String> citys;
	/**
	 * District names shown in the district dialog; index i matches element i of area2.
	 */
	List<String> distracts;
	/**
	 * Area records from the server; each load replaces them outright, and citys and distracts are
	 * rebuilt from them so the indexes stay aligned.
	 */
	List<area> area1;
	List<area> area2;
	
	
	/**
	 * These wrap citys and distracts directly, so filling those lists in place (clear, then add)
	 * is how new names reach the dialogs.
	 */
	ListAdapter cityAdapter;
	ListAdapter distractAdapter;
	private ListView cityLv;
	private ListView distractLv;

	private EditText cityEdt;
	private EditText distractEdt;
	private EditText street;
	private CheckBox cb;
	private Button sure;
	
	
	/**
	 * Ids sent as city_id and area_id; they come from the edit bundle or from dialog picks.
	 */
	String cityId;
	String areaId;
	/**
	 * Set only in edit mode, where it is sent as address_id.
	 */
	String addressId;
	
	private final String TAG ="AddAddressActivity";
	
	/**
	 * Chosen names; on submit they are joined into area_info, and each must be non-empty before
	 * any request is sent.
	 */
	String mCity, mDistract;

	Bundle bundle = null; // 存放编辑地址信息

	@Override
	public View initLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.add_edit_address, null);
	}

	@Override
	public void initTopBar(View layoutView, TextView top_left_btn,
			TextView top_middle_text, TextView top_right_btn) {
		top_middle_text.setText(mResoureces.getString(R.string.add_address));

	}

	@Override
	public void initData() {

	}

	@Override
	protected void initView() {
		name = (EditText) findViewById(R.id.address_name);
		tel = (EditText) findViewById(R.id.address_phone);
		cityEdt = (EditText) findViewById(R.id.city_edt);
		distractEdt = (EditText) findViewById(R.id.distract_edt);
		street = (EditText) findViewById(R.id.address_street);
		cb = (CheckBox) findViewById(R.id.default_address_cb);
		sure = (Button) findViewById(R.id.address_sure);

		// 如果是编辑地址
		if(getIntent().getBundleExtra(Util.BUNDLE) != null){
			
			
			// In edit mode, the keys name, tel, street, area_info and isDefault must be present,
			// since length(), substring() and equals() are called on them directly.
			bundle = getIntent().getBundleExtra(Util.BUNDLE);
			addressId = bundle.getString("addressId");//地址id
			
			name.setText(bundle.getString("name"));
			name.setFocusable(true);
			name.setSelection(bundle.getString("name").length());
			tel.setText(bundle.getString("tel"));
			tel.setFocusable(true);
			tel.setSelection(bundle.getString("tel").length());
			street.setText(bundle.getString("street"));
			street.setFocusable(true);
			street.setSelection(bundle.getString("street").length());
			String areaInfo = bundle.getString("area_info");
			
			// The city is taken as exactly the first three characters of area_info and the
			// district as the rest; for example, "ABCDEF" gives "ABC" and "DEF". An area_info
			// shorter than three characters makes substring throw.
			String city = areaInfo.substring(0, 3);
			mCity = city;
			String distract = areaInfo.substring(3, areaInfo.length());
			mDistract = distract;
			
			cityEdt.setText(city);
			distractEdt.setText(distract);
			
			areaId = bundle.getString("area_id");
			cityId = bundle.getString("city_id");
			
			// Only the exact string "1" checks the default box; any other value unchecks it.
			if(bundle.getString("isDefault").equals("1")){
				cb.setChecked(true);
			}else{
				cb.setChecked(false);
			}
		}
		
		// The lists are created after the edit branch, so in both modes they are empty until the
		// area response fills them.
		citys = new ArrayList<String>();
		distracts = new ArrayList<String>();

		area1 = new ArrayList<area>();
		area2 = new ArrayList<area>();
		
		
		
		

		distractAdapter = new ArrayAdapter<String>(mContext,
				R.layout.spinner_item_layout, R.id.item, distracts);
		cityAdapter = new ArrayAdapter<String>(mContext,
				R.layout.spinner_item_layout, R.id.item, citys);

		// The request starts only after the adapters exist, because its callback fills the lists
		// they wrap.
		getAreaData();

	}

	@Override
	protected void setListener() {
		cityEdt.setOnClickListener(this);
		distractEdt.setOnClickListener(this);
		sure.setOnClickListener(this);
		cityEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The district field becomes visible once the city text is non-empty and differs
				// from the prompt text; nothing here hides it again.
				if(!"请选择市".equals(s.toString()) && !TextUtils.isEmpty(s)){
					distractEdt.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	}

	
	
	
	private void showCityDialog(){
		// A new dialog is built on every tap, and cityLv is overwritten each time.
		final Dialog cityDialog = new Dialog(mContext, R.style.MyDialogStyle);
		cityDialog.setContentView(R.layout.area_dialog);

		cityLv = (ListView) cityDialog.findViewById(R.id.area_lv);
		cityLv.setAdapter(cityAdapter);

		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				// The position indexes both citys and area1, which line up because citys is
				// rebuilt from area1 in order. Picking a city leaves mDistract and areaId as they
				// were.
				mCity = citys.get(position);
				cityEdt.setText(citys.get(position));
				cityId = area1.get(position).getArea_id();
				cityDialog.dismiss();
				

			}
		});
		cityDialog.show();
	}
	
	
	private void showAreaDialog(){
		final Dialog areaDialog = new Dialog(mContext, R.style.MyDialogStyle);
		areaDialog.setContentView(R.layout.area_dialog);

		distractLv = (ListView) areaDialog.findViewById(R.id.area_lv);
		distractLv.setAdapter(distractAdapter);

		distractLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes both distracts and area2, and the picked record's area_id
				// becomes areaId.
				mDistract = distracts.get(position);
				distractEdt.setText(distracts.get(position));
				areaId = area2.get(position).getArea_id();
				areaDialog.dismiss();

			}
		});
		areaDialog.show();
	}
	
	
	/****这里需要获取市区***/
	private void getAreaData() {
		// Without a network, the user sees a message and the lists stay empty; onNetworkChange
		// calls this method again once the network returns.
		if (!Util.checkNetworkAvailable(this)) {
			Util.showMsgConfirm(mContext, "暂无网络连接");
			return;
		}

		String url = "https://www.shop.example/mobile/index.php?act=member_address&op=address_list";

		AjaxParams params = new AjaxParams();
		// The session key comes from the loginInfo preferences; when none is stored, an empty
		// string is sent.
		String key = getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
				.getString("key", "");
		params.put("key", key);

		AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				RestReturnInfo info = JSON.parseObject(t,
						RestReturnInfo.class);
				// A non-empty login value other than "1" marks the session as lost: loginState is
				// cleared and the user is pointed to the login screen. Otherwise datas holds the
				// area lists as JSON.
				if (!Util.isNull(info.getLogin())
						&& !info.getLogin().equals("1")) {
					SharedPreferences.Editor editor = getSharedPreferences("loginInfo",
							Context.MODE_PRIVATE).edit();
					editor.putBoolean("loginState", false);
					editor.commit();
					Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录",
							LoginActivity.class,null);
				} else {
					// area_one supplies the cities and area_two the districts; each name list is
					// cleared, then refilled in the same order as its record list.
					area_data datas = JSON.parseObject(info
							.getDatas(), area_data.class);
					/*****城市*****/
					area1 = datas.getArea_one();
					citys.clear();
					for (int i = 0; i < area1.size(); i++) {
						citys.add(area1.get(i).getArea_name());
					}
					
					/*****区域*****/
					area2 = datas.getArea_two();
					distracts.clear();
					for (int j = 0; j < area2.size(); j++) {
						distracts.add(area2.get(j).getArea_name());
					}
					

				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				super.onFailure(t, errorNo, strMsg);
			}
		};
		mApplication.getFh().post(url, params, ajaxCallBack);
	}
	
	
	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the id decides the action.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.city_edt:
			showCityDialog();
			break;
		case R.id.distract_edt:
			showAreaDialog();
			break;
		case R.id.address_sure:// 确定按钮,点击确定将数据保存
			if (!Util.checkNetworkAvailable(this)) {
				Util.showMsgConfirm(mContext, "暂无网络连接");
				break;
			}
			
			
			// Input is trimmed, so a field holding only spaces counts as empty in the checks
			// below.
			final String aname = name.getText().toString().trim();
			final String atel = tel.getText().toString().trim();
			final String astreet = street.getText().toString().trim();
			// The city and district names are joined with no separator; this is the form that
			// initView splits at index 3 when editing.
			final String areaInfo = mCity + mDistract;
			final String is_default;
			if(cb.isChecked()){
				is_default=String.valueOf(1);
			}else{
				is_default = String.valueOf(0);
			}
			
			// The checks run in order; the first one that fails shows its message and leaves the
			// button enabled. The phone number must also pass Util.isPhone.
			if(Util.isNull(aname)){
				Util.showMsgConfirm(this, "请填入姓名！");
				break;
			}
			if(Util.isNull(atel)){
				Util.showMsgConfirm(this, "请填入手机号码！");
				break;
			}
			if(!Util.isPhone(atel)){
				Util.showMsgConfirm(mContext, "请输入正确手机号码");
				break;
			}
			if(Util.isNull(mCity)){
				Util.showMsgConfirm(this, "请选择居住城市");
				break;
			}
			if(Util.isNull(mDistract)){
				Util.showMsgConfirm(this, "请选择居住区域");
				break;
			}
			if(Util.isNull(astreet)){
				Util.showMsgConfirm(this, "请输入详细地址！");
				break;
			}
			
			// The button is disabled before the request so repeated taps do not send it twice; the
			// callbacks below turn it back on.
			sure.setEnabled(false);
			
			
			
			/***这里需要上传给后台***/
			if( getIntent().getBundleExtra(Util.BUNDLE) != null){
				
				// The edit request sends the same fields as the add request, plus address_id from
				// the bundle.
				String url = "https://www.shop.example/mobile/index.php?act=member_address&op=address_edit";

				AjaxParams params = new AjaxParams();
				String key = getSharedPreferences("loginInfo",
						Context.MODE_PRIVATE).getString("key", "");
				params.put("key", key);
				params.put("address_id", addressId);
				params.put("true_name", aname);
				params.put("area_id", areaId);
				params.put("city_id", cityId);
				params.put("area_info", areaInfo);
				params.put("address", astreet);
				params.put("is_default", is_default);
				params.put("mob_phone", atel);

				AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						RestReturnInfo info = JSON.parseObject(t,
								RestReturnInfo.class);
						// This uses the same session test as the area load, so a lost session
						// sends the user to log in instead of confirming the edit.
						if (!Util.isNull(info.getLogin())
								&& !info.getLogin().equals("1")) {
							SharedPreferences.Editor editor = getSharedPreferences("loginInfo",
									Context.MODE_PRIVATE).edit();
							editor.putBoolean("loginState", false);
							editor.commit();
							Util.showMsgConfirmToADia(mContext, "登录失效，请重新登录",
									LoginActivity.class, null);
						} else {
							// Edit mode sets no result intent; only the success message is shown.
							Util.showMsgDiaFinishA(mContext, "编辑地址成功");
						}
						if(sure != null){
							sure.setEnabled(true);
						}
						super.onSuccess(t);
					}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Util.showMsgDia(mContext, "编辑地址失败");
					if(sure != null){
						sure.setEnabled(true);
					}
					super.onFailure(t, errorNo, strMsg);
				}
				};
				mApplication.getFh().post(url, params, ajaxCallBack);
			}else{
				LogTool.e(TAG, "后台提交添加地址信息");
				
				// The add request carries no address_id; the server returns the new id in datas.
				String url = "https://www.shop.example/mobile/index.php?act=member_address&op=address_add";
				AjaxParams params = new AjaxParams();
				String key = getSharedPreferences("loginInfo",
						Context.MODE_PRIVATE).getString("key", "");
				params.put("key", key);
				params.put("true_name", aname);
				params.put("area_id", areaId);
				params.put("city_id", cityId);
				params.put("area_info", areaInfo);
				params.put("address", astreet);
				params.put("is_default", is_default);
				params.put("mob_phone", atel);
				
				AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// Here the base handler runs first, and parsing sits inside try so that
						// bad JSON shows the failure dialog and turns the button back on.
						super.onSuccess(t);
						try{
							RestReturnInfo info = JSON.parseObject(t,
									RestReturnInfo.class);
							if(info != null){
								if (!Util.isNull(info.getLogin())
										&& !info.getLogin().equals("1")) {
									SharedPreferences.Editor editor = getSharedPreferences("loginInfo",
											Context.MODE_PRIVATE).edit();
									editor.putBoolean("loginState", false);
									editor.commit();
									// For the add request, a lost session switches straight to the
									// login screen with no message.
									Util.changeActivity(mContext, LoginActivity.class,null);
									
								} else {
									// When datas is empty, address_id stays null and is still put
									// into the result intent.
									String datas = info.getDatas();
									String address_id = null;
									if (!TextUtils.isEmpty(datas)) {
										JSONObject jsonObject = JSON.parseObject(datas);
										address_id = jsonObject.getString("address_id");
									}
									// The caller receives name, phone, astreet and address_id with
									// RESULT_OK, set before the success dialog.
									Intent intent = new Intent();
									intent.putExtra("name", aname);
									intent.putExtra("phone", atel);
									intent.putExtra("astreet", astreet);
									intent.putExtra("address_id", address_id);
									setResult(Activity.RESULT_OK, intent);
									
									Util.showMsgDiaFinishA(mContext, "添加地址成功");
								}
								if(sure != null){
									sure.setEnabled(true);
								}
							}else{
								Util.showMsgDia(mContext, "添加地址失败");
								sure.setEnabled(true);
							}
						}catch(Exception e){
							e.printStackTrace();
							Util.showMsgDia(mContext, "添加地址失败");
							sure.setEnabled(true);
						}
						
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// A transport failure turns the button back on without showing a message.
						if(sure != null){
							sure.setEnabled(true);
						}
						super.onFailure(t, errorNo, strMsg);
					}
				};
				mApplication.getFh().post(url, params, ajaxCallBack);

			}

			break;

		}
	}

	@Override
	public void onNetworkChange(boolean isAvailable) {
		// Only a restored connection triggers a reload; a lost one does nothing.
		if(isAvailable){
			getAreaData();
		}
		
	}

}
