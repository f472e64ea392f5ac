/*
 * Tests the category tab's goods list: adding to cart from a row, narrowing the list with the
 * two-level class menu, keyword search, and paged loading as the list is scrolled. The first page
 * holds ten goods and page two adds four, fourteen in all; categoryTab waits for the first page
 * before a test goes on.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.elteto.llgx.host.Hosting;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.category.entity.CategoryList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

public class CategoryTest extends AppTestBase {

	private ListView list;

	private HomeActivity home;

	/**
	 * Keeps the home screen in a field so that tests can read its cart badge.
	 */
	private Activity categoryTab() {
		home = home();
		home.findViewById(R.id.home_tab_category).performClick();
		Activity category = home.getCurrentActivity();
		list = (ListView) category.findViewById(R.id.category_lv);
		await(() -> list.getCount() == 10);
		return category;
	}

	private String name(int position) {
		return ((CategoryList) list.getItemAtPosition(position)).getGoods_name();
	}

	/** Add to cart from the list, filter by the two-level class menu, search by keyword. */
	@Test
	public void addsToCartFiltersByClassAndSearches() throws Exception {
		// Login comes before the tab is opened, since adding to cart needs a member.
		login();
		Activity category = categoryTab();
		// The first row's cart icon adds goods 3; the badge, the saved cartGoodsId list and the
		// server cart must all show it.
		list.getChildAt(0).findViewById(R.id.category_item_cart_img).performClick();
		await(() -> text(home.getWindow().getDecorView(), R.id.cart_num).equals("1"));
		assertEquals("加入洗衣桶成功！", dialogMessage());
		assertEquals("[3]", cartGoodsIds().toString());
		assertEquals("3", member().getJSONArray("cart").getJSONObject(0).getString("goods_id"));

		category.findViewById(R.id.tv_right).performClick();
		ListView first = (ListView) category.findViewById(R.id.gc_first);
		ListView second = (ListView) category.findViewById(R.id.gc_second);
		await(() -> first.getCount() == 4);
		// Picking the first class shows its three subclasses, and picking the third narrows the
		// list to three goods.
		first.performItemClick(first.getChildAt(0), 0, 0);
		assertTrue(second.isShown());
		assertEquals(3, second.getCount());
		second.performItemClick(second.getChildAt(2), 2, 2);
		await(() -> list.getCount() == 3);
		assertEquals("羽绒服大衣西服", name(0) + name(1) + name(2));

		// The search fills the same list, which should then hold the two goods whose names contain
		// 裤.
		typeAndTap(category, R.id.search_edt, "裤", R.id.category_serach_img);
		await(() -> list.getCount() == 2);
		assertEquals("西裤牛仔裤", name(0) + name(1));
	}

	/** Scrolling near the end loads page 2 (appended); past the last page "已到最后一页" shows once. */
	@Test
	public void scrollAppendsNextPageUntilNoMore() {
		categoryTab();
		assertEquals(0, ShadowToast.shownToastCount());
		// Selecting the last row of page one asks for page two, which is appended: row 0 stays the
		// same and row 10 is the first of page two.
		list.setSelection(9);
		await(() -> list.getCount() == 14);
		assertEquals("衬衫", name(0));
		assertEquals("窗帘", name(10));
		list.setSelection(13);
		pass(100);
		assertEquals("已到最后一页", ShadowToast.getTextOfLatestToast());
		// Scrolling away and back to the end must not ask again or show the notice again, so the
		// count stays 14 with one toast in all.
		list.setSelection(0);
		pass(100);
		list.setSelection(13);
		pass(500);
		assertEquals(14, list.getCount());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** A page request that fails leaves scrolling able to load that page again. */
	@Test
	public void scrollLoadsAgainAfterAFailedPage() throws Exception {
		categoryTab();
		server.stop();
		list.setSelection(9);
		await(() -> "获取商品列表失败！".equals(dialogMessage()));
		// The restarted server has a new port, so the app is pointed at it again before the page
		// is asked for a second time.
		server = ShopServer.start(0);
		Hosting.pointAt(server);
		// Scrolling away and back gives the list a fresh reach-the-end event.
		list.setSelection(0);
		pass(100);
		list.setSelection(9);
		await(() -> list.getCount() == 14);
	}

	/** The class menu opens on the first class while the goods list is empty. */
	@Test
	public void classMenuOpensWhileGoodsListIsEmpty() {
		// Clearing the goods before the tab opens leaves the list empty while the menu still loads
		// its classes.
		server.data().getJSONArray("goods").clear();
		home = home();
		home.findViewById(R.id.home_tab_category).performClick();
		Activity category = home.getCurrentActivity();
		category.findViewById(R.id.tv_right).performClick();
		ListView first = (ListView) category.findViewById(R.id.gc_first);
		await(() -> first.getCount() == 4);
		first.performItemClick(first.getChildAt(0), 0, 0);
		assertTrue(category.findViewById(R.id.gc_second).isShown());
	}
}
