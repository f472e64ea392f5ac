/*
 * Opens the second goods in the category list, checks its name and price, steps the quantity and
 * adds it to the cart, then checks the badge, the saved goods ids and the server's cart line.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.category.GoodsActivity;

import org.junit.Test;

public class GoodsTest extends AppTestBase {

	/** A tap in the category list opens the goods; quantity +/- (not below 1); add to cart. */
	@Test
	public void detailFromListAddsChosenQuantityToCart() throws Exception {
		login();
		HomeActivity home = home();
		home.findViewById(R.id.home_tab_category).performClick();
		ListView list = (ListView) home.getCurrentActivity().findViewById(R.id.category_lv);
		await(() -> list.getCount() == 10);
		list.performItemClick(list.getChildAt(1), 1, 1);
		GoodsActivity goods = follow(GoodsActivity.class);
		View root = goods.getWindow().getDecorView();
		await(() -> text(root, R.id.good_detail_name).equals("T恤"));
		assertEquals("10.00", text(root, R.id.good_now_price));
		// Minus at quantity 1 leaves 1; then plus, plus, minus gives 2.
		goods.findViewById(R.id.btn_sub).performClick();
		assertEquals("1", text(root, R.id.detail_num_edt));
		goods.findViewById(R.id.btn_add).performClick();
		goods.findViewById(R.id.btn_add).performClick();
		goods.findViewById(R.id.btn_sub).performClick();
		assertEquals("2", text(root, R.id.detail_num_edt));
		goods.findViewById(R.id.add_cart).performClick();
		// The badge shows 1 although two pieces were added, because it counts cart lines and not
		// pieces.
		await(() -> text(home.getWindow().getDecorView(), R.id.cart_num).equals("1"));
		assertEquals("加入洗衣桶成功！", dialogMessage());
		assertEquals("[4]", cartGoodsIds().toString());
		JSONObject line = member().getJSONArray("cart").getJSONObject(0);
		assertEquals("4", line.getString("goods_id"));
		assertEquals(2, line.getIntValue("goods_num"));
	}
}
