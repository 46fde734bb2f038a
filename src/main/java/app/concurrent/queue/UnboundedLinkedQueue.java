package app.concurrent.queue;

import bk.g_2;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * MPSC链表队列，无限（动态）大小。
 */
public final class UnboundedLinkedQueue<T> implements g_2<T> {

    /* ---------------- 字段 -------------- */

    private final AtomicReference<Node<T>> producerNode  = new AtomicReference<>();
    /**
     * Always points at an already consumed stub node. The first element waiting is the stub's next
     * node.
     */
    private final AtomicReference<Node<T>> consumerNode  = new AtomicReference<>();

    /**
     * 创建无界队列。
     */
    public UnboundedLinkedQueue() {
        // Both ends start on the same empty stub, so isEmpty() is true.
        Node<T> node = new Node<>();
        setConsumerNode(node);
        swapProducerNode(node);
    }

    @Override
    public void clear() {
        // Uses poll(), so only the single consumer thread may call it.
        while (poll() != null && !isEmpty()){
            // 继续
        }
    }

    Node<T> peekConsumerNode() {
        return loadConsumerNode();
    }
    Node<T> loadConsumerNode() {
        return consumerNode.get();
    }
    Node<T> getProducerNode() {
        return producerNode.get();
    }
    void setConsumerNode(Node<T> newValue) {
        consumerNode.lazySet(newValue);
    }

    Node<T> swapProducerNode(Node<T> newValue) {
        return producerNode.getAndSet(newValue);
    }

    @Override
    public boolean isEmpty() {
        // Can read non-empty while a producer has swapped but not yet linked its node.
        return loadConsumerNode() == getProducerNode();
    }

    @Override
    public boolean offer(final T element) {
        Objects.requireNonNull(element, "Null is not a valid element");
        Node<T> newNode = new Node<>(element);
        // getAndSet gives each concurrent producer a distinct predecessor. Until setNext runs, the
        // chain is briefly broken, and poll() spins over that gap.
        Node<T> prevNode = swapProducerNode(newNode);
        prevNode.setNext(newNode);
        return true;
    }

    @Override
    public T poll() {
        Node<T> currConsumerNode = peekConsumerNode();
        // Reads and writes consumerNode without CAS, so there must be exactly one consumer thread.
        Node<T> nextNode = currConsumerNode.getNext();

        if (nextNode != null) {
            // 我们有节点
            T nextValue = nextNode.take();
            // 将消费节点设置为下一个节点
            setConsumerNode(nextNode);
            return nextValue;
        }
        else if (currConsumerNode != getProducerNode()) {
            // 生产者已交换节点但尚未链接下一个节点
            nextNode = currConsumerNode.getNext();
            // 消费者节点不是生产者节点，
            // 因此在途的生产者必定会完成链接，自旋等待
            while (nextNode == null){
                // 继续
                nextNode = currConsumerNode.getNext();
            }
            T nextValue = nextNode.take();
            setConsumerNode(nextNode);
            return  nextValue;
        }
        return null;
    }

    /**
     * Extends AtomicReference so the next link is the node itself, with no separate reference
     * object.
     */
    static final class Node<E> extends AtomicReference<Node<E>> {

        private E value;

        Node() {
        }

        Node(final E _value) {
            setValue(_value);
        }

        /**
         * 对值的快速读取访问的引用
         *
         * @return 值
         */
        public E getValue() {
            return value;
        }

        /**
         * @return next 节点
         */
        public Node<E> getNext() {
            return get();
        }

        /**
         * 使用 lazySet 设置下一个分配
         *
         * @param next 下一个节点
         */
        public void setNext(final Node<E> next) {
            lazySet(next);
        }

        /**
         * 快速设置值引用
         *
         * @param val
         */
        public void setValue(final E val) {
            this.value = val;
        }

        /**
         * 获取值并清除引用（以便节点不再持有它）。
         */
        public E take() {
            // Clears the value because the node stays behind as the consumer stub and would
            // otherwise keep the element reachable.
            E temp = getValue();
            setValue(null);
            return temp;
        }
    }
}
