/*
 * Tests the home screen's tabs, where cart and personal need a login, and its cart badge and menu
 * key. Without a login a tab tap starts the login screen and leaves the index tab showing; the
 * login bundle's toActivity tells login which screen to open afterwards.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.cart.CartActivity;
import com.elteto.llgx.ui.index.IndexActivity;
import com.elteto.llgx.ui.personal.PersonalActivity;
import com.elteto.llgx.utils.Util;

import org.junit.Test;

public class HomeTest extends AppTestBase {

	@Test
	public void startsOnIndexTabAndLoggedInMemberSwitchesTabs() throws Exception {
		HomeActivity home = home();
		assertTrue(home.getCurrentActivity() instanceof IndexActivity);

		login();
		home.findViewById(R.id.home_tab_cart).performClick();
		assertTrue(home.getCurrentActivity() instanceof CartActivity);
		home.findViewById(R.id.home_tab_personal).performClick();
		assertTrue(home.getCurrentActivity() instanceof PersonalActivity);
	}

	@Test
	public void cartTabWithoutLoginOpensLogin() {
		HomeActivity home = home();
		home.findViewById(R.id.home_tab_cart).performClick();
		Intent intent = nextStarted();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// 5 is the code for the cart; LoginTest shows 5 opening CartActivity.
		assertEquals(5, intent.getBundleExtra(Util.BUNDLE).getInt("toActivity"));
		assertTrue(home.getCurrentActivity() instanceof IndexActivity);
		assertEquals(View.INVISIBLE, home.findViewById(R.id.cart_num).getVisibility());
	}

	@Test
	public void cartBadgeCountsMembersGoodsAndMenuAsksToExit() {
		// A member with PHONE is put on the server before login, so logging in takes this member
		// and its two cart lines.
		server.data().getJSONArray("members").add(JSON.parseObject("{member_id:'m1',member_name:'老会员',phone:'"
				+ PHONE + "',available_predeposit:0,cart:[{cart_id:'c1',goods_id:'3',goods_num:1},"
				+ "{cart_id:'c2',goods_id:'5',goods_num:2}],addresses:[],orders:[],recharges:[]}"));
		HomeActivity home = home();
		login();
		// Two lines holding three pieces give a badge of 2.
		assertEquals("2", text(home.getWindow().getDecorView(), R.id.cart_num));
		assertEquals(View.VISIBLE, home.findViewById(R.id.cart_num).getVisibility());
		// A second home screen must read the badge again when it starts, and show the same count.
		HomeActivity again = home();
		assertEquals("2", text(again.getWindow().getDecorView(), R.id.cart_num));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals("退出溜溜干洗？", dialogMessage());
	}

	@Test
	public void personalTabWithoutLoginOpensLoginWithoutTarget() {
		HomeActivity home = home();
		home.findViewById(R.id.home_tab_personal).performClick();
		Intent intent = nextStarted();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// The personal tab passes no bundle, so login opens no screen afterwards.
		assertNull(intent.getBundleExtra(Util.BUNDLE));
		assertTrue(home.getCurrentActivity() instanceof IndexActivity);
	}
}
