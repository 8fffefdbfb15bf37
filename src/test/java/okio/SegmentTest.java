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
        s.f = s.g = s;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, s.a, 0, bytes.length);
        s.c = bytes.length;
        return s;
    }

    private static String str(p s) {
        return new String(s.a, s.b, s.c - s.b, StandardCharsets.UTF_8);
    }

    @Test
    public void splitCopiesSmallPrefixAndSharesLargeOne() {
        p seg = ring("abcdef");
        p head = seg.a(2);
        assertEquals("ab", str(head));
        assertEquals("cdef", str(seg));
        assertSame(seg, head.f);
        assertSame(head, seg.g);
        assertNotSame(seg.a, head.a);

        p big = ring(new String(new char[2000]).replace('\0', 'x'));
        p shared = big.a(1500);
        assertSame(big.a, shared.a);
        assertTrue(big.d);
        assertEquals(500, big.c - big.b);
    }

    @Test
    public void compactMovesTailIntoPredecessorAndRecycles() {
        p head = ring("head-");
        p tail = head.a(new p());
        byte[] t = "tail".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, tail.a, 0, t.length);
        tail.c = t.length;
        long pooled = q_2.byteCount;
        tail.b();
        assertEquals("head-tail", str(head));
        assertSame(head, head.f);
        assertEquals(Math.min(pooled + 8192, q_2.MAX_SIZE), q_2.byteCount);
    }

    @Test
    public void writeToShiftsSinkWhenTheEndIsFull() {
        p sink = new p();
        sink.f = sink.g = sink;
        sink.b = 512;
        sink.c = 8000;
        sink.a[512] = 42;
        p source = ring(new String(new char[600]).replace('\0', 'y'));
        source.a(sink, 500);
        assertEquals(0, sink.b);
        assertEquals(7988, sink.c);
        assertEquals(42, sink.a[0]);
        assertEquals('y', sink.a[7987]);
        assertEquals(100, source.c - source.b);
    }
}
