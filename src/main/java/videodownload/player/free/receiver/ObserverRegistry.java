/*
 * Contract for a listener collection: add and remove listeners, then hand each one an action in
 * turn.
 */
package videodownload.player.free.receiver;

/**
 * A set of listeners that an event is handed to one by one.
 */
public interface ObserverRegistry<T> {
    void add(T listener);

    boolean remove(T listener);

    /** Returns true when a listener stopped the dispatch. */
    boolean dispatch(ListenerAction<T> action);
}
