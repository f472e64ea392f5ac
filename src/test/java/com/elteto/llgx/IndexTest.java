/*
 * Tests the index tab: the banner pager, the question, order and wash shortcuts, the payment
 * notice sent by an "index" broadcast, and the update offer at start when the server reports a
 * newer version.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.ui.category.CategoryActivity;
import com.elteto.llgx.ui.index.IndexActivity;
import com.elteto.llgx.ui.index.IndexBannerContent;
import com.elteto.llgx.ui.index.QuestionActivity;
import com.elteto.llgx.utils.Util;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class IndexTest extends AppTestBase {

	@Test
	public void bannerShortcutsAndPaymentNotice() {
		HomeActivity home = home();
		IndexActivity index = (IndexActivity) home.getCurrentActivity();
		ViewPager pager = index.findViewById(R.id.viewPager);
		// The test waits for the pager to reach item 16383 before tapping.
		await(() -> pager.getCurrentItem() == 16383);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the child whose left edge equals the pager's scroll offset is on screen; its
			// image is tapped and should open the first banner's navigation_url.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).findViewById(R.id.iv_focus_image).performClick();
			}
		}
		Intent banner = nextStarted();
		assertEquals(IndexBannerContent.class.getName(), banner.getComponent().getClassName());
		assertEquals(server.data().getJSONArray("banners").getJSONObject(0).getString("navigation_url"),
				banner.getBundleExtra(Util.BUNDLE).getString("url"));
		index.findViewById(R.id.home_question).performClick();
		assertEquals(QuestionActivity.class.getName(), nextStarted().getComponent().getClassName());
		index.findViewById(R.id.home_order).performClick();
		// Without a login the order shortcut starts the login screen only after a reply, so the
		// test waits, then expects code 3 for the order screen.
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(3, login.getBundleExtra(Util.BUNDLE).getInt("toActivity"));
		index.sendBroadcast(new Intent("index"));
		// The broadcast is handled on the main looper, so the looper is run before the dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付成功", dialogMessage());
		index.findViewById(R.id.home_wash).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getCurrentActivity() instanceof CategoryActivity);
	}

	@Test
	public void newVersionDownloadsAndRejectsUnsignedArchive() {
		// Version 1.1 on the server and mounted external storage make the app offer an update as
		// home starts.
		server.data().getJSONObject("version").put("version", "1.1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home();
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals(server.data().getJSONObject("version").getString("notes"),
				text(update.getWindow().getDecorView(), R.id.tv_dialop_update_Message));
		update.findViewById(R.id.btn_dialog_update_Confirm).performClick();
		await(() -> ShadowDialog.getLatestDialog() != update);
		// The download fails after the file is written, so one file named from Util.APP_NAME
		// remains, at 64 × 1024 = 65536 bytes.
		assertEquals("下载失败", dialogMessage());
		File[] files = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith(Util.APP_NAME));
		assertEquals(1, files.length);
		assertEquals(64 * 1024, files[0].length());
	}
}
