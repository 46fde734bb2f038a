/*
 * Adds const and lateinit flags to a callable; its accessors are function descriptors.
 */
package reflect.model;

public interface VariableDescriptor<V> extends CallableDescriptor<V> {
  boolean isConst();

  boolean isLateinit();

  public interface VariableAccessor<V> extends FunctionDescriptor<V> {
  }
}
