/*
 * Tests the online pay path for a single cart line. The confirm screen is launched with a bundle
 * naming the cart line, and its commit opens the pay screen. The confirm button there loads the
 * pay page for the order's pay_sn into AlipayActivity's WebView. Meanwhile the server still
 * records the order as unpaid at 18.00.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.ui.cart.DerformConfirmActivity;
import com.elteto.llgx.ui.cart.DerformPayActivity;
import com.elteto.llgx.ui.personal.AlipayActivity;

import org.junit.Test;

public class PayTest extends AppTestBase {

	/** Pay asks member_payment/pay for the page, AlipayActivity loads it; the order stays unpaid. */
	@Test
	public void payOpensProvidersPageAndOrderStaysUnpaid() {
		login();
		JSONObject m = member();
		m.getJSONArray("cart").add(new JSONObject().fluentPut("cart_id", "101").fluentPut("goods_id", "5").fluentPut("goods_num", 1));
		// The only address is not the default ("0"), and the commit still goes through.
		m.getJSONArray("addresses").add(address("201", "张三", "0"));
		Bundle bundle = new Bundle();
		// cart_id pairs the cart id with the quantity after "|".
		bundle.putString("cart_id", "101|1");
		bundle.putString("payCartGoodsId", "null,5");
		DerformConfirmActivity confirm = launch(DerformConfirmActivity.class, bundle);
		// A non-empty sum shows that the goods have loaded before commit is tapped.
		await(() -> text(confirm.getWindow().getDecorView(), R.id.derform_sum_money).length() > 0);
		confirm.findViewById(R.id.derform_commit).performClick();
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);

		DerformPayActivity pay = follow(DerformPayActivity.class);
		assertEquals("18.00", text(pay.getWindow().getDecorView(), R.id.pay_amount_tv));
		pay.findViewById(R.id.confirm_btn).performClick();
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		AlipayActivity alipay = follow(AlipayActivity.class);
		JSONObject order = member().getJSONArray("orders").getJSONObject(0);
		assertEquals("http://www.laundry-shop.example/mobile/pay.php?pay_sn=" + order.getJSONObject("order_info").getString("pay_sn"),
				shadowOf((WebView) alipay.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("待付款", order.getString("nowstatus_str"));
		assertEquals("18.00", order.getString("pay_amount"));
	}
}
