/*
 * Changes the logged-in member's phone with a code sent to the new number: the countdown label
 * shows the code went out, and success must update the stored phone and the server member, then
 * close the screen a second after its dialog.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elteto.llgx.ui.personal.ChangePhoneActivity;

import org.junit.Test;

public class ChangePhoneTest extends AppTestBase {

	@Test
	public void codeSentToNewPhoneChangesIt() {
		login();
		ChangePhoneActivity change = launch(ChangePhoneActivity.class, null);
		String phone = "13900139000";
		typeAndTap(change, R.id.phone_number, phone, R.id.get_check_word);
		await(() -> text(change.getWindow().getDecorView(), R.id.get_check_word).endsWith("后重新获取"));
		String code = server.data().getJSONObject("sms").getString(phone);
		typeAndTap(change, R.id.check_word, code, R.id.sure_change);
		await(() -> phone.equals(prefs().getString("phoneNumber", "")));
		assertEquals(phone, member().getString("phone"));
		assertEquals("手机号码修改成功", dialogMessage());
		pass(1000);
		assertTrue(change.isFinishing());
	}
}
