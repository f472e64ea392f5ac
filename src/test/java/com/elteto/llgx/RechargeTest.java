/*
 * Tests the recharge screen and the recharge record list. records(n) logs in, gives the member n
 * paid recharges R1..Rn, one per day, and opens RecordList. rows() and sn() read that list while
 * skipping its two non-record items. One test recharges by offer and by typed amount through to
 * the pay screen. The others page through records, pull to refresh and filter by a date range.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.ui.cart.DerformPayActivity;
import com.elteto.llgx.ui.personal.HavingActivity;
import com.elteto.llgx.ui.personal.RecordList;
import com.elteto.llgx.ui.personal.entity.RecordListEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends AppTestBase {

	/** Logs in and gives the member paid recharges R1..Rn made on 2024-3-1..n. */
	private RecordList records(int n) {
		login();
		for (int i = 1; i <= n; i++) {
			// %02d pads the day, so i = 3 gives day "03".
			String time = String.format("2024-03-%02d 10:00:00", i);
			member().getJSONArray("recharges").add(new JSONObject().fluentPut("pdr_sn", "R" + i).fluentPut("pdr_amount", "100.00")
					.fluentPut("pdr_add_amount", "120.00").fluentPut("pdr_payment_name", "支付宝").fluentPut("pdr_payment_time", time)
					.fluentPut("pdr_payment_state", "1").fluentPut("pdr_add_time", time));
		}
		return launch(RecordList.class, null);
	}

	private int rows(RecordList list) {
		// The list holds two items besides the records, one of them before them, so the record
		// count is getCount() minus 2.
		return ((ListView) list.findViewById(R.id.xlv_record)).getCount() - 2;
	}

	private String sn(RecordList list, int row) {
		// Record row r sits at position r + 1, after the leading item.
		return ((RecordListEntity) ((ListView) list.findViewById(R.id.xlv_record)).getItemAtPosition(row + 1)).getPdr_sn();
	}

	private void pickDate(RecordList list, int field, int day) {
		list.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2024, 2, day);
		dialog.findViewById(R.id.bt_sure).performClick();
	}

	@Test
	public void offerOrTypedAmountRechargesToPayAndRecords() {
		login();
		member().put("available_predeposit", 88.5);
		HavingActivity having = launch(HavingActivity.class, null);
		GridView offers = (GridView) having.findViewById(R.id.gridview);
		await(() -> offers.getCount() == 3);
		assertEquals("88.50", text(having.getWindow().getDecorView(), R.id.useful_having));
		assertEquals(View.VISIBLE, having.findViewById(R.id.tv_activity).getVisibility());
		assertEquals("充200元送50元", text(offers.getChildAt(1), R.id.tv_recharge_card));
		offers.performItemClick(offers.getChildAt(1), 1, 1);
		// Offer 1 fills in 200 and shows 250, which is the amount plus the 50 bonus.
		assertEquals("200", text(having.getWindow().getDecorView(), R.id.et_money));
		assertEquals("250", text(having.getWindow().getDecorView(), R.id.tv_money));

		// A lone "." is not an amount and is refused with a dialog.
		typeAndTap(having, R.id.et_money, ".", R.id.chongzhi_now_btn);
		assertEquals("请输入正确的充值金额", dialogMessage());
		having.findViewById(R.id.et_money).requestFocus();
		// Typing 150, tapping the field itself and passing time lets the total update to 170.00.
		typeAndTap(having, R.id.et_money, "150", R.id.et_money);
		pass(1000);
		await(() -> text(having.getWindow().getDecorView(), R.id.tv_money).equals("170.00"));
		having.findViewById(R.id.chongzhi_now_btn).performClick();
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		DerformPayActivity pay = follow(DerformPayActivity.class);
		String sn = member().getJSONArray("recharges").getJSONObject(0).getString("pdr_sn");
		assertEquals(sn, text(pay.getWindow().getDecorView(), R.id.order_id_tv));
		assertEquals("150.00", text(pay.getWindow().getDecorView(), R.id.pay_amount_tv));

		having.findViewById(R.id.record).performClick();
		RecordList list = follow(RecordList.class);
		await(() -> rows(list) == 1);
		assertEquals(sn, sn(list, 0));
	}

	@Test
	public void fullPageEnablesLoadMoreAndPullToRefreshStartsAgain() {
		RecordList list = records(10);
		// With ten records, the first page shows 7 and keeps the load-more footer visible.
		await(() -> rows(list) == 7);
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The second page adds the other 3, newest first from R10 to R1, and the footer hides
		// because nothing is left.
		await(() -> rows(list) == 10);
		assertEquals("R10", sn(list, 0));
		assertEquals("R1", sn(list, 9));
		assertEquals(View.GONE, more.getVisibility());

		ListView lv = (ListView) list.findViewById(R.id.xlv_record);
		// A drag from y 10 down to y 400 is the pull-down that reloads from the first page.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		await(() -> rows(list) == 7);
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void dateRangeFiltersAndReversedRangeIsRefused() {
		RecordList list = records(10);
		await(() -> rows(list) == 7);
		pickDate(list, R.id.tv_date1, 3);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		pickDate(list, R.id.tv_date2, 5);
		// Days 3 to 5 leave R3, R4 and R5, newest first.
		await(() -> rows(list) == 3);
		assertEquals("R5", sn(list, 0));
		// The shown date is not zero-padded.
		assertEquals("2024-3-5", text(list.getWindow().getDecorView(), R.id.tv_date2));

		// A start day of 8, after the end day of 5, is refused with a toast; the dialog stays
		// open, and the list and the start date keep their old values.
		pickDate(list, R.id.tv_date1, 8);
		assertEquals("选择时间区间不正确", ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && dialog.findViewById(R.id.datePicker) != null);
		pass(1000);
		assertEquals(3, rows(list));
		assertEquals("2024-3-3", text(list.getWindow().getDecorView(), R.id.tv_date1));
	}
}
