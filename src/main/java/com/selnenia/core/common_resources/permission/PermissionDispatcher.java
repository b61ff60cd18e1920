/*
 * Keeps one process-wide map from request code to listener. BaseActivity passes each permission
 * result here. The listener for that code is removed before it is called, so each registration
 * fires at most once.
 */
package com.selnenia.core.common_resources.permission;

import android.util.SparseArray;

/**
 * Routes a permission result that reaches BaseActivity to the listener registered for its request
 * code. A listener is used once.
 */
public class PermissionDispatcher
{
	public interface PermissionListener
	{
		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	private static PermissionDispatcher instance;
	private final SparseArray<PermissionListener> listeners = new SparseArray<>();

	public static synchronized PermissionDispatcher getInstance()
	{
		if (instance == null)
			instance = new PermissionDispatcher();
		return instance;
	}

	/**
	 * Registering again with the same request code replaces the earlier listener.
	 */
	public synchronized void register(int requestCode, PermissionListener listener)
	{
		listeners.put(requestCode, listener);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		PermissionListener listener;
		// The get and the remove share one lock, so two results with the same code cannot both
		// reach the listener. The listener is then called outside the lock.
		synchronized (this)
		{
			listener = listeners.get(requestCode);
			listeners.remove(requestCode);
		}
		// A result with no registered listener, or one that was already delivered, is dropped
		// without notice.
		if (listener != null)
			listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
