/*
 * Tests the order confirm screen from a two-goods cart: address choice, balance payment behind the
 * pay password, pay on delivery, goods without a market price and the no-address case. checkout()
 * must run first. It seeds the member, taps checkout in the cart tab and builds the confirm
 * activity from the started intent. It also fills the controller, confirm and root fields that
 * commit() and the tests share. Building through a controller lets tests pause and resume the
 * screen around the screens it opens.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.cart.DerformConfirmActivity;
import com.elteto.llgx.ui.cart.DerformPayActivity;
import com.elteto.llgx.ui.index.AddressActivity;
import com.elteto.llgx.ui.personal.MyDerformActivity;
import com.elteto.llgx.ui.personal.SetPayWordActivity;
import com.elteto.llgx.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class OrderConfirmTest extends AppTestBase {

	/**
	 * Set by checkout(); null until it has run.
	 */
	private ActivityController<DerformConfirmActivity> controller;
	private DerformConfirmActivity confirm;
	private View root;

	private void checkout(double balance, boolean address) {
		HomeActivity home = home();
		login();
		JSONObject m = member().fluentPut("available_predeposit", balance);
		// Goods 3 twice and goods 11 once; these two lines give the ¥60.00 sum checkout waits for.
		m.getJSONArray("cart").fluentAdd(new JSONObject().fluentPut("cart_id", "101").fluentPut("goods_id", "3").fluentPut("goods_num", 2))
				.fluentAdd(new JSONObject().fluentPut("cart_id", "102").fluentPut("goods_id", "11").fluentPut("goods_num", 1));
		if (address) {
			// The first address is marked default with "1", so the confirm screen opens on it; the
			// second one is picked later.
			m.getJSONArray("addresses").fluentAdd(address("201", "张三", "1")).fluentAdd(address("202", "李四", "0"));
		}
		home.findViewById(R.id.home_tab_cart).performClick();
		ListView list = (ListView) home.getCurrentActivity().findViewById(R.id.cart_lv);
		// Waits until both cart lines are laid out before tapping checkout.
		await(() -> list.getChildCount() == 2);
		home.getCurrentActivity().findViewById(R.id.cart_bottom_btn).performClick();
		Intent started = nextStarted();
		assertEquals(DerformConfirmActivity.class.getName(), started.getComponent().getClassName());
		controller = Robolectric.buildActivity(DerformConfirmActivity.class, started).setup();
		confirm = controller.get();
		root = confirm.getWindow().getDecorView();
		await(() -> text(root, R.id.derform_sum_money).equals("¥60.00"));
	}

	/** Commits the order and waits for the reply's dialog. */
	private void commit() {
		confirm.findViewById(R.id.derform_commit).performClick();
		// Waiting for the button to be enabled again is how the reply is awaited before its dialog
		// is read.
		await(() -> confirm.findViewById(R.id.derform_commit).isEnabled());
	}

	/** Two goods check out to another address picked in AddressActivity, balance unused, to pay the whole sum. */
	@Test
	public void cartWithTwoGoodsChecksOutToPay() throws Exception {
		checkout(100, true);
		assertEquals("张三", text(root, R.id.order_address_name));
		assertEquals("¥5.00", text(root, R.id.freight_money));
		assertEquals("¥60.00", text(root, R.id.pay_money));

		root.findViewById(R.id.derform_order_address).performClick();
		// The address line starts AddressActivity for a result with request code 200 and no
		// bundle.
		ShadowActivity.IntentForResult forResult = shadowOf(confirm).getNextStartedActivityForResult();
		assertEquals(200, forResult.requestCode);
		assertNull(forResult.intent.getBundleExtra(Util.BUNDLE));
		// Paused as if AddressActivity covered it; it is resumed only after the result is
		// delivered.
		controller.pause();
		AddressActivity pick = follow(AddressActivity.class);
		ListView addresses = pick.findViewById(R.id.address_lv);
		await(() -> addresses.getCount() == 3);
		// Position 1 of the three items is the second address, as the assertions below confirm;
		// picking it finishes the picker.
		addresses.performItemClick(null, 1, 1);
		assertTrue(pick.isFinishing());
		// Hands the picker's result code and intent back to confirm, as the system does when the
		// picker returns.
		shadowOf(confirm).receiveResult(forResult.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		controller.resume();
		await(() -> text(root, R.id.order_address_name).equals("李四"));
		assertEquals("北京市朝阳区李四路1号", text(root, R.id.order_address_address));

		confirm.findViewById(R.id.derform_commit).performClick();
		// Peeking leaves the started intent in place for follow() to use.
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		View pay = follow(DerformPayActivity.class).getWindow().getDecorView();
		assertEquals("60.00", text(pay, R.id.pay_amount_tv));
		assertTrue(text(pay, R.id.order_id_tv).startsWith("FW"));
		assertEquals("[]", cartGoodsIds().toString());
		assertEquals(0, member().getJSONArray("cart").size());
		JSONObject order = member().getJSONArray("orders").getJSONObject(0);
		assertEquals("李四", order.getString("true_name"));
		assertEquals("待付款", order.getString("nowstatus_str"));
		// The balance was not used, so it stays at 100.
		assertEquals(100, member().getDoubleValue("available_predeposit"), 0);
	}

	/**
	 * The balance is spent behind the pay password: without one, "set now" opens SetPayWordActivity;
	 * once set, a wrong one is refused with the server's message and the right one pays.
	 */
	@Test
	public void balancePaysOnlyWithThePayPassword() throws Exception {
		checkout(100, true);
		assertEquals("使用余额（可用¥100.00）", text(root, R.id.pay_having));
		root.findViewById(R.id.pay_having).performClick();
		// The balance of 100 covers the 60 sum, so nothing is left to pay.
		assertEquals("¥0.00", text(root, R.id.pay_money));
		assertEquals(View.VISIBLE, root.findViewById(R.id.no_payWord).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.pay_word).getVisibility());
		root.findViewById(R.id.set_now).performClick();
		assertEquals(SetPayWordActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Pausing, setting the password on the server and resuming makes the screen recheck it and
		// swap no_payWord for the pay_word field.
		controller.pause();
		member().put("pay_password", "246810");
		controller.resume();
		await(() -> root.findViewById(R.id.pay_word).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, root.findViewById(R.id.no_payWord).getVisibility());

		((TextView) confirm.findViewById(R.id.pay_word)).setText("135790");
		commit();
		assertEquals("支付密码错误", dialogMessage());
		// A refused password leaves both the balance and the order list untouched.
		assertEquals(100, member().getDoubleValue("available_predeposit"), 0);
		assertTrue(member().getJSONArray("orders").isEmpty());

		((TextView) confirm.findViewById(R.id.pay_word)).setText("246810");
		commit();
		assertEquals("下单成功", dialogMessage());
		assertEquals("[]", cartGoodsIds().toString());
		// 100 minus the 60 sum leaves 40.
		assertEquals(40, member().getDoubleValue("available_predeposit"), 0);
		// pass(1000) gives the screen time to move on to MyDerformActivity after the success
		// dialog.
		pass(1000);
		follow(MyDerformActivity.class);
		assertEquals("已付款", member().getJSONArray("orders").getJSONObject(0).getString("nowstatus_str"));
	}

	/** Paying on delivery charges nothing online: MyDerformActivity opens and shows the order unpaid, in cash. */
	@Test
	public void payOnDeliveryGoesToMyOrdersUnpaid() throws Exception {
		checkout(0, true);
		// payway_cb2 selects pay on delivery, so no pay screen follows the commit.
		root.findViewById(R.id.payway_cb2).performClick();
		commit();
		assertEquals("下单成功", dialogMessage());
		pass(1000);
		ListView orders = follow(MyDerformActivity.class).findViewById(R.id.derform_serving_lv);
		// One order gives a count of 2 in the serving list.
		await(() -> orders.getCount() == 2);
		View row = orders.getAdapter().getView(0, null, orders);
		assertEquals("未支付", text(row, R.id.pay_state));
		assertEquals(View.GONE, row.findViewById(R.id.derform_pay).getVisibility());
		assertEquals("60.00", member().getJSONArray("orders").getJSONObject(0).getString("pay_amount"));
	}

	/** A goods line without a market price shows "暂无" there. */
	@Test
	public void goodsWithoutMarketPriceShowsNone() {
		// Blanks the market price of the first goods entry on the server before checkout loads the
		// goods.
		server.data().getJSONArray("goods").getJSONObject(0).put("goods_marketprice", "");
		checkout(0, true);
		ListView goods = confirm.findViewById(R.id.goods_detail_lv);
		assertEquals("暂无", text(goods.getAdapter().getView(1, null, goods), R.id.derform_business_price));
	}

	/** Without an address the commit is refused and the address line opens the address pick. */
	@Test
	public void noAddressRefusesCommitAndOffersPick() {
		checkout(0, false);
		assertEquals(View.VISIBLE, root.findViewById(R.id.derform_no_address).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.derform_order_address).getVisibility());
		confirm.findViewById(R.id.derform_commit).performClick();
		assertEquals("还没有您的地址信息，请添加", dialogMessage());
		root.findViewById(R.id.derform_no_address).performClick();
		assertEquals(AddressActivity.class.getName(),
				shadowOf(confirm).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
