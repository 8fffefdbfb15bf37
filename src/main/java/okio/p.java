package okio;

import javax.annotation.Nullable;

/**
 * A segment of a buffer.
 ****/
final class p {
    final byte[] a;

    /**
     * The next byte of application data byte to read in this segment.
     * 读指针
     */
    int b;

    /**
     * The first byte of available data ready to be written to.
     * 写指针
     */
    int c;

    /**
     * True if other segments or byte strings use the same byte array.
     */
    boolean d;

    /**
     * True if this segment owns the byte array and can append to it, extending {@code c}.
     */
    boolean e;

    /**
     * Next segment in a linked or circularly-linked list.
     */
    p f;

    /**
     * Previous segment in a circularly-linked list.
     */
    p g;

    p() {
        this.a = new byte[8192];
        this.e = true;
        this.d = false;
    }

    //共享
    p(p shareFrom) {
        this(shareFrom.a, shareFrom.b, shareFrom.c);
        // Once shared, the source's bytes before b are no longer reclaimed by compaction or
        // shifting.
        shareFrom.d = true;
    }

    //非归属复制：自己就是：共享模式
    p(byte[] a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
        // A non-owner can never be a sink or a compaction target.
        this.e = false;
        //自己的数据是可以分享的
        this.d = true;
    }

    /**
     * Removes this segment of a circularly-linked list and returns its successor.
     * Returns null if the list is now empty.
     * 删除当前节点方式：就是把自己脱离出去即可
     */
    @Nullable
    public p a() {
        // The successor is chosen before unlinking; a segment whose f is itself is the only node,
        // so null is returned.
        p result = f != this ? f : null;
        g.f = f;
        f.g = g;
        f = null;
        g = null;
        return result;
    }

    /**
     * Appends {@code segment} after this segment in the circularly-linked list.
     * Returns the pushed segment.
     *
     * 往（你）自己后添加一个节点
     */
    public p a(p segment) {
        //1.写 segment 的 g
        segment.g = this;
        //2.从自己的 f 读
        segment.f = f;

        //3.写回到: f 的 g
        f.g = segment;

        //4.写回到：自己的 f
        f = segment;
        return segment;
    }

    /**
     * Splits this head of a circularly-linked list into two segments. The first segment contains the
     * data in {@code [b..b+byteCount)}. The second segment contains the data in {@code
     * [b+byteCount..c)}. This can be useful when moving partial segments from one buffer to
     * another.
     *
     * <p>Returns the new head of the circularly-linked list.
     */
    public p a(int byteCount) {
        // byteCount must be in 1..c-b; zero, negative or more than the readable bytes is rejected
        // before anything is changed.
        if (byteCount <= 0 || byteCount > c - b) throw new IllegalArgumentException();

        // Prefixes of 1024 bytes or more share this array without copying, which marks this
        // segment shared. Smaller ones are copied into a fresh array at offset 0.
        p prefix;

        //创建一个与自己一样的piece
        if (byteCount >= 1024) {
            //走共享的意思：自己的数据跟其他分享
            prefix = new p(this);
        } else {
            //不走共享的意思：自己拷贝数据给其他
            prefix = q_2.take();
            System.arraycopy(a, b, prefix.a, 0, byteCount);
        }

        // 修改[b..b+byteCount) 为新开辟prefix
        prefix.c = prefix.b + byteCount;

        //修改原始读位置
        b += byteCount;
        //把prefix插入到自己前面
        g.a(prefix);
        // The prefix is linked in before this segment, so it becomes the new head and this segment
        // keeps only [b+byteCount..c).
        return prefix;
    }

    /**
     * Call this when the tail and its predecessor may both be less than half full. This will copy
     * data so that segments can be recycled.
     *
     * compact -> 当前一个segment与自己都是未满<8K时，该怎么做呢？-》将自己数据复制到前一个，重复利用以前的segment，减少内存使用量
     */
    public void b() {
        //链表里只有自己一个节点
        if (g == this) throw new IllegalStateException();
        //需要保证前一个节点一定要有其所有权
        if (!g.e) return; // Cannot compact: prev isn't writable.

        //真实长度（自己所占用）
        int byteCount = c - b;
        //prev 的可利用空间
        int availableByteCount = 8192 - g.c + (g.d ? 0 : g.b);
        //装不下就返回
        if (byteCount > availableByteCount) return;

        //往前一个节点写入自己的数据
        a(g, byteCount);
        // Unlinking happens only after the bytes have moved into the predecessor, and it must come
        // before recycling.
        a();
        //回收对象
        q_2.recycle(this);
    }

    /**
     * Moves {@code byteCount} bytes from this segment to {@code sink}.
     * 从自己这里转换到：目标者上
     */
    public void a(p sink, int byteCount) {
        if (!sink.e) throw new IllegalArgumentException();

        //sink这里会不够用
        if (sink.c + byteCount > 8192) {
            //它是分享的【shared】，不可写
            // We can't fit byteCount bytes at the sink's current position. Shift sink first.
            if (sink.d) throw new IllegalArgumentException();
            //我写不下
            if (sink.c + byteCount - sink.b > 8192) throw new IllegalArgumentException();

            //把sink的数据移到开头
            System.arraycopy(sink.a, sink.b, sink.a, 0, sink.c - sink.b);
            // 举例：源sink.c = 1K， sink.b = 0.5K，计算后：sink.c=0.5K, sink.b=0
            sink.c -= sink.b;
            // Only an owned, unshared sink may be shifted. Example: b=512, c=8000, byteCount=500
            // gives 8500 > 8192, so the data moves down to b=0, c=7488, then the write ends at
            // 7988.
            sink.b = 0;
        }

        //自己写到sink
        System.arraycopy(a, b, sink.a, sink.c, byteCount);
        //写
        sink.c += byteCount;
        //读
        b += byteCount;
    }
}
