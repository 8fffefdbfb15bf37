package okio;

import java.nio.charset.StandardCharsets;

/** Moves bytes through a ring of segments (split, write-to, compact) and prints each step. */
public class SegmentExample {
    public static void main(String[] args) {
        p head = q_2.take();
        head.next = head.prev = head;
        byte[] text = "Hello, segments! Bytes move from one segment to the next.".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, head.data, 0, text.length);
        head.limit = text.length;
        print("written", head);
        head = head.split(7);
        print("split after 7 bytes", head);
        p rest = head.next;
        p tail = rest.push(q_2.take());
        rest.writeTo(tail, 10);
        print("10 bytes written to a new tail", head);
        tail.compact();
        print("tail compacted into its predecessor", head);
    }

    static void print(String step, p head) {
        StringBuilder sb = new StringBuilder(step).append(':');
        p s = head;
        do {
            sb.append(" [").append(new String(s.data, s.pos, s.limit - s.pos, StandardCharsets.UTF_8)).append(']');
            s = s.next;
        } while (s != head);
        System.out.println(sb);
    }
}
