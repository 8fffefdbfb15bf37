/*
 * Holds up to 8192 bytes of a buffer, readable in [pos, limit), as one node of a circular
 * doubly-linked list built with push and pop. A segment either owns its array and may write past
 * limit, or shares it and must not shift or append. split cuts a prefix into a new node ahead of
 * this one, sharing the array when the prefix is large and copying it into a pooled segment when
 * it is small. compact moves a tail's bytes into its owner predecessor through writeTo when they
 * fit in the room after prev.limit, plus the room before prev.pos if prev is unshared, then
 * returns the tail to BufferSegmentPool.
 */
package okio;

import javax.annotation.Nullable;

/**
 * A segment of a buffer.
 ****/
final class BufferSegment {
    /**
     * The no-argument constructor allocates 8192 bytes; the other constructors reuse the given
     * array, so several segments can read one array.
     */
    final byte[] data;

    /**
     * The next byte of application data byte to read in this segment.
     * 读指针
     */
    int pos;

    /**
     * The first byte of available data ready to be written to.
     * 写指针
     */
    int limit;

    /**
     * True if other segments or byte strings use the same byte array.
     */
    boolean shared;

    /**
     * True if this segment owns the byte array and can append to it, extending {@code limit}.
     */
    boolean owner;

    /**
     * Next segment in a linked or circularly-linked list.
     */
    BufferSegment next;

    /**
     * Previous segment in a circularly-linked list.
     */
    BufferSegment prev;

    /**
     * A new segment owns an empty array with pos and limit at 0, ready to be written.
     */
    BufferSegment() {
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }

    //共享
    BufferSegment(BufferSegment shareFrom) {
        // The new segment sees shareFrom's bytes as they are now; later changes to shareFrom's pos
        // or limit don't move its own.
        this(shareFrom.data, shareFrom.pos, shareFrom.limit);
        // Once shared, the source's bytes before pos are no longer reclaimed by compaction or
        // shifting.
        shareFrom.shared = true;
    }

    //非归属复制：自己就是：共享模式
    BufferSegment(byte[] data, int pos, int limit) {
        this.data = data;
        // pos and limit are taken as given, so the caller must keep 0 <= pos <= limit <=
        // data.length.
        this.pos = pos;
        this.limit = limit;
        // A non-owner can never be a sink or a compaction target.
        this.owner = false;
        //自己的数据是可以分享的
        this.shared = true;
    }

    /**
     * Removes this segment of a circularly-linked list and returns its successor.
     * Returns null if the list is now empty.
     * 删除当前节点方式：就是把自己脱离出去即可
     */
    @Nullable
    public BufferSegment pop() {
        // The successor is chosen before unlinking; a segment whose next is itself is the only node,
        // so null is returned.
        BufferSegment result = next != this ? next : null;
        // The two neighbours are linked to each other, then next and prev are cleared, which
        // BufferSegmentPool.recycle requires before it will take a segment.
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
        return result;
    }

    /**
     * Appends {@code segment} after this segment in the circularly-linked list.
     * Returns the pushed segment.
     *
     * 往（你）自己后添加一个节点
     */
    public BufferSegment push(BufferSegment segment) {
        //1.写 segment 的 prev
        segment.prev = this;
        //2.从自己的 next 读
        segment.next = next;

        //3.写回到: next 的 prev
        next.prev = segment;

        //4.写回到：自己的 next
        next = segment;
        // Returning the pushed node lets callers push again after it.
        return segment;
    }

    /**
     * Splits this head of a circularly-linked list into two segments. The first segment contains the
     * data in {@code [pos..pos+byteCount)}. The second segment contains the data in {@code
     * [pos+byteCount..limit)}. This can be useful when moving partial segments from one buffer to
     * another.
     *
     * <p>Returns the new head of the circularly-linked list.
     */
    public BufferSegment split(int byteCount) {
        // byteCount must be in 1..limit-pos; zero, negative or more than the readable bytes is rejected
        // before anything is changed.
        if (byteCount <= 0 || byteCount > limit - pos) throw new IllegalArgumentException();

        // Prefixes of 1024 bytes or more share this array without copying, which marks this
        // segment shared. Smaller ones are copied into a fresh array at offset 0.
        BufferSegment prefix;

        //创建一个与自己一样的piece
        if (byteCount >= 1024) {
            //走共享的意思：自己的数据跟其他分享
            prefix = new BufferSegment(this);
        } else {
            //不走共享的意思：自己拷贝数据给其他
            prefix = BufferSegmentPool.take();
            // Example: pos=100 and byteCount=300 copy data[100..400) into prefix.data[0..300); a
            // pooled or new segment starts at pos 0, so the prefix gets limit 300 and this
            // segment's pos becomes 400.
            System.arraycopy(data, pos, prefix.data, 0, byteCount);
        }

        // 修改[pos..pos+byteCount) 为新开辟prefix
        prefix.limit = prefix.pos + byteCount;

        //修改原始读位置
        pos += byteCount;
        //把prefix插入到自己前面
        prev.push(prefix);
        // The prefix is linked in before this segment, so it becomes the new head and this segment
        // keeps only [pos+byteCount..limit).
        return prefix;
    }

    /**
     * Call this when the tail and its predecessor may both be less than half full. This will copy
     * data so that segments can be recycled.
     *
     * compact -> 当前一个segment与自己都是未满<8K时，该怎么做呢？-》将自己数据复制到前一个，重复利用以前的segment，减少内存使用量
     */
    public void compact() {
        //链表里只有自己一个节点
        if (prev == this) throw new IllegalStateException();
        //需要保证前一个节点一定要有其所有权
        if (!prev.owner) return; // Cannot compact: prev isn't writable.

        //真实长度（自己所占用）
        int byteCount = limit - pos;
        //prev 的可利用空间
        int availableByteCount = 8192 - prev.limit + (prev.shared ? 0 : prev.pos);
        //装不下就返回
        if (byteCount > availableByteCount) return;

        //往前一个节点写入自己的数据
        writeTo(prev, byteCount);
        // Unlinking happens only after the bytes have moved into the predecessor, and it must come
        // before recycling.
        pop();
        //回收对象
        BufferSegmentPool.recycle(this);
    }

    /**
     * Moves {@code byteCount} bytes from this segment to {@code sink}.
     * 从自己这里转换到：目标者上
     */
    public void writeTo(BufferSegment sink, int byteCount) {
        // Bytes are appended after the sink's limit when they fit; otherwise the sink's readable
        // bytes are first shifted to offset 0, which needs an unshared sink and a total of at most
        // 8192 bytes, and if either check fails nothing has moved. Only this segment's pos
        // advances; its limit is unchanged.
        if (!sink.owner) throw new IllegalArgumentException();

        //sink这里会不够用
        if (sink.limit + byteCount > 8192) {
            //它是分享的【shared】，不可写
            // We can't fit byteCount bytes at the sink's current position. Shift sink first.
            if (sink.shared) throw new IllegalArgumentException();
            //我写不下
            if (sink.limit + byteCount - sink.pos > 8192) throw new IllegalArgumentException();

            //把sink的数据移到开头
            System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
            // 举例：源sink.limit = 1K， sink.pos = 0.5K，计算后：sink.limit=0.5K, sink.pos=0
            sink.limit -= sink.pos;
            // Only an owned, unshared sink may be shifted. Example: pos=512, limit=8000, byteCount=500
            // gives 8500 > 8192, so the data moves down to pos=0, limit=7488, then the write ends at
            // 7988.
            sink.pos = 0;
        }

        //自己写到sink
        System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
        //写
        sink.limit += byteCount;
        //读
        pos += byteCount;
    }
}
