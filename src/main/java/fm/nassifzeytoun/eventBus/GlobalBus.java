package fm.nassifzeytoun.eventBus;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus screens post to and subscribe on.
 */
public class GlobalBus {
    private static EventBus sBus;

    public static synchronized EventBus getBus() {
        if (sBus == null)
            sBus = EventBus.getDefault();
        return sBus;
    }
}
