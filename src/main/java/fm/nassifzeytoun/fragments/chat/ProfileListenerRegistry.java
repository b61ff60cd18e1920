package fm.nassifzeytoun.fragments.chat;

import java.util.ArrayList;

/**
 * Singleton class to manage a registry of {@link ProfileListener} instances.
 */
public class ProfileListenerRegistry {

    /** The singleton instance of the ProfileListenerRegistry. */
    static ProfileListenerRegistry instance;

    /** List of registered ProfileListener instances. */
    private ArrayList<ProfileListener> listeners = new ArrayList<ProfileListener>();

    /**
     * Returns the singleton instance of the ProfileListenerRegistry.
     * If no instance exists, a new one is created.
     *
     * @return The singleton instance of ProfileListenerRegistry.
     */
    public static ProfileListenerRegistry getInstance() {

        // Created lazily on the first call, with no locking.
        if(instance == null)
            instance = new ProfileListenerRegistry();

        return instance;
    }

    /**
     * Adds a ProfileListener to the registry, unless it is already registered.
     *
     * @param listener The ProfileListener to add.
     */
    public void addListener(ProfileListener listener) {

        // Duplicates are found by reference (==), so distinct but equal listeners are each added.
        // A null listener can also be added, once.
        for(ProfileListener obj: listeners) {

            if(obj == listener)
                return;
        }

        listeners.add(listener);
    }

    /**
     * Removes a ProfileListener from the registry.
     *
     * @param listener The ProfileListener to remove.
     */
    public void removeListener(ProfileListener listener) {

        // Null is ignored. remove() drops only the first element equal to the argument.
        if(listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Interface for listeners held by the registry.
     */
    public interface ProfileListener {
    }
}
