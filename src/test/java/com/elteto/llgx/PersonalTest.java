/*
 * Checks the personal tab after login: the member's name and a balance of 0.00 are shown, and each
 * of six entries starts its own screen.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.index.AddressActivity;
import com.elteto.llgx.ui.personal.ChangePhoneActivity;
import com.elteto.llgx.ui.personal.HavingActivity;
import com.elteto.llgx.ui.personal.MoreActivity;
import com.elteto.llgx.ui.personal.MyDerformActivity;
import com.elteto.llgx.ui.personal.SetPayWordActivity;

import org.junit.Test;

public class PersonalTest extends AppTestBase {

	@Test
	public void personalTabShowsMemberAndOpensItsScreens() {
		HomeActivity home = home();
		login();
		home.findViewById(R.id.home_tab_personal).performClick();
		Activity personal = home.getCurrentActivity();
		assertEquals("用户8000", text(personal.getWindow().getDecorView(), R.id.user_name));
		assertEquals("0.00", text(personal.getWindow().getDecorView(), R.id.user_having));

		// ids and screens are parallel arrays: tapping ids[i] must start screens[i], checked one
		// tap at a time in order.
		int[] ids = {R.id.personal_derform, R.id.personal_chongzhi, R.id.personal_address, R.id.change_phone, R.id.set_pay_word, R.id.tv_more};
		Class<?>[] screens = {MyDerformActivity.class, HavingActivity.class, AddressActivity.class, ChangePhoneActivity.class,
				SetPayWordActivity.class, MoreActivity.class};
		for (int i = 0; i < ids.length; i++) {
			personal.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}
}
