/*
 * Gathers static helpers used across screens: a network check, input checks for blank text and
 * mainland mobile numbers, two-decimal rounding, version lookup, toasts, two styles of message
 * dialog, and screen navigation. The auto-closing dialogs share one private showMsgDia, which
 * shows the dialog and then, after DIA_TIME, posts a task on the main looper that dismisses it and
 * runs an optional follow-up such as opening or finishing a screen. Navigation uses two
 * conventions: changeActivity nests the Bundle under the BUNDLE extra, while the ForResult methods
 * merge it into the Intent's own extras, so a receiver must read from the matching place.
 */
package com.elteto.llgx.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elteto.llgx.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 常用工具：网络判断、输入校验、提示框、界面跳转
 */
public class Util {

	/** 界面之间传递数据的Bundle */
	public static final String BUNDLE = "bundle";
	/** 洗衣桶商品数目改变的广播 */
	public static final String CHANGE_CART_NUM = "com.elteto.llgx.change_cart_num";
	/** 应用名，用作下载安装包的文件名 */
	public static final String APP_NAME = "llgx";
	/** 自动关闭的提示框显示的时间 */
	private static final long DIA_TIME = 1000;

	/**
	 * 判断网络是否可用
	 */
	public static boolean checkNetworkAvailable(Context context) {
		// getActiveNetworkInfo returns null when no network is active, and that counts as
		// unavailable.
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 字符串为null或只有空白
	 */
	public static boolean isNull(String str) {
		// trim strips spaces and control characters, so " " and "\t" both count as null; a
		// full-width space is kept and counts as text.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 大陆手机号码：1开头的11位数字
	 */
	public static boolean isPhone(String phone) {
		// matches needs the whole string to fit: 13711112222 passes, while the ten-digit
		// 1371111222 fails, as does any number whose second digit is 0, 1 or 2.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 保留两位小数
	 */
	public static String m2(double d) {
		// valueOf works from the double's shortest decimal text, so 2.675 rounds half up to 2.68
		// and 3 becomes 3.00; toPlainString avoids exponent notation.
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 当前版本名
	 */
	public static String getVersionName(Context context) {
		try {
			// Reads the versionName of this app's own package; flag 0 requests no extra package
			// details.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers get empty text instead of an exception.
			return "";
		}
	}

	public static void showToast(Context context, String msg) {
		// Short duration; msg is shown as given.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 提示框，点击确定关闭
	 */
	public static void showMsgConfirm(Context context, String msg) {
		// No target screen is passed, so tapping OK only closes the dialog.
		showMsgConfirmToADia(context, msg, null, null);
	}

	/**
	 * 提示框，点击确定后跳转到cls界面
	 */
	public static void showMsgConfirmToADia(final Context context, String msg, final Class<?> cls,
			final Bundle bundle) {
		// Reuses the exit_dialog layout with its cancel button hidden, leaving OK as the only
		// button.
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.exit_dialog);
		((TextView) dialog.findViewById(R.id.title)).setText(R.string.prompt);
		((TextView) dialog.findViewById(R.id.message)).setText(msg);
		dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (cls != null) {
					changeActivity(context, cls, bundle);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 自动关闭的提示框
	 */
	public static void showMsgDia(Context context, String msg) {
		// The dialog closes after DIA_TIME and nothing follows.
		showMsgDia(context, msg, null);
	}

	/**
	 * 自动关闭的提示框，关闭后跳转到cls界面
	 */
	public static void showMsgDiaToA(final Context context, String msg, final Class<?> cls,
			final Bundle bundle) {
		// The new screen opens only after the dialog has closed, one DIA_TIME later; here cls is
		// required, because it goes straight into the Intent.
		showMsgDia(context, msg, new Runnable() {
			@Override
			public void run() {
				changeActivity(context, cls, bundle);
			}
		});
	}

	/**
	 * 自动关闭的提示框，关闭后结束当前界面
	 */
	public static void showMsgDiaFinishA(final Context context, String msg) {
		showMsgDia(context, msg, new Runnable() {
			@Override
			public void run() {
				// context must be an Activity, because finishActivity casts it.
				finishActivity(context);
			}
		});
	}

	/**
	 * Shared by the three public auto-closing variants, which differ only in the follow-up passed
	 * as then.
	 */
	private static void showMsgDia(Context context, String msg, final Runnable then) {
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.custom_toast);
		((TextView) dialog.findViewById(R.id.toast_message)).setText(msg);
		dialog.show();
		// The main looper makes the dismiss and the follow-up run on the UI thread whatever thread
		// posted; with DIA_TIME at 1000 they run about one second after show.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The user may already have closed the dialog, so it is dismissed only while still
				// showing; the follow-up runs either way.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (then != null) {
					then.run();
				}
			}
		}, DIA_TIME);
	}

	/**
	 * 跳转界面，数据放在Util.BUNDLE中
	 */
	public static void changeActivity(Context context, Class<?> cls, Bundle bundle) {
		// Receivers read the data with getBundleExtra(Util.BUNDLE), not from getExtras().
		context.startActivity(intent(context, cls, bundle));
	}

	/**
	 * 跳转界面并等待返回，数据放在Intent的extras中
	 */
	public static void changeActivityForResult(Context context, Class<?> cls, Bundle bundle,
			int requestCode) {
		// context must be an Activity because of the cast below; the result returns to its
		// onActivityResult with requestCode.
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	private static Intent intent(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			// Nested as a single extra, unlike the ForResult methods, which copy the keys flat
			// into the extras.
			intent.putExtra(BUNDLE, bundle);
		}
		return intent;
	}

	/**
	 * Throws ClassCastException if context is not an Activity.
	 */
	public static void finishActivity(Context context) {
		((Activity) context).finish();
	}

	/**
	 * 结束界面并返回数据，数据放在返回Intent的extras中
	 */
	public static void finishActivityForResult(Context context, int resultCode, Bundle bundle) {
		// setResult runs before finish so the result reaches the calling screen.
		Intent data = new Intent();
		if (bundle != null) {
			data.putExtras(bundle);
		}
		((Activity) context).setResult(resultCode, data);
		((Activity) context).finish();
	}
}
