/*
 * Shows the list of common questions fetched from the shop server and opens QuestionContent for
 * the tapped entry. initView creates both lists and starts the fetch. The callback parses the
 * datas array into mList, copies it into mLists and binds a new QuestionAdapter over mLists.
 * onItemClick reads the article id and title from mLists by position, and onNetworkChange repeats
 * the fetch when the connection returns.
 */
package com.elteto.llgx.ui.index;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.R;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.base.BaseActivity;
import com.elteto.llgx.ui.bean.RestReturnInfo;
import com.elteto.llgx.ui.index.adapter.QuestionAdapter;
import com.elteto.llgx.ui.index.entity.QuestionInfo;
import com.elteto.llgx.utils.Util;
import com.elteto.llgx.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 常见问题列表
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView questionLv;
	
	QuestionAdapter adapter;
	CustomProgressDialog cDialog;
	/**
	 * mList holds each freshly parsed result and is cleared after copying. mLists backs the
	 * adapter and is the list that item clicks index into.
	 */
	List<QuestionInfo> mList,mLists;
	@Override
	public View initLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.activity_question, null);
	}

	@Override
	public void initTopBar(View layout, TextView left, TextView middle,
			TextView right) {
		middle.setText(mResoureces.getString(R.string.question));
	}

	@Override
	protected void setListener() {
		questionLv.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	protected void initView() {
		questionLv=(ListView)findViewById(R.id.question_lv);
		cDialog=CustomProgressDialog.createDialog(mContext);
		mList=new ArrayList<QuestionInfo>();
		mLists=new ArrayList<QuestionInfo>();
		// The fetch starts only after both lists exist, because the callback writes into mLists.
		getQuestionList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(LoginActivity.instance!=null)
				LoginActivity.instance.finish();
			Util.finishActivity(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * position indexes mLists, the same list the adapter was built from, so the id and title match
	 * the tapped row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle=new Bundle();
		bundle.putString("article_id", mLists.get(position).getArticle_id());
		bundle.putString("article_title", mLists.get(position).getArticle_title());
		Util.changeActivity(mContext, QuestionContent.class,bundle);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_left:
			if(LoginActivity.instance!=null)
				LoginActivity.instance.finish();
			Util.finishActivity(this);
			break;
		}
	}
	
	private void getQuestionList(){
		cDialog.show();
		String url="http://www.shop.example/mobile/index.php?act=article&op=article";
		AjaxCallBack<String> callBack=new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				RestReturnInfo rInfo=JSON.parseObject(t, RestReturnInfo.class);
				// Clearing first makes a repeated fetch replace the entries instead of appending
				// to them. Clearing mList afterwards leaves mLists intact, because addAll copied
				// the references.
				mLists.clear();
				mList=JSON.parseArray(rInfo.getDatas(), QuestionInfo.class);
				mLists.addAll(mList);
				mList.clear();
				adapter=new QuestionAdapter(mContext,mLists,mApplication.getFb());
				questionLv.setAdapter(adapter);
				super.onSuccess(t);
				if(cDialog.isShowing())
					cDialog.cancel();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(cDialog.isShowing())
					cDialog.cancel();
			}
			
		};
		mApplication.getFh().post(url, callBack);
	}

	@Override
	public void onNetworkChange(boolean isNetworkAvalible) {
		if (isNetworkAvalible) {
			getQuestionList();
		}
	}

}
