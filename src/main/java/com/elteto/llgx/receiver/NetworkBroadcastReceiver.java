/*
 * Singleton receiver registered on the application context for connectivity broadcasts. It
 * forwards each broadcast, as the boolean from Util.checkNetworkAvailable, to the one listener
 * last passed to setOnNetworkConnectListener. Using the application context ties the registration
 * to the process rather than to any one screen.
 */
package com.elteto.llgx.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.elteto.llgx.ui.interfaces.NetworkConnectListener;
import com.elteto.llgx.utils.Util;

/**
 * 网络状态广播接收者：网络变化时通知当前显示的界面
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

	private static NetworkBroadcastReceiver instance;
	/* 当前显示的界面 */
	private NetworkConnectListener mListener;
	/**
	 * Guards unregisterReceiver, since Android throws IllegalArgumentException when unregistering
	 * a receiver that is not registered.
	 */
	private boolean registered;

	public static synchronized NetworkBroadcastReceiver getInstance() {
		if (instance == null) {
			instance = new NetworkBroadcastReceiver();
		}
		return instance;
	}

	public void setOnNetworkConnectListener(NetworkConnectListener listener) {
		mListener = listener;
	}

	public void registerReceiver(Context context) {
		context.getApplicationContext().registerReceiver(this,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registered = true;
	}

	public void unregisterReceiver(Context context) {
		if (registered) {
			context.getApplicationContext().unregisterReceiver(this);
			registered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (mListener != null) {
			mListener.onNetworkChange(Util.checkNetworkAvailable(context));
		}
	}
}
