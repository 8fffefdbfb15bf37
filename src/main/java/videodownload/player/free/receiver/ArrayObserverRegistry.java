/*
 * List-backed observer registry that keeps listeners in insertion order and ignores null or
 * duplicate adds, judged by equals. Dispatch hands the live list to ObserverDispatcher.
 */
package videodownload.player.free.receiver;

import java.util.ArrayList;
import java.util.List;

public class ArrayObserverRegistry<T> implements ObserverRegistry<T> {

    private List<T> listeners = new ArrayList<T>();

    @Override
    public void add(T listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public boolean remove(T listener) {
        if (listener == null) {
            return false;
        }
        // Removes the first equal entry; because add blocks duplicates, there is at most one.
        return listeners.remove(listener);
    }

    @Override
    public boolean dispatch(ListenerAction<T> action) {
        return ObserverDispatcher.dispatch(listeners, action);
    }
}
