/*
 * Lists the application-level and activity-level events that listeners receive. The activity
 * callbacks take the BaseActivity as their first argument, followed by the arguments of the
 * matching Android callback.
 */
package com.selnenia.core.common_resources.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.selnenia.core.common_resources.BaseActivity;
import com.selnenia.core.common_resources.BaseApplication;

/**
 * The application and activity events BaseApplication dispatches to its registered listeners.
 */
public interface ApplicationLifeCycleListener
{
	void onApplicationCreated(BaseApplication application);

	void onAttachBaseContext(BaseApplication application);

	void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data);

	void onDestroy(BaseActivity activity);

	void onNewIntent(BaseActivity activity, Intent intent);

	void onPause(BaseActivity activity);

	void onRequestPermissionsResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults);

	void onRestoreInstanceState(BaseActivity activity, Bundle savedInstanceState);

	void onResume(BaseActivity activity);

	void onSaveInstanceState(BaseActivity activity, Bundle outState, PersistableBundle outPersistentState);

	/**
	 * This callback also carries the launching intent and a screen name. The listener-package
	 * subinterface splits it into onActivityCreated followed by onScreenLoaded.
	 */
	void onCreate(BaseActivity activity, Bundle savedInstanceState, Intent intent, String screenName);
}
