/*
 * Every lifecycle override first calls the Fragment super method and only then publishes an event,
 * so a listener sees the fragment after the framework has finished that step. An event is a lambda
 * that calls the matching notify method on the listener l it is given, passing this fragment and
 * the callback's arguments. publish drops the event when BaseApplication has no instance.
 */
package com.selnenia.core.common_resources;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: declares the action-bar settings a screen asks for and publishes
 * its lifecycle to BaseApplication's FragmentLifeCyclePublisher.
 */
public abstract class ActionBarOptions extends Fragment
{
	/**
	 * These three abstract methods let each screen state its action-bar needs. Each receives an
	 * ActionBarOptions, and this class never calls them itself.
	 */
	public abstract boolean enableActionBarHome(ActionBarOptions actionBarOptions);

	public abstract String setActionBarTitle(ActionBarOptions actionBarOptions);

	public abstract boolean showActionBar(ActionBarOptions actionBarOptions);

	/**
	 * Called by BaseActivity when this fragment becomes the top of the back stack again.
	 */
	public void onFragmentBackToTop()
	{
	}

	private void publish(FragmentLifeCyclePublisher.Event event)
	{
		if (BaseApplication.getInstance() != null)
			BaseApplication.getInstance().getFragmentLifeCyclePublisher().publish(event);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// getActivity is read after super.onAttach, once the fragment is attached to its host.
		publish(l -> l.notifyOnFragmentAttach(this, getActivity()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		publish(l -> l.notifyOnFragmentCreate(this, savedInstanceState));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Fragment's onCreateView is not overridden, so its event is raised here, always just
		// before the view-created event. It uses getLayoutInflater as the inflater and the view's
		// current parent, which may be null, as the container.
		publish(l -> l.notifyOnFragmentCreateView(this, getLayoutInflater(), (android.view.ViewGroup) view.getParent(), savedInstanceState));
		publish(l -> l.notifyOnFragmentViewCreated(this, view, savedInstanceState));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		publish(l -> l.notifyOnFragmentActivityCreated(this, savedInstanceState));
	}

	@Override
	public void onStart()
	{
		super.onStart();
		publish(l -> l.notifyOnFragmentStart(this));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		publish(l -> l.notifyOnFragmentResume(this));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		publish(l -> l.notifyOnFragmentPause(this));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		publish(l -> l.notifyOnFragmentStop(this));
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		publish(l -> l.notifyOnFragmentDestroyView(this));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		publish(l -> l.notifyOnFragmentDestroy(this));
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// The last event published; after it the fragment is no longer attached.
		publish(l -> l.notifyOnFragmentDetach(this));
	}
}
