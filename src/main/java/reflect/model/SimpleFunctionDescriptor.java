/*
 * Fixes the function descriptor's result type to t_2, whatever V is.
 */
package reflect.model;

import uk.t_2;

public interface SimpleFunctionDescriptor<V> extends FunctionDescriptor<t_2> {
}
