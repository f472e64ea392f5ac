/*
 * Process-wide, lazily created singleton that collects the activities passed to addActivity. In
 * appExit it finishes each one still running, empties the stack and kills the current process.
 */
package com.elteto.llgx;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity管理：记录打开的界面，退出程序时全部关闭
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 退出应用程序：关闭所有界面并结束进程
	 */
	public void appExit(Context context) {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
		// Ends the process after the activities are finished, so nothing after this call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
