/*
 * Tests the cart tab: builds a server-side cart for the logged-in member, opens the tab and checks
 * the running price sum, the select-all box, the quantity buttons, the delete confirmation, the
 * saved cartGoodsId list and what checkout passes on. The prices follow from the sums: goods 3
 * costs 15.00, goods 5 costs 18.00 and goods 11 costs 25.00.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.cart.DerformConfirmActivity;
import com.elteto.llgx.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends AppTestBase {

	private Activity cart;
	private ListView list;

	/**
	 * Takes cart lines as triples of cart id, goods id and quantity, so "101","3","2" adds two of
	 * goods 3 under cart 101; it waits until one list row is drawn per triple.
	 */
	private void cartTab(String... idGoodsNum) {
		HomeActivity home = home();
		login();
		JSONArray c = member().getJSONArray("cart");
		for (int i = 0; i < idGoodsNum.length; i += 3) {
			c.add(new JSONObject().fluentPut("cart_id", idGoodsNum[i]).fluentPut("goods_id", idGoodsNum[i + 1])
					.fluentPut("goods_num", Integer.parseInt(idGoodsNum[i + 2])));
		}
		home.findViewById(R.id.home_tab_cart).performClick();
		cart = home.getCurrentActivity();
		list = (ListView) cart.findViewById(R.id.cart_lv);
		await(() -> list.getChildCount() == idGoodsNum.length / 3);
	}

	private void tap(int row, int id) {
		// Runs the main-looper work that is already due, so the row views reflect the last change
		// before the tap.
		pass(0);
		list.getChildAt(row).findViewById(id).performClick();
	}

	private String sum() {
		return text(cart.getWindow().getDecorView(), R.id.cart_tv_price);
	}

	private int serverNum(String cartId) {
		JSONArray c = member().getJSONArray("cart");
		for (int i = 0; i < c.size(); i++) {
			if (c.getJSONObject(i).getString("cart_id").equals(cartId)) {
				return c.getJSONObject(i).getIntValue("goods_num");
			}
		}
		// Zero means the cart id is no longer on the server, as after a delete.
		return 0;
	}

	/** The cart lists the member's goods all selected; checkout sends the selected ones on. */
	@Test
	public void listsCartAndChecksOutSelectedGoods() throws Exception {
		cartTab("101", "3", "2", "102", "5", "1");
		// 2 × 15.00 + 1 × 18.00 = 48.00; unselecting row 1 leaves 30.00.
		assertEquals("48.00", sum());
		assertEquals("[3, 5]", cartGoodsIds().toString());
		tap(1, R.id.cart_lv_item_ck);
		assertEquals("30.00", sum());
		cart.findViewById(R.id.cart_bottom_btn).performClick();
		Intent next = nextStarted();
		assertEquals(DerformConfirmActivity.class.getName(), next.getComponent().getClassName());
		Bundle bundle = next.getBundleExtra(Util.BUNDLE);
		// Selected lines go on as cart id and quantity joined by "|", and their goods ids go on
		// with a leading comma.
		assertEquals("101|2", bundle.getString("cart_id"));
		assertEquals(",3", bundle.getString("payCartGoodsId"));
	}

	/** The running sum follows select/unselect/all, +/- on selected rows only, and confirmed deletes. */
	@Test
	public void sumFollowsSelectionQuantityAndDelete() throws Exception {
		cartTab("101", "3", "2", "102", "11", "1");
		CheckBox all = (CheckBox) cart.findViewById(R.id.cart_cb);
		all.performClick();
		assertEquals("0.00", sum());
		all.performClick();
		// 2 × 15.00 + 1 × 25.00 = 55.00.
		assertEquals("55.00", sum());
		tap(1, R.id.cart_lv_item_ck);
		assertEquals("30.00", sum());
		assertFalse(all.isChecked());

		// A change on a selected row moves the sum at once (3 × 15.00 = 45.00) and is also sent to
		// the server, which is awaited separately.
		tap(0, R.id.btn_add);
		assertEquals("45.00", sum());
		await(() -> serverNum("101") == 3);
		tap(0, R.id.btn_sub);
		assertEquals("30.00", sum());
		await(() -> serverNum("101") == 2);
		// On the unselected row the sum stays put; the server ends at 2, so minus at quantity 1
		// left it at 1.
		tap(1, R.id.btn_sub);
		tap(1, R.id.btn_add);
		assertEquals("30.00", sum());
		await(() -> serverNum("102") == 2);
		tap(1, R.id.cart_lv_item_ck);
		// 30.00 + 2 × 25.00 = 80.00, and with every row selected the select-all box is checked
		// again.
		assertEquals("80.00", sum());
		assertTrue(all.isChecked());

		tap(1, R.id.goods_delete);
		assertEquals("确定您要删除吗？", dialogMessage());
		// The back button closes the confirmation without deleting; only delete_ok removes the
		// line.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_back).performClick();
		tap(1, R.id.goods_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		await(() -> list.getCount() == 1);
		assertEquals("30.00", sum());
		assertEquals(0, serverNum("102"));
		assertEquals("[3]", cartGoodsIds().toString());
	}
}
