/*
 * Books a pickup end to end: the order screen, the address picker started for a result, the
 * two-wheel date and time dialog, and the submit request, then checks what the server recorded for
 * the member. The other two tests change the member's server-side addresses between loads, to
 * check that the picker list and the submit path follow the server. Each test logs in first, since
 * the order screen and the picker load data for the logged-in member.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bratavik.wheelview.views.WheelView;
import com.elteto.llgx.ui.index.AddressNoEditActivity;
import com.elteto.llgx.ui.index.OrderActivity;
import com.elteto.llgx.ui.personal.MyDerformActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class BookingTest extends AppTestBase {

	/** Drags the wheel up by the given number of items. */
	private void drag(WheelView wheel, int items) {
		// Moves 36 dp per item plus 4 pixels; at density 1.0 a two-item drag moves 36 × 2 + 4 = 76
		// pixels, from y 200 to y 124.
		float step = 36 * wheel.getResources().getDisplayMetrics().density * items + 4;
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp, so the wheel sees down, move and up at the same
		// instant.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 - step, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - step, 0));
	}

	@Test
	public void bookPickupWithOtherAddressAndWheelTime() {
		login();
		JSONArray addresses = member().getJSONArray("addresses");
		// The second address is marked default, so the order screen should open on it and not on
		// the first one added.
		addresses.add(address("91", "张三", "0"));
		addresses.add(address("92", "李四", "1"));
		home().getCurrentActivity().findViewById(R.id.home_order).performClick();
		// The home order shortcut starts its screen only after a reply arrives, so the test waits
		// for a started intent before taking it.
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent started = nextStarted();
		assertEquals(OrderActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, started).setup();
		OrderActivity order = controller.get();
		View v = order.getWindow().getDecorView();
		await(() -> text(v, R.id.order_address_name).length() > 0);
		assertEquals("李四", text(v, R.id.order_address_name));
		assertEquals("北京市朝阳区李四路1号", text(v, R.id.order_address_address));
		String firstDay = text(v, R.id.date_edt);
		assertTrue(text(v, R.id.time_edt).matches("\\d\\d:00-\\d\\d:00"));

		order.findViewById(R.id.order_address_btn).performClick();
		ShadowActivity.IntentForResult forResult = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(200, forResult.requestCode);
		Intent pick = forResult.intent;
		assertEquals(AddressNoEditActivity.class.getName(), pick.getComponent().getClassName());
		// The order screen is paused while the picker runs and resumed after the result is handed
		// back, as Android does around a screen started for a result; the new name is awaited only
		// after the resume.
		controller.pause();
		AddressNoEditActivity noEdit = Robolectric.buildActivity(AddressNoEditActivity.class, pick).setup().get();
		ListView list = noEdit.findViewById(R.id.address_lv);
		// The list holds one row more than the member's two addresses; row 1, the default, carries
		// the checked mark, and row 0 is the first one added, 张三.
		await(() -> list.getCount() == 3);
		ImageView check = list.getAdapter().getView(1, null, list).findViewById(R.id.iv_check);
		assertEquals(R.drawable.checked, shadowOf(check.getDrawable()).getCreatedFromResId());
		// Tapping row 0 should set result code 200 on the picker, and that result is passed back
		// by hand under request code 200.
		list.performItemClick(null, 0, 0);
		assertEquals(200, shadowOf(noEdit).getResultCode());
		shadowOf(order).receiveResult(pick, 200, shadowOf(noEdit).getResultIntent());
		controller.resume();
		await(() -> text(v, R.id.order_address_name).equals("张三"));

		order.findViewById(R.id.date_edt).performClick();
		android.app.Dialog wheels = ShadowDialog.getLatestDialog();
		// One item on the left wheel moves the date a day on; two items on the right wheel should
		// give the 11:00-12:00 slot.
		drag(wheels.findViewById(R.id.view_left), 1);
		drag(wheels.findViewById(R.id.view_right), 2);
		wheels.findViewById(R.id.set_btn).performClick();
		// LocalDate.parse accepts only ISO yyyy-MM-dd, so this also checks the date field's
		// format; a first day at the end of a month rolls into the next month.
		String day = LocalDate.parse(firstDay).plusDays(1).toString();
		assertEquals(day, text(v, R.id.date_edt));
		assertEquals("11:00-12:00", text(v, R.id.time_edt));

		order.findViewById(R.id.order_commit).performClick();
		await(() -> member().getJSONArray("orders").size() == 1);
		JSONObject booked = member().getJSONArray("orders").getJSONObject(0);
		assertEquals("张三", booked.getString("true_name"));
		assertEquals(day, booked.getString("time_day"));
		assertEquals("11:00-12:00", booked.getString("time_hour"));
		await(() -> "预约提交成功！".equals(dialogMessage()));
		// The success dialog has to close on the app clock before the booking list screen is
		// started, so a second is run before following it.
		pass(1000);
		follow(MyDerformActivity.class);
	}

	@Test
	public void addressPickerEmptiesWhenTheLastAddressIsGone() {
		login();
		JSONArray addresses = member().getJSONArray("addresses");
		addresses.add(address("91", "张三", "1"));
		// One address gives a list of two rows; after the addresses are cleared and the screen is
		// paused and resumed, the list reloads and should fall to one row instead of keeping the
		// old address.
		ActivityController<AddressNoEditActivity> controller = Robolectric.buildActivity(AddressNoEditActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.address_lv);
		await(() -> list.getCount() == 2);
		addresses.clear();
		controller.pause().resume();
		// The reload shows a loading dialog, and the count is read only after it closes, so the
		// reply has been handled by then.
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
		assertEquals(1, list.getCount());
	}

	@Test
	public void failedSubmitClosesTheSubmittingDialogAndSaysWhy() {
		login();
		member().getJSONArray("addresses").add(address("91", "张三", "1"));
		OrderActivity order = launch(OrderActivity.class, null);
		View v = order.getWindow().getDecorView();
		await(() -> text(v, R.id.order_address_name).length() > 0);
		// The addresses are cleared on the server after the screen showed one, so the submit still
		// goes out and the reply is a refusal, "请选择地址".
		member().getJSONArray("addresses").clear();
		order.findViewById(R.id.order_commit).performClick();
		android.app.Dialog submitting = ShadowDialog.getLatestDialog();
		assertEquals("提交中...", dialogMessage());
		// The test waits for a new latest dialog rather than for text, because the refusal
		// replaces the submitting dialog, which must also end up closed.
		await(() -> ShadowDialog.getLatestDialog() != submitting);
		assertEquals("请选择地址", dialogMessage());
		assertFalse(submitting.isShowing());

		// With the server stopped the request fails outright, and the submitting dialog must still
		// close and give the failure message.
		server.stop();
		order.findViewById(R.id.order_commit).performClick();
		android.app.Dialog again = ShadowDialog.getLatestDialog();
		await(() -> ShadowDialog.getLatestDialog() != again);
		assertEquals("预约提交失败！", dialogMessage());
		assertFalse(again.isShowing());
	}
}
