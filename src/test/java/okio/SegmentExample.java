package okio;

import java.nio.charset.StandardCharsets;

/** Moves bytes through a ring of segments (split, write-to, compact) and prints each step. */
public class SegmentExample {
    public static void main(String[] args) {
        p head = q_2.take();
        head.f = head.g = head;
        byte[] text = "Hello, segments! Bytes move from one segment to the next.".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, head.a, 0, text.length);
        head.c = text.length;
        print("written", head);
        head = head.a(7);
        print("split after 7 bytes", head);
        p rest = head.f;
        p tail = rest.a(q_2.take());
        rest.a(tail, 10);
        print("10 bytes written to a new tail", head);
        tail.b();
        print("tail compacted into its predecessor", head);
    }

    static void print(String step, p head) {
        StringBuilder sb = new StringBuilder(step).append(':');
        p s = head;
        do {
            sb.append(" [").append(new String(s.a, s.b, s.c - s.b, StandardCharsets.UTF_8)).append(']');
            s = s.f;
        } while (s != head);
        System.out.println(sb);
    }
}
