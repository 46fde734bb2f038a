package reactive.queue;

import bk.e_2;

import java.util.concurrent.atomic.AtomicInteger;

import no.c_2;

/**
 * For queues which are not meant to be offered to
 * @param <T> the held value type
 */
public abstract class NoOfferQueue<T> extends AtomicInteger implements e_2, c_2 {

    /**
     * final, so no subclass can make offer succeed; every call throws.
     */
    @Override
    public final boolean offer(Object o) {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
