/*
 * Models a variable read without a receiver: get returns V, getGetter returns its accessor, and
 * getDelegate returns an Object.
 */
package reflect.model;

import gl.a_2;

public interface GetterProperty<V> extends VariableDescriptor<V>, a_2<V> {

  V get();

  Object getDelegate();

  GetterProperty.PropertyGetter<V> getGetter();

  public interface PropertyGetter<V> extends VariableAccessor<V>, a_2<V> {
  }
}
