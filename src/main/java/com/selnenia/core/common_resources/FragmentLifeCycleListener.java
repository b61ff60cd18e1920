/*
 * Declares the callbacks a listener gets for each lifecycle step of an ActionBarOptions fragment,
 * from attach to detach. Every callback receives the fragment first, so one listener can follow
 * many fragments. FragmentLifeCyclePublisher sends these events to each listener it has
 * registered.
 */
package com.selnenia.core.common_resources;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Receives the lifecycle events of every ActionBarOptions fragment through FragmentLifeCyclePublisher.
 */
public interface FragmentLifeCycleListener
{
	void notifyOnFragmentAttach(ActionBarOptions actionBarOptions, Activity activity);

	void notifyOnFragmentCreate(ActionBarOptions actionBarOptions, Bundle savedInstanceState);

	void notifyOnFragmentCreateView(ActionBarOptions actionBarOptions, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	void notifyOnFragmentViewCreated(ActionBarOptions actionBarOptions, View view, Bundle savedInstanceState);

	void notifyOnFragmentDestroyView(ActionBarOptions actionBarOptions);

	void notifyOnFragmentActivityCreated(ActionBarOptions actionBarOptions, Bundle savedInstanceState);

	void notifyOnFragmentStart(ActionBarOptions actionBarOptions);

	void notifyOnFragmentResume(ActionBarOptions actionBarOptions);

	void notifyOnFragmentPause(ActionBarOptions actionBarOptions);

	void notifyOnFragmentStop(ActionBarOptions actionBarOptions);

	void notifyOnFragmentDestroy(ActionBarOptions actionBarOptions);

	void notifyOnFragmentDetach(ActionBarOptions actionBarOptions);

	/**
	 * FragmentLifeCyclePublisher.onFragmentBackToTop publishes this event to every registered
	 * listener.
	 */
	void notifyOnFragmentBackToStack(ActionBarOptions actionBarOptions);
}
