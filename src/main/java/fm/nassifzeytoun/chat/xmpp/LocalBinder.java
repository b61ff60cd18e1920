package fm.nassifzeytoun.chat.xmpp;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that hands a bound client the service object itself.
 */
public class LocalBinder<S> extends Binder {

    private final WeakReference<S> service;

    public LocalBinder(S service) {
        this.service = new WeakReference<>(service);
    }

    public S getService() {
        return service.get();
    }
}
