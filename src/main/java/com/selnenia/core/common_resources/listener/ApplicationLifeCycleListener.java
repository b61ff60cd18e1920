/*
 * Turns the base lifecycle callbacks into activity-state callbacks through default methods.
 * onCreate becomes onActivityCreated and then onScreenLoaded. onResume becomes onActivityStarted,
 * onNewIntent becomes onActivityResumed and onPause becomes onActivityStopped. The save and
 * restore events go to onActivityStateSaved and onActivityRestored. onAttachBaseContext and
 * onDestroy do nothing. Implementers must still write onApplicationCreated, onActivityResult,
 * onRequestPermissionsResult and the new callbacks.
 */
package com.selnenia.core.common_resources.listener;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.selnenia.core.common_resources.BaseActivity;
import com.selnenia.core.common_resources.BaseApplication;

/**
 * Activity-state view of the application lifecycle. It extends the lifecycle listener that
 * BaseApplication dispatches, and maps each dispatched event onto these callbacks.
 */
public interface ApplicationLifeCycleListener extends com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener
{
	void onApplicationTerminated(BaseApplication application);

	void onActivityStarted(BaseActivity activity);

	void onActivityResumed(BaseActivity activity, Intent intent);

	void onActivityCreated(BaseActivity activity);

	void onActivityStateSaved(BaseActivity activity, Bundle savedInstanceState, PersistableBundle outPersistentState);

	void onActivityRestored(BaseActivity activity, Bundle savedInstanceState);

	void onActivityStopped(BaseActivity activity);

	void onScreenLoaded(BaseActivity activity, Bundle savedInstanceState, Intent intent, String screenName);

	@Override
	default void onAttachBaseContext(BaseApplication application)
	{
	}

	/**
	 * The order is fixed: onActivityCreated always runs before onScreenLoaded, which gets the
	 * bundle, intent and screen name.
	 */
	@Override
	default void onCreate(BaseActivity activity, Bundle savedInstanceState, Intent intent, String screenName)
	{
		onActivityCreated(activity);
		onScreenLoaded(activity, savedInstanceState, intent, screenName);
	}

	/**
	 * A resume is reported as onActivityStarted. onActivityResumed is used only for new intents.
	 */
	@Override
	default void onResume(BaseActivity activity)
	{
		onActivityStarted(activity);
	}

	@Override
	default void onNewIntent(BaseActivity activity, Intent intent)
	{
		onActivityResumed(activity, intent);
	}

	@Override
	default void onPause(BaseActivity activity)
	{
		onActivityStopped(activity);
	}

	/**
	 * If an implementer overrides this, onActivityStopped is not called for it; that callback
	 * comes only from onPause.
	 */
	@Override
	default void onDestroy(BaseActivity activity)
	{
	}

	@Override
	default void onSaveInstanceState(BaseActivity activity, Bundle outState, PersistableBundle outPersistentState)
	{
		onActivityStateSaved(activity, outState, outPersistentState);
	}

	@Override
	default void onRestoreInstanceState(BaseActivity activity, Bundle savedInstanceState)
	{
		onActivityRestored(activity, savedInstanceState);
	}
}
