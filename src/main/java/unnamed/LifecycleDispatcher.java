/*
 * Keeps weakly held lifecycle listeners and tells them about start, stop and destroy. The started
 * and destroyed flags record the latest state, so a listener added later is told that state at
 * once.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class LifecycleDispatcher implements LifecycleProvider {

    /**
     * Backed by a WeakHashMap, so this set does not keep listeners alive.
     */
    public final Set<LifecycleListener> observers =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());

    public boolean started;
    public boolean destroyed;

    @Override
    public void addListener(LifecycleListener listener) {
        observers.add(listener);

        // destroyed takes precedence over started, and a listener added before any start is told
        // onStop.
        if (destroyed) {
            listener.onDestroy();
        } else if (started) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        observers.remove(listener);
    }

    public void dispatchStart() {
        started = true;
        // Iterates over the result of CollectionUtil.snapshot rather than over the set itself.
        for (LifecycleListener v : CollectionUtil.snapshot(observers)) {
            v.onStart();
        }
    }

    public void dispatchStop() {
        started = false;
        for (LifecycleListener v : CollectionUtil.snapshot(observers)) {
            v.onStop();
        }
    }

    public void dispatchDestroy() {
        destroyed = true;
        for (LifecycleListener v : CollectionUtil.snapshot(observers)) {
            v.onDestroy();
        }
    }

}
