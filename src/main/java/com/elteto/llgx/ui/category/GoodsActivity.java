/*
 * Shows one product's detail page and lets the user put a chosen quantity of it into the cart.
 * initView reads goods_id from the launching bundle, tunes the WebView and then calls
 * getGoodsDetail, which posts the id and fills the name, prices, freight view and web description
 * from the JSON reply. The minus and plus buttons keep num and the quantity text in step, and the
 * add-cart button posts the login key, id and quantity. On success the id is merged into a
 * serialized list in the private file cartGoodsId and a cart-count broadcast is sent. An expired
 * login clears loginState and opens LoginActivity.
 */
package com.elteto.llgx.ui.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.category.entity.ErrorInfo;
import com.elteto.llgx.ui.category.entity.GoodsDetailData;
import com.elteto.llgx.ui.category.entity.GoodsInfo;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class GoodsActivity extends BaseActivity implements View.OnClickListener{
	Bundle bundle;
	TextView goodsName,goodsBussinessPrice,goodsNowPrice,freightTv;
	TextView goodsNum;
	ImageView goodsImg,freightImg;//商品图片//包邮图片
	LinearLayout addCart;
	CustomProgressDialog cDialog;
	WebView mWebView;
	ImageButton sub,add;//减按钮,增多按钮
	String goodsId;//商品ID
	/**
	 * Quantity counter behind the goodsNum text; starts at 1 and the minus button never takes it
	 * below 1.
	 */
	int num = 1;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initView() {
		goodsName=(TextView)findViewById(R.id.good_detail_name);
		goodsBussinessPrice=(TextView)findViewById(R.id.good_business_price);
		goodsNowPrice=(TextView)findViewById(R.id.good_now_price);
		goodsNum=(TextView)findViewById(R.id.detail_num_edt);
		goodsImg=(ImageView)findViewById(R.id.goods_img);
		addCart=(LinearLayout)findViewById(R.id.add_cart);
		mWebView=(WebView)findViewById(R.id.goodsDetail_wv);
		cDialog=CustomProgressDialog.createDialog(this);
		sub=(ImageButton)findViewById(R.id.btn_sub);
		add=(ImageButton)findViewById(R.id.btn_add);
		freightTv=(TextView)findViewById(R.id.peisong_tv);
		freightImg=(ImageView)findViewById(R.id.peisong_img);
		Intent intent=this.getIntent();
		bundle=intent.getBundleExtra(Util.BUNDLE);
		// The launching intent must carry a bundle under Util.BUNDLE holding goods_id; the same
		// bundle is read again for goodsImgUrl once details arrive.
		goodsId=bundle.getString("goods_id");
		//设置webview初始大小
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;

		// Low density gets CLOSE, medium MEDIUM and high FAR; any other density keeps the MEDIUM
		// default set above.
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultZoom(zoomDensity);
		
		// Called last so that goodsId and every view the reply fills are already assigned.
		getGoodsDetail();
	}

	@Override
	protected void setListener() {
		addCart.setOnClickListener(this);
		sub.setOnClickListener(this);
		add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.add_cart:
			if(!Util.checkNetworkAvailable(this)){
				Util.showMsgConfirm(mContext, "暂无网络连接");
			}else{
				String url="https://www.shop.example/mobile/index.php?act=member_cart&op=cart_add";
				AjaxParams params=new AjaxParams();
				SharedPreferences sp=getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
				// The login key saved in loginInfo is sent with each cart request; an empty string
				// goes out when none is stored.
				params.put("key", sp.getString("key", ""));
				params.put("goods_id", goodsId);
				// The quantity is read from the displayed text, not from num, so what the user
				// sees is what is posted.
				params.put("quantity", goodsNum.getText().toString().trim());
				AjaxCallBack<String> callBack=new AjaxCallBack<String>(){

					@Override
					public void onSuccess(String t) {
						RestReturnInfo info=JSON.parseObject(t, RestReturnInfo.class);
						// The session counts as valid when Util.isNull accepts the login field or
						// it equals "1"; any other value takes the expired-login branch below.
						if(Util.isNull(info.getLogin())||info.getLogin().equals("1")){
							//操作成功
							if(info.getDatas().equals("1")){
								Util.showMsgDia(mContext, "加入洗衣桶成功！");
								List<String> cartGoodsId=new ArrayList<String>();
								// Loads the ids already recorded as in the cart; if the file is
								// absent or unreadable the error is only printed and the empty
								// list above is kept.
								try {
									FileInputStream fis=openFileInput("cartGoodsId");
									ObjectInputStream ois=new ObjectInputStream(fis);
									cartGoodsId=(List<String>)ois.readObject();
									ois.close();fis.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (StreamCorruptedException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
								// Adds the id only once: with a stored list of [12, 15], id 15
								// leaves it unchanged, while id 20 gives [12, 15, 20].
								if(cartGoodsId!=null){
									boolean alreadyInCart=false;//标志商品是否已加入
									ListIterator<String> it=cartGoodsId.listIterator();
									while (it.hasNext()){
										if(goodsId.equals(it.next())){
											alreadyInCart=true;
										}
									}
									//再做判断是否需要添加商品(列表中不存在该商品)
									if(!alreadyInCart){
										cartGoodsId.add(goodsId);
									}
								}else{
									cartGoodsId=new ArrayList<String>();
									cartGoodsId.add(goodsId);
								}
								// Rewrites the whole file with the merged list, replacing the
								// previous contents.
								try {
									FileOutputStream fos=openFileOutput("cartGoodsId", Context.MODE_PRIVATE);
									ObjectOutputStream oos=new ObjectOutputStream(fos);
									oos.writeObject(cartGoodsId);
									oos.close();fos.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
								//发送广播通知购物车更改数目
								Intent intent=new Intent();
								// Tells receivers of Util.CHANGE_CART_NUM that the cart contents
								// changed so they can refresh the count.
								intent.setAction(Util.CHANGE_CART_NUM);
								sendBroadcast(intent);
							}else{
								ErrorInfo errorInfo=JSON.parseObject(info.getDatas(), ErrorInfo.class);
								Util.showMsgDia(mContext, errorInfo.getError());
							}
						}else{//登陆失效
							SharedPreferences sp=getSharedPreferences("loginInfo", MODE_PRIVATE);
							SharedPreferences.Editor editor=sp.edit();
							// Marks the user logged out before switching to the login screen.
							editor.putBoolean("loginState", false);
							editor.commit();
							Util.changeActivity(mContext, LoginActivity.class, null);
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
					
				};
				mApplication.getFh().post(url, params, callBack);
				
			}
			break;
		case R.id.btn_sub:
			// At num 1 a press of minus does nothing, so the quantity stays 1.
			if(num>1){
				num-=1;
				goodsNum.setText(String.valueOf(num));//设置商品件数
			}
			break;
		case R.id.btn_add:
			num+=1;
			goodsNum.setText(String.valueOf(num));//设置商品件数
			break;
		case R.id.detail_num_edt:
			goodsNum.requestFocus();
			break;
		default:
			break;
		}
	}

	@Override
	public View initLayout(LayoutInflater mInflater) {
		return mInflater.inflate(R.layout.goods_detail, null);
	}

	@Override
	public void initTopBar(View view, TextView tv_left, TextView tv_middle,
			TextView tv_right) {
		tv_middle.setText(mResoureces.getString(R.string.tab_category));
	}

	@Override
	public void initData() {
		
	}
	
	private void getGoodsDetail(){
		if(!Util.checkNetworkAvailable(this)){
			Util.showMsgConfirm(mContext, "暂无网络连接");
		}else{
			// The dialog is cancelled in both onSuccess and onFailure, so it does not stay up
			// after the request ends.
			cDialog.show();
			String url="http://www.shop.example/mobile/index.php?act=goods&op=goods_detail";
			AjaxParams params=new AjaxParams();
			params.put("goods_id", goodsId);
			AjaxCallBack<String> callBack=new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String t) {
					RestReturnInfo info=JSON.parseObject(t, RestReturnInfo.class);
					// The reply wraps its payload in datas; an empty error field in that payload
					// means goods_info holds the product JSON.
					GoodsDetailData data=JSON.parseObject(info.getDatas(), GoodsDetailData.class);
					if(Util.isNull(data.getError())){
						GoodsInfo goodsInfo=JSON.parseObject(data.getGoods_info(), GoodsInfo.class);
						// The image comes from the URL passed in by the launching screen, not from
						// the reply.
						mApplication.getFb().display(goodsImg, getIntent().getBundleExtra(Util.BUNDLE).getString("goodsImgUrl"));
						goodsName.setText(goodsInfo.getGoods_name());
						goodsBussinessPrice.setText(goodsInfo.getGoods_marketprice());
						goodsNowPrice.setText(goodsInfo.getGoods_price());
						// Only the exact string "0.00" counts as free delivery and shows the
						// image; otherwise a freight of "5.00" is shown as "¥5.00".
						if(goodsInfo.getGoods_freight().equals("0.00")){
							freightTv.setVisibility(View.GONE);
							freightImg.setVisibility(View.VISIBLE);
						}else{
							freightImg.setVisibility(View.GONE);
							freightTv.setText("¥"+goodsInfo.getGoods_freight());
							freightTv.setVisibility(View.VISIBLE);
						}
						// goods_common_info is treated as an address and loaded into the WebView,
						// which has JavaScript enabled.
						mWebView.loadUrl(data.getGoods_common_info());
					}else{
						Util.showMsgDia(mContext, data.getError());
					}
					if(cDialog.isShowing()){
						cDialog.cancel();
					}
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(cDialog.isShowing()){
						cDialog.cancel();
					}
				}
				
			};
			mApplication.getFh().post(url, params, callBack);
		}
	}

	@Override
	public void onNetworkChange(boolean state) {
		// Refetches details once the network comes back; going offline leaves the page as it is.
		if(state){
			getGoodsDetail();
		}
	}
}
