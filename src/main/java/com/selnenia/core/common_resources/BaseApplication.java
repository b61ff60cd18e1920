/*
 * Application base class that keeps a process-wide instance and a list of lifecycle listeners, and
 * relays application and activity events to them. The constructor stores the instance, so
 * getInstance works once the framework has built the application. Each relay method loops over the
 * listeners in registration order, and an exception from one listener is logged so the rest still
 * run. Fragment events go through a separate FragmentLifeCyclePublisher that this class owns.
 */
package com.selnenia.core.common_resources;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.multidex.MultiDex;

import com.selnenia.core.common_resources.FragmentLifeCycleListener;
import com.selnenia.core.common_resources.FragmentLifeCyclePublisher;

import java.util.ArrayList;

public abstract class BaseApplication extends Application
{
	/**
	 * Listeners in registration order; duplicates are allowed, so a listener registered twice is
	 * called twice for each event.
	 */
	private ArrayList<com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener> lstListeners = new ArrayList<>();
	private FragmentLifeCyclePublisher fragmentLifeCyclePublisher = new FragmentLifeCyclePublisher();
	private static BaseApplication instance;

	public BaseApplication()
	{
		// Set in the constructor, which runs before attachBaseContext and onCreate, so later code
		// in the process can reach the application.
		instance = this;
	}

	public static BaseApplication getInstance()
	{
		return instance;
	}

	private void onApplicationCreated(BaseApplication baseApplication)
	{
		// A listener that throws is logged and skipped, and the loop goes on to the next one.
		for (com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener : lstListeners)
		{
			try
			{
				listener.onApplicationCreated(baseApplication);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void onAttachBaseContext(BaseApplication baseApplication)
	{
		for (com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener : lstListeners)
		{
			try
			{
				listener.onAttachBaseContext(baseApplication);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	protected abstract void onPreCreate();

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		// MultiDex is installed before listeners are told, so classes from secondary dex files can
		// load in their callbacks.
		MultiDex.install(this);
		
		onAttachBaseContext(this);
	}

	public FragmentLifeCyclePublisher getFragmentLifeCyclePublisher()
	{
		return fragmentLifeCyclePublisher;
	}

	public void onActivityResult(BaseActivity baseActivity, int requestCode, int resultCode, Intent data)
	{
		for (com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener : lstListeners)
		{
			try
			{
				listener.onActivityResult(baseActivity, requestCode, resultCode, data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate()
	{
		// onPreCreate runs before super.onCreate and before the created event is relayed, so
		// listeners a subclass registers there receive that event.
		onPreCreate();
		super.onCreate();
		onApplicationCreated(this);
	}

	public void onDestroy(BaseActivity baseActivity)
	{

		for (com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener : lstListeners)
		{
			try
			{
				listener.onDestroy(baseActivity);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onNewIntent(BaseActivity baseActivity, Intent intent)
	{
		for (com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener : lstListeners)
		{
			try
			{
				listener.onNewIntent(baseActivity, intent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onPause(BaseActivity baseActivity)
	{

		for (com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener : lstListeners)
		{
			try
			{
				listener.onPause(baseActivity);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onRequestPermissionsResult(BaseActivity baseActivity, int requestCode, String[] permissions,
			int[] grantResults)
	{
		for (com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener : lstListeners)
		{
			try
			{
				listener.onRequestPermissionsResult(baseActivity, requestCode, permissions, grantResults);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onRestoreInstanceState(BaseActivity baseActivity, Bundle savedInstanceState)
	{
		for (com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener : lstListeners)
		{
			try
			{
				listener.onRestoreInstanceState(baseActivity, savedInstanceState);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onResume(BaseActivity baseActivity)
	{
		for (com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener : lstListeners)
		{
			try
			{
				listener.onResume(baseActivity);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * outPersistentState may be null, and BaseActivity's save handler passes null.
	 */
	public void onSaveInstanceState(BaseActivity baseActivity, Bundle outState, PersistableBundle outPersistentState)
	{
		for (com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener : lstListeners)
		{
			try
			{
				listener.onSaveInstanceState(baseActivity, outState, outPersistentState);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void registerForApplicationLifeCycleListener(com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener)
	{
		// The relay loops iterate this list directly, so registering or unregistering from inside
		// a relayed callback can make ArrayList throw ConcurrentModificationException.
		lstListeners.add(listener);
	}

	public void registerForFragmentLifeCycle(FragmentLifeCycleListener listener)
	{
		// Fragment listeners live in the publisher, apart from the application listener list;
		// BaseActivity's back-stack listener notifies them when an ActionBarOptions fragment
		// returns to the top.
		getFragmentLifeCyclePublisher().register(listener);
	}

	public void unregisterForApplicationLifeCycleListener(com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener)
	{
		// Removes only the first entry equal to the listener; with no match the list stays as it
		// is.
		lstListeners.remove(listener);
	}
	/**
	 * Relays activity creation with the saved state, launch intent and screen name that
	 * BaseActivity.onCreate supplies.
	 */
	public void onCreate(BaseActivity baseActivity, Bundle savedInstanceState, Intent intent, String screenName)
	{
		for (com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener listener : lstListeners)
		{
			try
			{
				listener.onCreate(baseActivity, savedInstanceState, intent, screenName);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
