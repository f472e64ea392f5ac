/*
 * Callback contract through which activities learn that network connectivity changed.
 */
package com.elteto.llgx.ui.interfaces;

/** 
 * 
 * Description:网络监听接口
 */
public interface NetworkConnectListener {
	    public void onNetworkChange(boolean isConnected);//回调监听
}
