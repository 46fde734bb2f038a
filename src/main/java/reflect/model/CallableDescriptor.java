/*
 * Describes something callable by its name, parameters, return type, type parameters and modifier
 * flags. It can be invoked positionally through call or with a map from parameter to value through
 * callBy, which declares reflective exceptions.
 */
package reflect.model;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import kotlin.reflect.full.IllegalCallableAccessException;

import reflect.model.s_2;

public interface CallableDescriptor<R> extends Annotated {
  R call(Object... args);

  R callBy(Map<ParameterDescriptor, ? extends Object> args) throws InstantiationException, InvocationTargetException, IllegalCallableAccessException;

  String getName();

  List<ParameterDescriptor> getParameters();

  TypeDescriptor getReturnType();

  List<TypeParameter> getTypeParameters();

  s_2 getVisibility();

  boolean isAbstract();

  boolean isFinal();

  boolean isOpen();

  boolean isSuspend();
}
