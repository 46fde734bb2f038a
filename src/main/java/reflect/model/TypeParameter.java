/*
 * Describes a type parameter by its name, upper bounds and containing declaration.
 */
package reflect.model;

import java.util.List;

import reflect.model.e_2;
import reflect.model.r_2;

public interface TypeParameter  extends e_2 {
  String getName();

  List<TypeDescriptor> getUpperBounds();

  r_2 getContainingDeclaration();
}
