/*
 * Runnable walk-through of a segment ring, printing the readable bytes of every segment after each
 * step. It builds a one-segment ring and splits it, then pushes a pooled segment after the rest.
 * It moves ten bytes into that new tail and finally compacts the tail back into its predecessor.
 */
package okio;

import java.nio.charset.StandardCharsets;

/** Moves bytes through a ring of segments (split, write-to, compact) and prints each step. */
public class SegmentExample {
    public static void main(String[] args) {
        BufferSegment head = BufferSegmentPool.take();
        // A lone segment must point to itself both ways before split or push can link other
        // segments into the ring.
        head.next = head.prev = head;
        byte[] text = "Hello, segments! Bytes move from one segment to the next.".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, head.data, 0, text.length);
        head.limit = text.length;
        print("written", head);
        // split returns the new head holding the first 7 bytes; the old segment keeps the rest and
        // follows it in the ring.
        head = head.split(7);
        print("split after 7 bytes", head);
        BufferSegment rest = head.next;
        BufferSegment tail = rest.push(BufferSegmentPool.take());
        rest.writeTo(tail, 10);
        print("10 bytes written to a new tail", head);
        tail.compact();
        print("tail compacted into its predecessor", head);
    }

    static void print(String step, BufferSegment head) {
        StringBuilder sb = new StringBuilder(step).append(':');
        BufferSegment s = head;
        do {
            sb.append(" [").append(new String(s.data, s.pos, s.limit - s.pos, StandardCharsets.UTF_8)).append(']');
            s = s.next;
        } while (s != head);
        System.out.println(sb);
    }
}
