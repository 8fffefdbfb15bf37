/*
 * Unit tests for BufferSegment's split, compact and writeTo. Each test works on segments built by
 * hand as single-segment rings, with the bytes copied into data and limit set to their length.
 */
package okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class SegmentTest {
    private static BufferSegment ring(String text) {
        BufferSegment s = new BufferSegment();
        s.next = s.prev = s;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, s.data, 0, bytes.length);
        s.limit = bytes.length;
        return s;
    }

    private static String str(BufferSegment s) {
        return new String(s.data, s.pos, s.limit - s.pos, StandardCharsets.UTF_8);
    }

    @Test
    public void splitCopiesSmallPrefixAndSharesLargeOne() {
        BufferSegment seg = ring("abcdef");
        BufferSegment head = seg.split(2);
        assertEquals("ab", str(head));
        assertEquals("cdef", str(seg));
        assertSame(seg, head.next);
        assertSame(head, seg.prev);
        // The 2-byte prefix gets its own array. The 1500-byte split below shares the big array
        // instead and marks the remaining segment as shared.
        assertNotSame(seg.data, head.data);

        BufferSegment big = ring(new String(new char[2000]).replace('\0', 'x'));
        BufferSegment shared = big.split(1500);
        assertSame(big.data, shared.data);
        assertTrue(big.shared);
        assertEquals(500, big.limit - big.pos);
    }

    @Test
    public void compactMovesTailIntoPredecessorAndRecycles() {
        BufferSegment head = ring("head-");
        BufferSegment tail = head.push(new BufferSegment());
        byte[] t = "tail".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, tail.data, 0, t.length);
        tail.limit = t.length;
        long pooled = BufferSegmentPool.byteCount;
        tail.compact();
        assertEquals("head-tail", str(head));
        assertSame(head, head.next);
        // Compacting unlinks the tail and returns it to the pool. The pool's byte count grows by
        // 8192 unless MAX_SIZE caps it.
        assertEquals(Math.min(pooled + 8192, BufferSegmentPool.MAX_SIZE), BufferSegmentPool.byteCount);
    }

    @Test
    public void writeToShiftsSinkWhenTheEndIsFull() {
        BufferSegment sink = new BufferSegment();
        sink.next = sink.prev = sink;
        sink.pos = 512;
        sink.limit = 8000;
        sink.data[512] = 42;
        BufferSegment source = ring(new String(new char[600]).replace('\0', 'y'));
        // Worked numbers: the sink holds 7488 readable bytes, from 512 up to 8000. Adding 500
        // bytes at 8000 does not fit, so the readable bytes first shift down to 0. That gives
        // limit 7488 + 500 = 7988, with the byte from 512 now at 0 and 100 bytes left in the
        // source.
        source.writeTo(sink, 500);
        assertEquals(0, sink.pos);
        assertEquals(7988, sink.limit);
        assertEquals(42, sink.data[0]);
        assertEquals('y', sink.data[7987]);
        assertEquals(100, source.limit - source.pos);
    }
}
