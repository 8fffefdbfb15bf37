/*
 * Holds SSL errors waiting for the user's answer, keyed by ids handed out in order from 1, and
 * lets the dialog answer them later by id. A PendingSslError pairs an error with its handler.
 * Proceed or cancel forwards to the handler and then drops the entry from the process-wide
 * singleton, so each id can be answered through the store only once.
 */
package videodownload.player.free.safe.ssl;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import java.util.HashMap;
import java.util.Map;

public class SslErrorStore {
    private static SslErrorStore instance;
    @SuppressLint("UseSparseArrays")
    private Map<Long, PendingSslError> pendingErrors = new HashMap();
    private long lastId = 0;

    /**
     * The unsynchronized check skips locking after the first call, and the second check inside the
     * lock keeps two threads from each creating an instance.
     */
    public static SslErrorStore getInstance() {
        if (instance == null) {
            synchronized (SslErrorStore.class) {
                if (instance == null) {
                    instance = new SslErrorStore();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an id that was never added or has already been removed.
     */
    public PendingSslError findError(long errorId) {
        return this.pendingErrors.containsKey(errorId)
                ? this.pendingErrors.get(errorId)
                : null;
    }

    /**
     * Keeps an error until SSLDialog answers it; the returned id goes to SSLDialog as the
     * "SafeSslErrorContext" extra.
     */
    public synchronized long addError(SslError error, SslErrorHandler handler) {
        PendingSslError pending = new PendingSslError();
        pending.errorId = ++this.lastId;
        pending.error = error;
        pending.handler = handler;
        this.pendingErrors.put(pending.errorId, pending);
        return pending.errorId;
    }

    public void removeError(long errorId) {
        if (this.pendingErrors.containsKey(errorId)) {
            this.pendingErrors.remove(errorId);
        }
    }

    public static class PendingSslError {
        private long errorId;
        private SslError error;
        private SslErrorHandler handler;

        public SslError getError() {
            return this.error;
        }

        public void proceed() {
            this.handler.proceed();
            SslErrorStore.getInstance().removeError(this.errorId);
        }

        public void cancel() {
            this.handler.cancel();
            SslErrorStore.getInstance().removeError(this.errorId);
        }
    }
}
