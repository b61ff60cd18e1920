/*
 * Base activity that passes each lifecycle callback to the BaseApplication singleton, which relays
 * it to registered listeners. Create, destroy, restore, save and permission results are passed on
 * after super; activity results, new intents, pause and resume are passed on before super. On
 * resume it also adds a back-stack listener, once, which finds the top fragment and, if it
 * implements ActionBarOptions, informs both the fragment publisher and the fragment. Static
 * helpers find the top fragment of a manager and, through reflection, the activity that is
 * currently not paused.
 */
package com.selnenia.core.common_resources;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.selnenia.core.common_resources.permission.PermissionDispatcher;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity
{
	public abstract boolean isLoginRequired();

	/**
	 * The screen name is handed to application listeners during onCreate.
	 */
	public abstract String getScreenName();

	/**
	 * Keeps later resumes from adding a second back-stack listener.
	 */
	private boolean backStackListenerRegistered;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("BaseActivity", getClass().getName() + " onActivityResult");
		BaseApplication baseApplication = BaseApplication.getInstance();
		baseApplication.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		BaseApplication baseApplication = BaseApplication.getInstance();
		String screenName = getScreenName();
		// Listeners receive the launch intent and this subclass's screen name along with the saved
		// state, which is null on a first launch.
		baseApplication.onCreate(this, savedInstanceState, intent,screenName);
	}

	private void registerBackStackListener()
	{
		if(backStackListenerRegistered || this.getSupportFragmentManager() == null)
			return;
		backStackListenerRegistered = true;
		this.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged()
			{
				if(BaseActivity.this.getSupportFragmentManager() == null)
					return;
				// The top fragment is looked up again on each back-stack change, so it reflects
				// the stack after the push or pop.
				Fragment topFragment = BaseActivity.getTopFragment(BaseActivity.this.getSupportFragmentManager());
				if (topFragment != null)
					if (topFragment instanceof ActionBarOptions)
					{
						BaseApplication.getInstance().getFragmentLifeCyclePublisher()
								.onFragmentBackToTop((ActionBarOptions) topFragment);

						if (topFragment instanceof ActionBarOptions)
							((ActionBarOptions) topFragment).onFragmentBackToTop();
					}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		BaseApplication baseApplication = BaseApplication.getInstance();
		baseApplication.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Log.d("BaseActivity", getClass().getName() + " onNewIntent");
		BaseApplication baseApplication = BaseApplication.getInstance();
		baseApplication.onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause()
	{
		Log.d("BaseActivity", getClass().getName() + " OnPause");
		BaseApplication baseApplication = BaseApplication.getInstance();
		baseApplication.onPause(this);
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		BaseApplication baseApplication = BaseApplication.getInstance();
		baseApplication.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		// Permission results go to the application listeners first, then to the
		// PermissionDispatcher singleton.
		PermissionDispatcher.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		BaseApplication baseApplication = BaseApplication.getInstance();
		baseApplication.onRestoreInstanceState(this, savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		Log.d("BaseActivity", getClass().getName() + " OnResume");
		BaseApplication baseApplication = BaseApplication.getInstance();
		baseApplication.onResume(this);
		
		// Runs on every resume, but the back-stack listener is only added once.
		registerBackStackListener();
		super.onResume();
	}

	/**
	 * The framework saves an ordinary activity's state through this overload, so listeners get no
	 * persistent bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		BaseApplication baseApplication = BaseApplication.getInstance();
		baseApplication.onSaveInstanceState(this, outState, null);
	}

	public static Fragment getTopFragment(FragmentManager fragmentManager)
	{
		// With a back stack, the newest entry's name is used as a fragment tag, so only fragments
		// added with their tag as the back-stack name are found this way. Without a back stack,
		// the first non-null fragment that is not hidden is returned, or null if there is none.
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		if (backStackEntryCount > 0)
		{
			// The most recently added back stack entry is the top fragment
			FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
			String fragTag = backStackEntry.getName();
			return fragmentManager.findFragmentByTag(fragTag);
		}
		else
		{
			List<Fragment> lstFragments = fragmentManager.getFragments();
			if (lstFragments != null && lstFragments.size() > 0)
				for (Fragment fragment : lstFragments)
				{
					if (fragment != null && !fragment.isHidden())
					{
						return fragment;
					}
				}
		}
		return null;

	}

	public static BaseActivity getCurrentActivity() {
		try {
			// Reads the framework's ActivityThread activity records by reflection and returns the
			// activity of the first record, in map order, whose paused flag is false. Reflection
			// failures are logged and give null, and so does finding no unpaused record.
			Class activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
			Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);

			ArrayMap activities = (ArrayMap) activitiesField.get(activityThread);

			for (Object activityRecord : activities.values()) {
				Class activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if (!pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					return (BaseActivity)activityField.get(activityRecord);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return null;
	}
}
