/*
 * Tests SMS-code login: the login info the app stores, the screen it opens afterwards for each
 * toActivity code, the input checks made before any request, replies it must not take as a login,
 * and a stored key the server no longer knows.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.cart.CartActivity;
import com.elteto.llgx.ui.index.OrderActivity;
import com.elteto.llgx.ui.index.QuestionActivity;
import com.elteto.llgx.ui.personal.HavingActivity;
import com.elteto.llgx.ui.personal.MyDerformActivity;
import com.elteto.llgx.ui.personal.PersonalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

	@Test
	public void smsCodeLoginCreatesMemberStoresItAndCloses() {
		HomeActivity home = home();
		home.findViewById(R.id.home_tab_personal).performClick();
		LoginActivity login = follow(LoginActivity.class);
		login(login);
		// After this login the server holds exactly one key, and it is the one saved in the prefs.
		JSONObject keys = server.data().getJSONObject("keys");
		assertEquals(1, keys.size());
		assertEquals(keys.keySet().iterator().next(), prefs().getString("key", ""));
		assertEquals(member().getString("member_name"), prefs().getString("username", ""));
		assertEquals(PHONE, prefs().getString("phone", ""));
		assertEquals("0.00", prefs().getString("havingMoney", ""));
		assertEquals("验证成功", dialogMessage());
		pass(1000);
		assertTrue(login.isFinishing());
		home.findViewById(R.id.home_tab_personal).performClick();
		assertTrue(home.getCurrentActivity() instanceof PersonalActivity);
	}

	@Test
	public void toActivityCodesOneToFiveOpenTheirScreens() {
		// toActivity codes 1 to 5 map in order to these screens.
		Class<?>[] targets = { MyDerformActivity.class, QuestionActivity.class, OrderActivity.class,
				HavingActivity.class, CartActivity.class };
		for (int i = 0; i < targets.length; i++) {
			// Clearing loginState each round makes login run again, and makes the base login wait
			// for a fresh true.
			prefs().edit().putBoolean("loginState", false).commit();
			Bundle bundle = new Bundle();
			bundle.putInt("toActivity", i + 1);
			LoginActivity login = launch(LoginActivity.class, bundle);
			login(login);
			// The success dialog closes on the app clock before the target screen is started.
			pass(1000);
			assertEquals(targets[i].getName(), nextStarted().getComponent().getClassName());
			assertTrue(login.isFinishing());
		}
	}

	@Test
	public void inputChecksStopEmptyOrWrongPhoneAndShortCode() {
		LoginActivity login = launch(LoginActivity.class, null);
		typeAndTap(login, R.id.tel_edt, "", R.id.check_btn);
		assertEquals("请输入手机号码", dialogMessage());
		// A number starting with 12 fails the phone check before any code is sent.
		typeAndTap(login, R.id.tel_edt, "12800138000", R.id.check_btn);
		assertEquals("请输入正确手机号码", dialogMessage());
		typeAndTap(login, R.id.tel_edt, PHONE, R.id.login_now);
		assertEquals("请输入验证码", dialogMessage());
		// A code that was never sent is refused as wrong.
		typeAndTap(login, R.id.check_edt, "12345", R.id.login_now);
		assertEquals("验证码错误", dialogMessage());
	}

	@Test
	public void oddLoginReplyLeavesLoginScreenOpen() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		typeAndTap(login, R.id.tel_edt, PHONE, R.id.check_btn);
		await(() -> server.data().getJSONObject("sms").containsKey(PHONE));
		((TextView) login.findViewById(R.id.check_edt)).setText(server.data().getJSONObject("sms").getString(PHONE));
		// An empty body, sent with no length, and a code 200 reply with empty datas; neither may
		// log the member in or close the screen.
		String[] replies = { "", "{\"code\":200,\"datas\":{}}" };
		for (int i = 0; i < replies.length; i++) {
			answerAllWith(replies[i]);
			login.findViewById(R.id.login_now).performClick();
			// The reply count runs over all rounds, so round i waits for i + 1 replies.
			awaitOddReplies(i + 1);
			assertFalse(prefs().getBoolean("loginState", false));
			assertFalse(login.isFinishing());
		}
	}

	@Test
	public void unknownKeyLosesLoginAndOffersLoginAgain() {
		// A logged-in state whose key the server does not know.
		prefs().edit().putBoolean("loginState", true).putString("key", "gone").commit();
		HomeActivity home = home();
		home.findViewById(R.id.home_tab_cart).performClick();
		// The cart tab's request is refused; the app must clear loginState and offer to log in
		// again.
		await(() -> !prefs().getBoolean("loginState", true));
		assertEquals("登录失效，请重新登录", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
