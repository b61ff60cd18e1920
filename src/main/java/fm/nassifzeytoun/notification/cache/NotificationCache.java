package fm.nassifzeytoun.notification.cache;

import android.app.Application;
import android.app.NotificationManager;

import persistence.cache.base.PersistentObject;

import java.util.ArrayList;

/**
 * A cache object that contains the list of shown notification ids
 */
public class NotificationCache extends PersistentObject {

	// *************
	// * Variables *
	// *************

	private ArrayList<Integer> lstNotifications = new ArrayList<Integer>();

	// **************
	// * Operations *
	// **************

	/**
	 * Adds a notification to the cache object
	 * 
	 * @param notificationId
	 *            The notification id to be cached
	 */
	public void addNotification(int notificationId) {

		// Validation
		if (lstNotifications.contains(notificationId)) {
			// Duplicate ids are ignored and trigger no change notification.
			return;
		}

		lstNotifications.add(notificationId);

		notifyOnChange();

	}

	/**
	 * Clears All Notifications
	 */
	public void dismissAllNotifications(Application application) {

		// Each cached id is cancelled before the list is dropped.
		for (int notificationId : lstNotifications) {

			NotificationManager notificationManager = (NotificationManager) application
					.getSystemService(application.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);

		}

		// A new list is used rather than clear(), so a list returned earlier by getAll still holds
		// the old ids.
		lstNotifications = new ArrayList<Integer>();

		notifyOnChange();

	}

	/**
	 * Gets all cached notification ids as an ArrayList
	 * 
	 * @return The arraylist containing the notification ids
	 */
	public ArrayList<Integer> getAll() {
		return lstNotifications;
	}

	/**
	 * Removes a notification from the cache object
	 * 
	 * @param id
	 *            The notification id
	 */
	public void removeNotification(Integer id) {

		// The id is an Integer so that remove(Object) removes by value. An int would select
		// remove(int index) instead. An absent id leaves the list unchanged but still notifies.
		lstNotifications.remove(id);

		notifyOnChange();

	}

}
