/*
 * Walks a listener list in order with its own iterator, which lets an action remove the current
 * entry safely mid-walk.
 */
package videodownload.player.free.receiver;

import java.util.Iterator;
import java.util.List;

/**
 * Hands an action to each listener of a list in order; what is the listener's position.
 */
public class ObserverDispatcher {

    public static <T> boolean dispatch(List<T> listeners, ListenerAction<T> action) {
        Iterator<T> iterator = listeners.iterator();
        for (int what = 0; iterator.hasNext(); what++) {
            // Stops at the first action that returns true, so later listeners are not called; with
            // an empty list the result is false.
            if (action.handle(what, iterator.next(), iterator)) return true;
        }
        return false;
    }
}
