package com.elteto.llgx.ui.interfaces;

/** 
 * 
 * Description:网络监听接口
 */
public interface NetworkConnectListener {
	    public void onNetworkChange(boolean net);//回调监听
}
