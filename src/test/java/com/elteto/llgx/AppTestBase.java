package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elteto.llgx.host.Hosting;
import com.elteto.llgx.ui.HomeActivity;
import com.elteto.llgx.ui.LoginActivity;
import com.elteto.llgx.utils.Util;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import shopstub.ShopServer;

/**
 * Shared by the tests: starts the shop server stand-in for each test and points the app at it,
 * logs a member in through the login screen, waits for replies and follows started screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String PHONE = "13800138000";

	protected ShopServer server;

	private HttpServer odd;

	private final AtomicInteger oddReplies = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start(0);
		Hosting.pointAt(server);
	}

	@After
	public void stopServer() {
		server.stop();
		if (odd != null) {
			odd.stop(0);
		}
	}

	/** From now on every request the app sends gets this reply, one the shop server never gives. */
	protected void answerAllWith(String body) throws Exception {
		if (odd != null) {
			odd.stop(0);
		}
		odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		odd.createContext("/", ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
			oddReplies.incrementAndGet();
		});
		odd.start();
		System.setProperty("afinal.server", "http://127.0.0.1:" + odd.getAddress().getPort());
	}

	/** Waits until that reply has gone out n times in all, and a little longer for the app to take it. */
	protected void awaitOddReplies(int n) {
		await(() -> oddReplies.get() >= n);
		long end = System.currentTimeMillis() + 300;
		await(() -> System.currentTimeMillis() > end);
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (server replies come from worker threads). */
	protected void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the app's clock run on, e.g. past a self-closing dialog. */
	protected void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected <T extends Activity> T launch(Class<T> cls, Bundle bundle) {
		Intent intent = new Intent(app(), cls);
		if (bundle != null) {
			intent.putExtra(Util.BUNDLE, bundle);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The home screen as the launcher starts it. */
	protected HomeActivity home() {
		return launch(HomeActivity.class, null);
	}

	/** The next screen the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Asserts that the next started screen is cls and starts it as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Class<T> cls) {
		Intent intent = nextStarted();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected SharedPreferences prefs() {
		return app().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
	}

	protected JSONObject member() {
		return server.data().getJSONArray("members").getJSONObject(0);
	}

	/** Logs PHONE in through a new login screen. */
	protected LoginActivity login() {
		LoginActivity login = launch(LoginActivity.class, null);
		login(login);
		return login;
	}

	/** Logs PHONE in through this login screen with the code the SMS stand-in sent. */
	protected void login(LoginActivity login) {
		typeAndTap(login, R.id.tel_edt, PHONE, R.id.check_btn);
		await(() -> server.data().getJSONObject("sms").containsKey(PHONE));
		typeAndTap(login, R.id.check_edt, server.data().getJSONObject("sms").getString(PHONE), R.id.login_now);
		await(() -> prefs().getBoolean("loginState", false));
	}

	/** An address as the shop server stand-in keeps it, for a member's "addresses". */
	protected static JSONObject address(String id, String name, String isDefault) {
		return new JSONObject().fluentPut("address_id", id).fluentPut("true_name", name).fluentPut("mob_phone", "13900000000")
				.fluentPut("area_info", "北京市朝阳区").fluentPut("address", name + "路1号").fluentPut("area_id", "101")
				.fluentPut("city_id", "1").fluentPut("is_default", isDefault);
	}

	protected void typeAndTap(Activity activity, int field, String text, int button) {
		((TextView) activity.findViewById(field)).setText(text);
		activity.findViewById(button).performClick();
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the latest dialog's message (Util's dialogs and the app's own); null before any dialog. */
	protected String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null) {
			return null;
		}
		View view = dialog.findViewById(R.id.message);
		if (view == null) {
			view = dialog.findViewById(R.id.toast_message);
		}
		return ((TextView) view).getText().toString();
	}

	/** The goods ids the app keeps in its "cartGoodsId" file. */
	@SuppressWarnings("unchecked")
	protected List<String> cartGoodsIds() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				app().getFileStreamPath("cartGoodsId")))) {
			return (List<String>) in.readObject();
		}
	}
}
