/*
 * Keeps spare segments as a stack linked through their next fields, so take can reuse an 8192-byte
 * segment before allocating one. Every pooled segment counts as 8192 bytes toward MAX_SIZE, and
 * next and byteCount are only read or changed under a lock on the class.
 */
package okio;

/**
 * A collection of unused segments, kept to avoid GC churn and zero-fill.
 * Holds at most 64 KiB of segments as a singly-linked list through {@code BufferSegment.next}.
 */
final class BufferSegmentPool {
    /** The maximum number of bytes to pool. */
    static final long MAX_SIZE = 64 * 1024;

    /** Singly-linked list of segments. */
    @javax.annotation.Nullable
    static BufferSegment next;

    /** Total bytes in this pool. */
    static long byteCount;

    private BufferSegmentPool() {
    }

    static BufferSegment take() {
        synchronized (BufferSegmentPool.class) {
            if (next != null) {
                BufferSegment result = next;
                next = result.next;
                result.next = null;
                byteCount -= 8192;
                return result;
            }
        }
        return new BufferSegment(); // Pool is empty. Don't zero-fill while holding a lock.
    }

    static void recycle(BufferSegment segment) {
        // Only unlinked segments are accepted, because next is reused for the pool list; shared
        // ones are dropped, since another segment may still read their array.
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        if (segment.shared) return; // This segment cannot be recycled.
        synchronized (BufferSegmentPool.class) {
            if (byteCount + 8192 > MAX_SIZE) return; // Pool is full.
            byteCount += 8192;
            segment.next = next;
            segment.pos = segment.limit = 0;
            next = segment;
        }
    }
}
