/*
 * Drives the address screens end to end on Robolectric against a test server whose member data the
 * tests read and change directly. One test adds, edits and deletes addresses from the personal
 * tab, checking both the stored JSON and the list rows. Another taps save with the inputs filled
 * one at a time and checks each prompt in order. The third adds a district on the server, sends a
 * connectivity broadcast and checks that the district list is replaced rather than appended to.
 * The helpers open a picker and tap a row, set text, build a row, and save then wait for the
 * closing dialog.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.index.AddAddressActivity;
import com.elteto.llgx.ui.index.AddressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AddressTest extends AppTestBase {

	/** Picks row pos in the city or district dialog once the address_list reply has filled it. */
	private void pick(Activity a, int field, int pos) {
		// Tapping the field opens a dialog; the latest dialog is taken as the picker.
		a.findViewById(field).performClick();
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.area_lv);
		// Waits because the list is filled by a reply that arrives after the dialog opens; pos
		// must lie within that list or the wait cannot succeed.
		await(() -> lv.getAdapter().getCount() > pos);
		lv.performItemClick(null, pos, pos);
	}

	private void type(Activity a, int field, String text) {
		((TextView) a.findViewById(field)).setText(text);
	}

	private View row(ListView list, int i) {
		// Builds a fresh row with no recycled view, so its texts reflect the adapter's current
		// data.
		return list.getAdapter().getView(i, null, list);
	}

	private void save(AddAddressActivity a, String message) {
		a.findViewById(R.id.address_sure).performClick();
		// Waits for a dialog holding a toast_message view, the view that Util's auto-closing
		// dialog uses.
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.toast_message) != null);
		assertEquals(message, dialogMessage());
		// Lets the 1000 ms dialog time pass, so the close-and-finish follow-up runs before
		// isFinishing is checked.
		pass(1000);
		assertTrue(a.isFinishing());
	}

	@Test
	public void addEditAndDeleteAddresses() {
		login();
		JSONArray addresses = member().getJSONArray("addresses");
		// A default address is added before the list is opened, so the list starts with one
		// address.
		addresses.add(address("90", "王五", "1"));
		HomeActivity home = home();
		home.findViewById(R.id.home_tab_personal).performClick();
		home.getCurrentActivity().findViewById(R.id.personal_address).performClick();
		// Built from the Intent the personal screen started, which carries the empty Bundle under
		// Util.BUNDLE and so opens in management mode.
		ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class, nextStarted()).setup();
		ListView list = controller.get().findViewById(R.id.address_lv);
		// The list count stays one above the number of addresses: 2 with one, 3 with two.
		await(() -> list.getCount() == 2);
		assertEquals("默认地址", text(row(list, 0), R.id.tv_default_address));
		// In management mode, tapping a row does not pick it and close the screen.
		list.performItemClick(null, 0, 0);
		assertFalse(controller.get().isFinishing());

		controller.get().findViewById(R.id.address_add).performClick();
		// Pausing puts the list screen behind the add screen; after resume the test waits for the
		// list to reload.
		controller.pause();
		AddAddressActivity add = follow(AddAddressActivity.class);
		// City row 1 and district row 3 give 上海市浦东新区, with city id 2 and area id 201, as asserted
		// below.
		pick(add, R.id.city_edt, 1);
		pick(add, R.id.distract_edt, 3);
		type(add, R.id.address_name, "赵六");
		type(add, R.id.address_phone, "13711112222");
		type(add, R.id.address_street, "世纪大道1号");
		save(add, "添加地址成功");
		// Index 1, after the existing default entry.
		JSONObject added = addresses.getJSONObject(1);
		assertEquals("上海市浦东新区", added.getString("area_info"));
		assertEquals("2", added.getString("city_id"));
		assertEquals("201", added.getString("area_id"));
		controller.resume();
		await(() -> list.getCount() == 3);
		assertEquals("上海市浦东新区世纪大道1号", text(row(list, 1), R.id.order_address_address));

		row(list, 1).findViewById(R.id.order_address_edit).performClick();
		controller.pause();
		AddAddressActivity edit = follow(AddAddressActivity.class);
		assertEquals("上海市", text(edit.getWindow().getDecorView(), R.id.city_edt));
		assertEquals("浦东新区", text(edit.getWindow().getDecorView(), R.id.distract_edt));
		type(edit, R.id.address_name, "赵七");
		// Ticking the default box makes the edited address default and clears the flag on the
		// other one.
		edit.findViewById(R.id.default_address_cb).performClick();
		save(edit, "编辑地址成功");
		assertEquals("赵七", added.getString("true_name"));
		assertEquals("上海市浦东新区", added.getString("area_info"));
		assertEquals("1", added.getString("is_default"));
		assertEquals("0", addresses.getJSONObject(0).getString("is_default"));
		controller.resume();
		// Polls freshly built rows until the reload shows the new name.
		await(() -> text(row(list, 1), R.id.order_address_name).equals("赵七"));

		row(list, 0).findViewById(R.id.address_delete).performClick();
		assertEquals("确定您要删除吗？", dialogMessage());
		// Confirms through the delete dialog; the server copy shrinks first, then the list
		// follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		await(() -> addresses.size() == 1);
		assertEquals("赵七", addresses.getJSONObject(0).getString("true_name"));
		await(() -> list.getCount() == 2);
	}

	@Test
	public void saveChecksEachInputInTurn() {
		login();
		// Launched with no Bundle, so every field starts empty.
		AddAddressActivity add = launch(AddAddressActivity.class, null);
		add.findViewById(R.id.address_sure).performClick();
		assertEquals("请填入姓名！", dialogMessage());
		// Each prompt appears only once the inputs before it pass, so the checks run in a fixed
		// order: name, phone, phone format, city, district, street.
		typeAndTap(add, R.id.address_name, "赵六", R.id.address_sure);
		assertEquals("请填入手机号码！", dialogMessage());
		// Ten digits, one short of a mainland mobile number, so the format prompt appears.
		typeAndTap(add, R.id.address_phone, "1371111222", R.id.address_sure);
		assertEquals("请输入正确手机号码", dialogMessage());
		typeAndTap(add, R.id.address_phone, "13711112222", R.id.address_sure);
		assertEquals("请选择居住城市", dialogMessage());
		pick(add, R.id.city_edt, 0);
		add.findViewById(R.id.address_sure).performClick();
		assertEquals("请选择居住区域", dialogMessage());
		pick(add, R.id.distract_edt, 0);
		add.findViewById(R.id.address_sure).performClick();
		assertEquals("请输入详细地址！", dialogMessage());
		// No save got through, so the server still holds no addresses.
		assertTrue(member().getJSONArray("addresses").isEmpty());
	}

	@Test
	public void networkComingBackKeepsOneListOfCitiesAndDistricts() {
		login();
		AddAddressActivity add = launch(AddAddressActivity.class, null);
		// Picking city row 2 loads its districts, seven of them before the server change.
		pick(add, R.id.city_edt, 2);
		// Adds an eighth district on the server only; the screen sees it only after fetching
		// again.
		server.data().getJSONArray("districts").add(new JSONObject().fluentPut("area_id", "303").fluentPut("area_name", "海珠区"));
		// The connectivity broadcast is what makes the screen fetch cities and districts again.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		pick(add, R.id.distract_edt, 7);
		assertEquals("海珠区", text(add.getWindow().getDecorView(), R.id.distract_edt));
		// Eight, not fifteen: the reload replaced the district list instead of appending to it.
		assertEquals(8, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.area_lv)).getAdapter().getCount());
		add.findViewById(R.id.city_edt).performClick();
		// The cities likewise stay at three after the reload.
		assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.area_lv)).getAdapter().getCount());
	}
}
