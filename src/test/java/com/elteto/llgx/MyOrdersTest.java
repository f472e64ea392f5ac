/*
 * Tests the My Orders screen against the test server. call() sets up orders by calling the shop
 * API directly with the logged-in member's key. The tests then check list rows, the pay, detail,
 * log and clothes screens, paging and cancelling. pickups(n) books n pickups at one address and
 * returns the member's orders array, which later asserts read after the app has acted on it. Each
 * order list holds one item more than its orders: two orders give a count of 3, and twelve give 11
 * on the first page and 13 after the second.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.cart.ClothesDetail;
import com.elteto.llgx.ui.cart.DerformDetail;
import com.elteto.llgx.ui.cart.DerformPayActivity;
import com.elteto.llgx.ui.cart.ServerState;
import com.elteto.llgx.ui.personal.MyDerformActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyOrdersTest extends AppTestBase {

	/** Calls the shop server as the logged-in member, to set up orders. */
	private JSONObject call(String actOp, String params) throws Exception {
		// The act/op path becomes two query parameters, so "member_cart/cart_add" is sent as
		// act=member_cart&op=cart_add; the key comes from the saved prefs, empty if absent, and
		// params are appended as given.
		URL url = new URL(server.url() + "/mobile/index.php?act=" + actOp.replace("/", "&op=") + "&key="
				+ prefs().getString("key", "") + "&" + params);
		// The reply is read whole and decoded as UTF-8 before fastjson parses it;
		// try-with-resources closes the stream on every path.
		try (InputStream in = url.openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Logs in with one address and books n pickups. */
	private JSONArray pickups(int n) throws Exception {
		login();
		// Address 90 is added so that each booking below can name address_id=90.
		member().getJSONArray("addresses").add(address("90", "王五", "1"));
		// The pickup day is the second date the booking setup offers (index 1), reused for every
		// booking.
		String day = call("online_booking/ret_set", "").getJSONObject("datas").getJSONArray("date").getString(1);
		for (int i = 0; i < n; i++) {
			call("online_booking/get_set", "address_id=90&time_hour=09&time_day=" + day);
		}
		return member().getJSONArray("orders");
	}

	private View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void ordersShowDetailLogClothesAndPay() throws Exception {
		pickups(1);
		call("member_cart/cart_add", "goods_id=3&quantity=2");
		String cartId = call("member_cart/cart_list", "").getJSONObject("datas").getJSONArray("cart_list").getJSONObject(0).getString("cart_id");
		// %7C is an encoded "|", so cart_id is sent as the cart id joined with quantity 2.
		JSONObject step1 = call("member_buy/buy_step1", "cart_id=" + cartId + "%7C2").getJSONObject("datas");
		String hashes = "";
		// buy_step1 returns four hashes that buy_step2 needs back; each is appended as
		// &name=value.
		for (String k : new String[] { "freight_hash", "vat_hash", "offpay_hash", "offpay_hash_batch" }) {
			hashes += "&" + k + "=" + step1.getString(k);
		}
		call("member_buy/buy_step2", "pd_pay=0&address_id=90&cart_id=" + cartId + "%7C2" + hashes);
		// Index 1 is the bought order, since index 0 holds the pickup booked first.
		JSONObject bought = member().getJSONArray("orders").getJSONObject(1);
		HomeActivity home = home();
		home.findViewById(R.id.home_tab_personal).performClick();
		home.getCurrentActivity().findViewById(R.id.personal_derform).performClick();
		MyDerformActivity orders = follow(MyDerformActivity.class);
		ListView list = orders.findViewById(R.id.derform_serving_lv);
		await(() -> list.getCount() == 3);
		// Rows run newest first: the online purchase is row 0 and the earlier pickup is row 1.
		assertEquals("在线服务", text(row(list, 0), R.id.derform_leixing));
		assertEquals("未支付", text(row(list, 0), R.id.pay_state));
		assertEquals("预约上门", text(row(list, 1), R.id.derform_leixing));

		row(list, 0).findViewById(R.id.derform_pay).performClick();
		DerformPayActivity pay = follow(DerformPayActivity.class);
		assertEquals(bought.getString("pay_amount"), text(pay.getWindow().getDecorView(), R.id.pay_amount_tv));

		list.performItemClick(row(list, 0), 0, 0);
		DerformDetail detail = follow(DerformDetail.class);
		ListView goods = detail.findViewById(R.id.derform_lv);
		// The last row of the goods list carries the paid total.
		assertEquals("支付金额: ¥30.00", text(row(goods, goods.getCount() - 1), R.id.actual_payment));
		detail.findViewById(R.id.server_state_btn).performClick();
		ListView logs = follow(ServerState.class).findViewById(R.id.serverState_lv);
		await(() -> logs.getCount() == 1);
		assertEquals("订单已提交，等待付款", text(row(logs, 0), R.id.server_state_tv));
		detail.findViewById(R.id.clothes_detail_btn).performClick();
		ListView clothes = follow(ClothesDetail.class).findViewById(R.id.clothes_detail_lv);
		await(() -> clothes.getCount() == 2);
		assertEquals(bought.getJSONObject("order_info").getJSONArray("extend_order_goods").getJSONObject(0).getString("goods_name"),
				text(row(clothes, 1), R.id.clothes_name));
	}

	/** A logistic reply without log lines shows no rows and closes the progress dialog. */
	@Test
	public void emptyLogisticReplyShowsNoRows() throws Exception {
		// Every server reply becomes a bare success with no log data, so the list has nothing to
		// show.
		answerAllWith("{\"code\":200,\"login\":\"1\"}");
		Bundle bundle = new Bundle();
		bundle.putString("logisticCode", "L1");
		bundle.putString("supportCode", "FW1");
		ListView logs = launch(ServerState.class, bundle).findViewById(R.id.serverState_lv);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, logs.getCount());
	}

	/** Scrolls to the list's end and taps it where this row is, as a finger does. */
	private void tap(ListView list, View row) {
		// Selecting the second-to-last position scrolls to the end so the row gets laid out;
		// pass(100) lets that layout happen before its top is read.
		list.setSelection(list.getCount() - 2);
		pass(100);
		// y is the row's vertical centre; a down and an up at x 10, 50 ms apart, form one tap, and
		// pass(500) gives the click time to act.
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
		pass(500);
	}

	@Test
	public void loadMoreAppendsSecondPage() throws Exception {
		JSONArray booked = pickups(12);
		MyDerformActivity orders = launch(MyDerformActivity.class, null);
		ListView list = orders.findViewById(R.id.derform_serving_lv);
		await(() -> list.getCount() == 11);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.add_more).getVisibility());
		orders.findViewById(R.id.add_more).performClick();
		await(() -> list.getCount() == 13);
		// Newest first across both pages: the first booked order ends up at row 11 and the last
		// booked one at row 0.
		assertEquals(booked.getJSONObject(0).getString("support_code"), text(row(list, 11), R.id.derform_id));
		assertEquals(booked.getJSONObject(11).getString("support_code"), text(row(list, 0), R.id.derform_id));

		// With empty replies, the next load finds nothing and the no-more footer appears; tapping
		// it must start no screen.
		answerAllWith("{\"code\":200,\"login\":\"1\"}");
		orders.findViewById(R.id.add_more).performClick();
		View noMore = orders.findViewById(R.id.footer_liner);
		await(() -> noMore.getVisibility() == View.VISIBLE);
		tap(list, (View) noMore.getParent());
		assertNull(nextStarted());
	}

	@Test
	public void cancelledOrderMovesToDoneTab() throws Exception {
		JSONArray booked = pickups(2);
		MyDerformActivity orders = launch(MyDerformActivity.class, null);
		ListView serving = orders.findViewById(R.id.derform_serving_lv);
		await(() -> serving.getCount() == 3);
		// Row 1 is the older order, booked[0], because rows run newest first.
		row(serving, 1).findViewById(R.id.derform_cancel).performClick();
		assertEquals("确定您要取消吗？", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		await(() -> "订单取消成功".equals(dialogMessage()));
		// The cancel shows in booked, since it is the member's orders array the server updates.
		assertEquals("1", booked.getJSONObject(0).getString("mstatus"));
		assertEquals(2, serving.getCount());

		orders.findViewById(R.id.derform_done).performClick();
		ListView done = orders.findViewById(R.id.derform_done_lv);
		await(() -> done.getCount() == 2);
		assertEquals(View.VISIBLE, done.getVisibility());
		assertEquals(booked.getJSONObject(0).getString("support_code"), text(row(done, 0), R.id.derform_id));
		assertEquals("已取消", text(row(done, 0), R.id.derform_state));
		assertEquals(View.GONE, row(done, 0).findViewById(R.id.derform_cancel).getVisibility());

		// Cancels the other order on the server directly; the connectivity broadcast makes the
		// screen reload, so the done list grows to 3.
		call("member_order/order_cancel", "get_id=" + booked.getJSONObject(1).getString("get_id"));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> done.getCount() == 3);
	}

	@Test
	public void refusedCancelKeepsOrderUntilNetworkBackReloads() throws Exception {
		JSONArray booked = pickups(2);
		MyDerformActivity orders = launch(MyDerformActivity.class, null);
		ListView serving = orders.findViewById(R.id.derform_serving_lv);
		await(() -> serving.getCount() == 3);
		// Marking booked[0] as cancelled on the server beforehand makes its cancel request fail,
		// so the row stays.
		booked.getJSONObject(0).put("mstatus", "1");
		row(serving, 1).findViewById(R.id.derform_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		await(() -> "订单取消失败".equals(dialogMessage()));
		assertEquals(3, serving.getCount());

		// The reload after the broadcast picks up the server's state and drops the cancelled order
		// from the serving list.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> serving.getCount() == 2);
	}
}
