package fm.nassifzeytoun.notification.cache;

import android.app.Application;

import java.util.ArrayList;

/**
 * Manages the cached list of shown notification ids
 */
public class NotificationCacheManager {

	// *************
	// * Variables *
	// *************

	private Application application; // Application Context
	private static NotificationCacheManager instance = null;
	private NotificationCache notificationCacheObject = new NotificationCache();

	// ****************
	// * Constructors *
	// ****************

	private NotificationCacheManager(Application application) {
		this.application = application;
		// Fills the list from the cache before any add or remove can run.
		notificationCacheObject.load(application);
	}

	// ***********
	// * Getters *
	// ***********

	/**
	 * Returns the shared instance of the cache, creating it on first use
	 * 
	 * @param application
	 *            The application context
	 */
	public static NotificationCacheManager getInstance(Application application) {
		// Only the first call's application is kept. Arguments passed on later calls are ignored.
		if (instance == null) {
			instance = new NotificationCacheManager(application);
		}

		return instance;
	}

	// **************
	// * Operations *
	// **************

	/**
	 * Adds a notification to the cache object
	 * 
	 * @param notificationId
	 *            The notification id
	 */
	public void addNotification(int notificationId) {
		notificationCacheObject.addNotification(notificationId);

	}

	// *************
	// * Utilities *
	// *************

	/**
	 * Removes All Notifications
	 */
	public void dismissAllNotifications() {
		// The application is needed to reach the system notification service.
		notificationCacheObject.dismissAllNotifications(application);
	}

	public ArrayList<Integer> getAll() {
		// Returns the cache's own list, not a copy.
		return notificationCacheObject.getAll();
	}

	/**
	 * Removes a notification from the cache object
	 * 
	 * @param id
	 *            The notification id
	 */
	public void removeNotification(int id) {
		notificationCacheObject.removeNotification(id);
	}

}
