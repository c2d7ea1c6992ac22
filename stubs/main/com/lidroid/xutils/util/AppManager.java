// Stand-in for util.AppManager of the app's xUtils fork: remembers the app's activities and finishes them all on exit.
package com.lidroid.xutils.util;

import java.util.Stack;

import android.app.Activity;
import android.content.Context;

public class AppManager {

	private static AppManager instance;
	private static Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** Finishes every added activity. */
	public void AppExit(Context context) {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activityStack.clear();
	}
}
