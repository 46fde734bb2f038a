/*
 * Wraps one value in a public mutable field that callers can replace.
 */
package app.util;

public class Holder<T> {
    public T value;
    public Holder(T val) {
        value = val;
    }
}
