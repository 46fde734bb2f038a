package app.common;

/**
 * A basic callback that provides a value.
 */
public abstract class ValueSupplier<T> {
    /**
     * Returns the value each time it is asked; nothing here caches it.
     */
    public abstract T getValue();
}
