/*
 * Models a property read from a receiver: get takes a T and yields V, and getGetter returns its
 * accessor.
 */
package reflect.model;

import gl.l_2;

public interface ExtensionProperty<T, V> extends VariableDescriptor<V>, l_2<T, V> {

  V get(T receiver);

  ExtensionProperty.ExtensionGetter<T, V> getGetter();

  public interface ExtensionGetter<T, V> extends VariableAccessor<V>, l_2<T, V> {
  }
}
