/*
 * A generic callback for an id obtained asynchronously, delivering either the value or the
 * failure.
 */
package com.elvivia.tva.callbacks;

public interface IdCallback<T> {
    void onGaidReceived(T id);

    void onGaidError(Throwable t);
}
