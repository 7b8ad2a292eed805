package com.syvimex.engine.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syvimex.engine.SyvimexRunConfig;
import com.syvimex.ui.origin.OriginalLoginActivity;

/**
 * Follows the app's activities: the one in front and the one before it.
 */
public class ActivityManager implements EngineModule, Application.ActivityLifecycleCallbacks {

	private Application application;
	private Activity currentActivity;
	private Activity lastActivity;

	/**
	 * A finishing activity no longer counts as the one in front.
	 */
	public Activity getCurrentActivity() {
		if (currentActivity != null && currentActivity.isFinishing()) {
			return lastActivity;
		}
		return currentActivity;
	}

	/**
	 * The activity that came to front last, even when it is finishing.
	 */
	public Activity getLastActivity() {
		return currentActivity;
	}

	/**
	 * Closes the login page; any other activity is left alone.
	 */
	public void dismissAuthPage(Activity activity) {
		if (activity instanceof OriginalLoginActivity) {
			activity.finish();
		}
	}

	@Override
	public void init(SyvimexRunConfig config) {
		application = (Application) config.getContext().getApplicationContext();
		application.registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void release() {
		application.unregisterActivityLifecycleCallbacks(this);
		currentActivity = null;
		lastActivity = null;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (activity != currentActivity) {
			lastActivity = currentActivity;
			currentActivity = activity;
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (activity == currentActivity) {
			currentActivity = lastActivity;
			lastActivity = null;
		} else if (activity == lastActivity) {
			lastActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
