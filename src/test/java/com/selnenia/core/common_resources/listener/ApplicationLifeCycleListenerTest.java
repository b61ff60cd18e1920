/*
 * An anonymous listener appends one string per callback to calls. The test drives it through the
 * lifecycle interface's onCreate, onNewIntent and onPause and compares the recorded order, which
 * checks how those methods are routed to the callbacks.
 */
package com.selnenia.core.common_resources.listener;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.selnenia.core.common_resources.BaseActivity;
import com.selnenia.core.common_resources.BaseApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** What BaseApplication dispatches reaches a listener.* implementation such as PushManager. */
public class ApplicationLifeCycleListenerTest {

    /**
     * A fresh list per test instance, so recordings start empty.
     */
    private final List<String> calls = new ArrayList<>();

    private final ApplicationLifeCycleListener listener = new ApplicationLifeCycleListener() {
        public void onApplicationTerminated(BaseApplication a) { calls.add("terminated"); }
        public void onActivityStarted(BaseActivity a) { calls.add("started"); }
        public void onActivityResumed(BaseActivity a, Intent i) { calls.add("resumed " + i.getAction()); }
        public void onActivityCreated(BaseActivity a) { calls.add("created"); }
        public void onActivityStateSaved(BaseActivity a, Bundle b, PersistableBundle p) { calls.add("saved"); }
        public void onActivityRestored(BaseActivity a, Bundle b) { calls.add("restored"); }
        public void onActivityStopped(BaseActivity a) { calls.add("stopped"); }
        public void onScreenLoaded(BaseActivity a, Bundle b, Intent i, String s) { calls.add("loaded " + s); }
        public void onApplicationCreated(BaseApplication a) { calls.add("app"); }
        public void onActivityResult(BaseActivity a, int r, int c, Intent d) { calls.add("result"); }
        public void onRequestPermissionsResult(BaseActivity a, int r, String[] p, int[] g) { calls.add("permissions"); }
    };

    @Test
    public void activityEventsMapOntoTheListenerCallbacks() {
        // This assignment compiles only because the listener type extends the lifecycle one; the
        // calls below go through the lifecycle type.
        com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener dispatched = listener;
        // A null activity and null bundles are enough here, since the record keeps only the screen
        // name and the intent's action.
        dispatched.onCreate(null, null, null, "2");
        dispatched.onNewIntent(null, new Intent("PUSH"));
        dispatched.onPause(null);
        // One onCreate yields two entries: created, then loaded with its screen name.
        assertEquals("[created, loaded 2, resumed PUSH, stopped]", calls.toString());
    }
}
