package com.selnenia.core.common_resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Hands fragment lifecycle events to the registered listeners. Listeners are held weakly, so a
 * destroyed fragment that registered itself can be collected.
 */
public class FragmentLifeCyclePublisher
{
	public interface Event
	{
		void send(FragmentLifeCycleListener listener);
	}

	private final Set<FragmentLifeCycleListener> listeners = Collections.newSetFromMap(new WeakHashMap<FragmentLifeCycleListener, Boolean>());

	public synchronized void register(FragmentLifeCycleListener listener)
	{
		listeners.add(listener);
	}

	public void publish(Event event)
	{
		ArrayList<FragmentLifeCycleListener> copy;
		synchronized (this)
		{
			copy = new ArrayList<>(listeners);
		}
		for (FragmentLifeCycleListener listener : copy)
		{
			try
			{
				event.send(listener);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onFragmentBackToTop(final ActionBarOptions fragment)
	{
		publish(listener -> listener.notifyOnFragmentBackToStack(fragment));
	}
}
