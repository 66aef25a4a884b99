/*
 * Application subclass that stores itself in a static field during onCreate, so other code can
 * reach the application context through getInstance, and keeps a list of the activities passed to
 * addActivity.
 */
package com.pelrevio.data;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局应用: 保存打开过的 activity
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
