/*
 * Callback that ObserverDispatcher runs once for each listener, in list order.
 */
package videodownload.player.free.receiver;

import java.util.Iterator;

/**
 * What to do with each listener. Returning true stops the dispatch; iterator.remove() drops the
 * current listener.
 */
public interface ListenerAction<T> {
    boolean handle(int what, T target, Iterator<T> iterator);
}
