/*
 * Drives the More screen reached from the personal tab. With the server's version entry set to
 * "1.1", the new-version marker shows and the upgrade button asks to update. Its three info
 * buttons each start their own screen, and logging out clears the saved login. The second test
 * accepts the update with external storage mounted and expects a failure dialog with no screen
 * started.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.index.QuestionActivity;
import com.elteto.llgx.ui.personal.AboutUsActivity;
import com.elteto.llgx.ui.personal.MoreActivity;
import com.elteto.llgx.ui.personal.ProtocalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MoreTest extends AppTestBase {

	@Test
	public void markerUpdateDialogScreensAndLogOut() {
		server.data().getJSONObject("version").put("version", "1.1");
		HomeActivity home = home();
		login();
		home.findViewById(R.id.home_tab_personal).performClick();
		home.getCurrentActivity().findViewById(R.id.tv_more).performClick();
		MoreActivity more = follow(MoreActivity.class);
		await(() -> more.findViewById(R.id.hasnew).getVisibility() == View.VISIBLE);
		more.findViewById(R.id.upgrade_btn).performClick();
		assertEquals("检测到新版本，是否立即更新?", dialogMessage());
		// buttons and screens are parallel arrays: the click on buttons[i] must start screens[i].
		int[] buttons = { R.id.questions_btn, R.id.agreement_btn, R.id.about_btn };
		Class<?>[] screens = { QuestionActivity.class, ProtocalActivity.class, AboutUsActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			more.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		more.findViewById(R.id.exit_login).performClick();
		// Logging out stores loginState false and an empty key, returns to HomeActivity and
		// finishes the More screen.
		assertFalse(prefs().getBoolean("loginState", true));
		assertEquals("", prefs().getString("key", null));
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(more.isFinishing());
	}

	@Test
	public void unsignedUpdateArchiveIsNotInstalled() {
		server.data().getJSONObject("version").put("version", "1.1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MoreActivity more = launch(MoreActivity.class, null);
		await(() -> more.findViewById(R.id.hasnew).getVisibility() == View.VISIBLE);
		more.findViewById(R.id.upgrade_btn).performClick();
		Dialog update = ShadowDialog.getLatestDialog();
		update.findViewById(R.id.ok).performClick();
		// The failure shows in a new dialog, so waiting for the latest dialog to differ from the
		// update dialog marks the end of the download.
		await(() -> ShadowDialog.getLatestDialog() != update);
		assertEquals("下载失败", dialogMessage());
		assertNull(nextStarted());
	}
}
