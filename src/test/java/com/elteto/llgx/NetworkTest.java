/*
 * Checks that a screen opened while offline reports no connection and then reloads when
 * connectivity returns. Restoring the saved network info and broadcasting CONNECTIVITY_ACTION lets
 * the More screen's version check show the new-version marker.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.elteto.llgx.ui.personal.MoreActivity;

import org.junit.Test;

public class NetworkTest extends AppTestBase {

	@Test
	public void resumedScreenHearsNetworkComeBack() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so that the same online state can be restored after the offline launch.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		server.data().getJSONObject("version").put("version", "1.1");
		MoreActivity more = launch(MoreActivity.class, null);
		assertEquals("暂无网络连接", dialogMessage());
		shadowOf(cm).setActiveNetworkInfo(online);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> more.findViewById(R.id.hasnew).getVisibility() == View.VISIBLE);
	}
}
