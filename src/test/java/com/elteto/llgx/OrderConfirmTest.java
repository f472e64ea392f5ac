package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.cart.DerformConfirmActivity;
import com.elteto.llgx.ui.cart.DerformPayActivity;
import com.elteto.llgx.ui.index.AddressNoEditActivity;
import com.elteto.llgx.ui.personal.MyDerformActivity;

import org.junit.Test;

public class OrderConfirmTest extends AppTestBase {

	private DerformConfirmActivity confirm;
	private View root;

	private void checkout(double balance, boolean address) {
		HomeActivity home = home();
		login();
		JSONObject m = member().fluentPut("available_predeposit", balance);
		m.getJSONArray("cart").fluentAdd(new JSONObject().fluentPut("cart_id", "101").fluentPut("goods_id", "3").fluentPut("goods_num", 2))
				.fluentAdd(new JSONObject().fluentPut("cart_id", "102").fluentPut("goods_id", "11").fluentPut("goods_num", 1));
		if (address) {
			m.getJSONArray("addresses").add(address("201", "张三", "1"));
		}
		home.findViewById(R.id.home_tab_cart).performClick();
		ListView list = (ListView) home.getCurrentActivity().findViewById(R.id.cart_lv);
		await(() -> list.getChildCount() == 2);
		home.getCurrentActivity().findViewById(R.id.cart_bottom_btn).performClick();
		confirm = follow(DerformConfirmActivity.class);
		root = confirm.getWindow().getDecorView();
		await(() -> text(root, R.id.derform_sum_money).equals("¥60.00"));
	}

	/** Job 8: two goods check out, balance left unused, to DerformPayActivity for the whole sum. */
	@Test
	public void cartWithTwoGoodsChecksOutToPay() throws Exception {
		checkout(100, true);
		assertEquals("张三", text(root, R.id.order_address_name));
		assertEquals("¥5.00", text(root, R.id.freight_money));
		assertEquals("¥60.00", text(root, R.id.pay_money));
		confirm.findViewById(R.id.derform_commit).performClick();
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		View pay = follow(DerformPayActivity.class).getWindow().getDecorView();
		assertEquals("60.00", text(pay, R.id.pay_amount_tv));
		assertTrue(text(pay, R.id.order_id_tv).startsWith("FW"));
		assertEquals("[]", cartGoodsIds().toString());
		assertEquals(0, member().getJSONArray("cart").size());
		assertEquals("待付款", member().getJSONArray("orders").getJSONObject(0).getString("nowstatus_str"));
		assertEquals(100, member().getDoubleValue("available_predeposit"), 0);
	}

	/** With the balance ticked and enough of it, the order is paid at once and MyDerformActivity opens. */
	@Test
	public void balanceCoveringTheOrderGoesToMyOrders() throws Exception {
		checkout(100, true);
		assertEquals("使用余额（可用¥100.00）", text(root, R.id.pay_having));
		root.findViewById(R.id.pay_having).performClick();
		assertEquals("¥0.00", text(root, R.id.pay_money));
		confirm.findViewById(R.id.derform_commit).performClick();
		await(() -> confirm.findViewById(R.id.derform_commit).isEnabled());
		assertEquals("下单成功", dialogMessage());
		assertEquals("[]", cartGoodsIds().toString());
		assertEquals(40, member().getDoubleValue("available_predeposit"), 0);
		pass(1000);
		follow(MyDerformActivity.class);
		assertEquals("已付款", member().getJSONArray("orders").getJSONObject(0).getString("nowstatus_str"));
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
		assertEquals(AddressNoEditActivity.class.getName(),
				shadowOf(confirm).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
