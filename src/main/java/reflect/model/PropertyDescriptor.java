/*
 * A readable property that also exposes a setter, typed as a simple function descriptor.
 */
package reflect.model;

import gl.l_2;

import uk.t_2;

public interface PropertyDescriptor<V> extends GetterProperty<V>, VariableDescriptor<V> {

  PropertySetter<V> getSetter();

  interface PropertySetter<V> extends SimpleFunctionDescriptor<V>, l_2<V, t_2> {
  }
}
