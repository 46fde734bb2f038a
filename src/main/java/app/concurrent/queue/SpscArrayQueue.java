package app.concurrent.queue;

import bk.g_2;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import ok.p_2;

/**
 * SPSC数组队列，基于环形缓冲区。
 */
public final class SpscArrayQueue<E> extends AtomicReferenceArray<E> implements g_2<E> {
    /**
     * The system property overrides the lookahead cap, which defaults to 4096.
     */
    private static final Integer MAX_LOOKAHEAD_STEP = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    final int lookAheadStep;
    final int mask;
    /**
     * 生产者索引，通过 lazySet 有序写入。
     */
    final AtomicLong producerIndex;
    /**
     * 消费者索引，通过 lazySet 有序写入。
     */
    final AtomicLong consumerIndex;
    //与当前有效的生产者索引相关联的缓存限制
    long producerLimit;
    public SpscArrayQueue(final int capacity) {
        super(p_2.a(capacity));
        // Masking works as modulo only if length() is a power of two. With length 8, mask is 7 and
        // index 13 maps to slot 5.
        mask = length() - 1;
        producerIndex = new AtomicLong();
        consumerIndex = new AtomicLong();
        // A quarter of the capacity, capped: capacity 64 gives 16. Below 4 the step is 0, so every
        // offer checks its own slot.
        lookAheadStep = Math.min(capacity / 4, MAX_LOOKAHEAD_STEP);
    }
    int calcIndex(long index) {
        return (int) index & mask;
    }
    E getElement(int index) {
        return get(index);
    }
    @Override
    public void clear() {
        while (poll() != null || !isEmpty()) {
            // 继续
        }
    }
    /**
     * 应顺序更新此值，以确保先前的队列操作对另一个线程可见（先发生）
     *
     * @param newValue
     */
    void setConsumerIndex(long newValue) {
        consumerIndex.lazySet(newValue);
    }
    void setElement(int index, E newValue) {
        lazySet(index, newValue);
    }
    /**
     * 有序写入，保证此前写入的元素对消费者可见。
     *
     * @param newValue
     */
    void setProducerIndex(long newValue) {
        producerIndex.lazySet(newValue);
    }
    @Override
    public boolean isEmpty() {
        return producerIndex.get() == consumerIndex.get();
    }
    @Override
    public boolean offer(final E element) {
        Objects.requireNonNull(element, "Null is not a valid element");
        final int mask = this.mask;
        final long index = producerIndex.get();
        int offset = calcElementOffset(index, mask);
        // producerLimit is touched only by the producer. Slots below it are known to be free, so
        // no read is needed.
        if (index >= producerLimit) {
            // 预读前方的槽位，空闲则推进缓存限制
            final long lookAheadElementOffset = index + lookAheadStep;
            // The consumer frees slots in order, so a free slot lookAheadStep ahead means every
            // slot up to it is free. Otherwise only the own slot is checked, and an occupied slot
            // means full.
            if (null == getElement(calcElementOffset(lookAheadElementOffset, mask))) {
                producerLimit = lookAheadElementOffset;
            }
            else if (null != getElement(offset)) {
                return false;
            }
        }
        setElement(offset, element); // StoreStore
        setProducerIndex(index + 1); // 有序写入
        return true;
    }
    @Override
    public E poll() {
        long index = consumerIndex.get();
        int offset = calcIndex(index);
        final E e = getElement(offset);
        // A null slot means empty. The producer frees a slot by its null, not by the consumer
        // index.
        if (null == e) {
            return null;
        }
        setConsumerIndex(index + 1); // 有序写入
        setElement(offset, null); // StoreStore
        return e;
    }
    int calcElementOffset(long index, int mask) {
        return (int) index & mask;
    }
}
