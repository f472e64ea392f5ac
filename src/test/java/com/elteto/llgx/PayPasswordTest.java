/*
 * Tests setting the pay password with an SMS code. withCode() logs in, opens the screen, checks
 * the shown phone and waits until the server has stored a code for it. commit() fills in the code,
 * the password and the repeated password, then taps commit. A matching code and an equal pair set
 * the password and close the screen, while a wrong code or an unequal pair shows the server's
 * message.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elteto.llgx.ui.personal.SetPayWordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PayPasswordTest extends AppTestBase {

	/** Logs in, opens the screen and has the code sent to the member's phone. */
	private SetPayWordActivity withCode() {
		login();
		SetPayWordActivity set = launch(SetPayWordActivity.class, null);
		assertEquals(PHONE, text(set.getWindow().getDecorView(), R.id.phone_number));
		set.findViewById(R.id.get_check_word).performClick();
		// The server keeps each sent code under the phone number, and the tests read it back from
		// there.
		await(() -> server.data().getJSONObject("sms").containsKey(PHONE));
		return set;
	}

	private void commit(SetPayWordActivity set, String code, String password, String again) {
		((TextView) set.findViewById(R.id.check_word)).setText(code);
		((TextView) set.findViewById(R.id.pay_word)).setText(password);
		typeAndTap(set, R.id.pay_word_sure, again, R.id.commit);
	}

	@Test
	public void codeFromSmsSetsPayPassword() {
		SetPayWordActivity set = withCode();
		commit(set, server.data().getJSONObject("sms").getString(PHONE), "246810", "246810");
		await(() -> ShadowDialog.getLatestDialog() != null && "密码修改成功".equals(dialogMessage()));
		assertEquals("246810", member().getString("pay_password"));
		pass(1000);
		assertTrue(set.isFinishing());
	}

	@Test
	public void wrongCodeOrUnequalPasswordsShowServerMsg() {
		SetPayWordActivity set = withCode();
		String code = server.data().getJSONObject("sms").getString(PHONE);
		// Any code but the sent one will do: "000000", unless that is the sent code, in which case
		// "111111".
		String wrong = code.equals("000000") ? "111111" : "000000";
		commit(set, wrong, "246810", "246810");
		await(() -> ShadowDialog.getLatestDialog() != null && "验证码错误".equals(dialogMessage()));
		commit(set, code, "246810", "135790");
		await(() -> "两次输入的密码不一致".equals(dialogMessage()));
		assertFalse(member().containsKey("pay_password"));
		assertFalse(set.isFinishing());
	}
}
