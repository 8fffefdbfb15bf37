package okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class SegmentTest {
    private static p ring(String text) {
        p s = new p();
        s.next = s.prev = s;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, s.data, 0, bytes.length);
        s.limit = bytes.length;
        return s;
    }

    private static String str(p s) {
        return new String(s.data, s.pos, s.limit - s.pos, StandardCharsets.UTF_8);
    }

    @Test
    public void splitCopiesSmallPrefixAndSharesLargeOne() {
        p seg = ring("abcdef");
        p head = seg.split(2);
        assertEquals("ab", str(head));
        assertEquals("cdef", str(seg));
        assertSame(seg, head.next);
        assertSame(head, seg.prev);
        assertNotSame(seg.data, head.data);

        p big = ring(new String(new char[2000]).replace('\0', 'x'));
        p shared = big.split(1500);
        assertSame(big.data, shared.data);
        assertTrue(big.shared);
        assertEquals(500, big.limit - big.pos);
    }

    @Test
    public void compactMovesTailIntoPredecessorAndRecycles() {
        p head = ring("head-");
        p tail = head.push(new p());
        byte[] t = "tail".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, tail.data, 0, t.length);
        tail.limit = t.length;
        long pooled = q_2.byteCount;
        tail.compact();
        assertEquals("head-tail", str(head));
        assertSame(head, head.next);
        assertEquals(Math.min(pooled + 8192, q_2.MAX_SIZE), q_2.byteCount);
    }

    @Test
    public void writeToShiftsSinkWhenTheEndIsFull() {
        p sink = new p();
        sink.next = sink.prev = sink;
        sink.pos = 512;
        sink.limit = 8000;
        sink.data[512] = 42;
        p source = ring(new String(new char[600]).replace('\0', 'y'));
        source.writeTo(sink, 500);
        assertEquals(0, sink.pos);
        assertEquals(7988, sink.limit);
        assertEquals(42, sink.data[0]);
        assertEquals('y', sink.data[7987]);
        assertEquals(100, source.limit - source.pos);
    }
}
