/*
 * Adds function modifier flags to a callable descriptor and re-declares isSuspend.
 */
package reflect.model;

import uk.c_2;

public interface FunctionDescriptor<R> extends CallableDescriptor<R>, c_2<R> {
  boolean isExternal();

  boolean isInfix();

  boolean isInline();

  boolean isOperator();

  @Override
  boolean isSuspend();
}
